// Stand-in for Firebase Instance ID: InstanceIdResult, as the code calls it.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

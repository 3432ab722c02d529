package com.google.firebase.iid;

// Stand-in for Firebase Instance ID: InstanceIdResult, as the code calls it.
public interface InstanceIdResult {
    String getToken();
}

// Stand-in for Google Play services base: names an API given to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}

package com.google.android.gms.common.api;

// Stand-in for Google Play services base: names an API given to GoogleApiClient.Builder.addApi.
public final class Api {
}

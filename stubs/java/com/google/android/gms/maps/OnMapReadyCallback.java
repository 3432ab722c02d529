package com.google.android.gms.maps;

// Stand-in for Google Play services Maps (no Play services app under Robolectric): OnMapReadyCallback.
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for Google Play services Maps (no Play services app under Robolectric): OnMapReadyCallback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

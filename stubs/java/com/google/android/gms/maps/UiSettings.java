package com.google.android.gms.maps;

// Stand-in for Google Play services Maps: UiSettings, as the code calls it.
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}

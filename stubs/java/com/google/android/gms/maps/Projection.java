// Stand-in for Google Play services Maps: a linear projection around the camera target, taken when
// getProjection was called. The view's centre is the target; one degree of longitude spans
// 256 * 2^zoom / 360 dp, and a degree of latitude the same divided by cos(latitude).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition cameraPosition;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition cameraPosition, int width, int height, float density) {
        this.cameraPosition = cameraPosition;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public LatLng fromScreenLocation(Point point) {
        double degreesPerPixel = 360 / (256 * density * Math.pow(2, cameraPosition.zoom));
        LatLng target = cameraPosition.target;
        double longitude = target.longitude + (point.x - width / 2.0) * degreesPerPixel;
        double latitude = target.latitude
                - (point.y - height / 2.0) * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
        return new LatLng(latitude, longitude);
    }
}

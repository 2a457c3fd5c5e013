package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for a camera move: a new target and a zoom, set or changed by a step. Null and NaN keep
 * what the camera has.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final CameraPosition position;

    CameraUpdate(LatLng target, float zoom, float zoomBy, CameraPosition position) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.position = position;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        float newZoom = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
        return new CameraPosition(target != null ? target : current.target, newZoom, current.tilt, current.bearing);
    }
}

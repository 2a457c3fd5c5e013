package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker's icon: the drawable resource it comes from.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}

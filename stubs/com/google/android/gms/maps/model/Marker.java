package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for a marker on the map: its id, position and icon.
 */
public final class Marker {

    private final GoogleMap map;
    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(GoogleMap map, String id, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.id = id;
        this.position = position;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}

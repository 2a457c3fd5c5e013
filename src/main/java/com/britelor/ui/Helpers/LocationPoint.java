/*
 * Immutable pair of latitude and longitude as doubles, set once in the constructor and only read
 * afterwards.
 */
package com.britelor.ui.Helpers;

/**
 * Uma posição em latitude e longitude.
 */
public class LocationPoint {

    private double latitude;
    private double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

package com.google.android.gms.maps;

/**
 * Stand-in for the map's controls: there are no controls to show or hide.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

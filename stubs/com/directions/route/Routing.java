package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the directions library's request, built with its Builder.
 */
public class Routing extends AbstractRouting {

    private Routing(RoutingListener listener, List<LatLng> waypoints) {
        super(listener, waypoints);
    }

    public static class Builder {

        private RoutingListener listener;
        private final List<LatLng> waypoints = new ArrayList<LatLng>();

        /**
         * The mode is ignored, unlike the directions library, which asks for that mode's route.
         */
        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints.addAll(Arrays.asList(points));
            return this;
        }

        public Routing build() {
            return new Routing(listener, waypoints);
        }
    }
}

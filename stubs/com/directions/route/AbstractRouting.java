package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the directions library (not served): the route is the straight line through the
 * waypoints, worked out off the main thread and handed to the listener on it.
 */
public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    public enum TravelMode {
        BIKING, DRIVING, WALKING, TRANSIT
    }

    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    protected AbstractRouting(RoutingListener listener, List<LatLng> waypoints) {
        this.listener = listener;
        this.waypoints = waypoints;
    }

    @Override
    protected void onPreExecute() {
        listener.onRoutingStart();
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... params) {
        ArrayList<Route> routes = new ArrayList<Route>();
        if (waypoints.size() >= 2) {
            routes.add(new Route(waypoints));
        }
        return routes;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (routes.isEmpty()) {
            listener.onRoutingFailure(new RouteException("A route needs at least two waypoints"));
        } else {
            listener.onRoutingSuccess(routes, 0);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onRoutingCancelled();
    }
}

package com.directions.route;

/**
 * Replacement for the directions library's failure.
 */
public class RouteException extends Exception {

    public RouteException(String message) {
        super(message);
    }
}

package com.velvomex.lambda;

import java.util.ArrayList;

/**
 * Request body of the direction and distance Lambda functions, sent as JSON: origin and
 * destination as text, the travel mode and, for directions, the waypoints to pass through.
 */
public class DirectionDetail {

    private String originLat;
    private String originLng;
    private String destinationLat;
    private String destinationLng;
    private String mode;
    private ArrayList<Object> waypoints;

    public DirectionDetail(String originLat, String originLng, String destinationLat, String destinationLng, String mode) {
        this.originLat = originLat;
        this.originLng = originLng;
        this.destinationLat = destinationLat;
        this.destinationLng = destinationLng;
        this.mode = mode;
    }

    public DirectionDetail(String originLat, String originLng, String destinationLat, String destinationLng, String mode, ArrayList<Object> waypoints) {
        this(originLat, originLng, destinationLat, destinationLng, mode);
        this.waypoints = waypoints;
    }
}

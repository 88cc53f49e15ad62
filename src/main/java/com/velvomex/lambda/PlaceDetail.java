package com.velvomex.lambda;

/**
 * Request body of the place search Lambda function, sent as JSON: the centre, the radius in
 * metres and the place type.
 */
public class PlaceDetail {

    private String lat;
    private String lng;
    private String radius;
    private String type;

    public PlaceDetail(String lat, String lng, String radius, String type) {
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.type = type;
    }
}

package com.velvomex.lambda;

/**
 * Request body of the geocoding Lambda function, sent as JSON.
 */
public class GeocodeDetail {

    private String address;
    private String language;
    private String key;
    private String region;

    public GeocodeDetail(String address, String language, String key, String region) {
        this.address = address;
        this.language = language;
        this.key = key;
        this.region = region;
    }
}

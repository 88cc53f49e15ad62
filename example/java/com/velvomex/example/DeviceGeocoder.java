package com.velvomex.example;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder: every Geocoder answers a reverse lookup with the addresses that the last
 * "geocoder" step gave (none until then).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static List<Address> results = new ArrayList<>();

    public static void setResults(List<Address> addresses) {
        results = new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(results.subList(0, Math.min(maxResults, results.size())));
    }
}

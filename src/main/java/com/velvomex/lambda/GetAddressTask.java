/*
 * Looks up a street address for one latitude/longitude pair on a background thread and settles a
 * React Native promise with the result. doInBackground asks the platform Geocoder for a match and
 * returns one of three things: a map with "address" and "area" keys, the IOException, or null.
 * onPostExecute then resolves or rejects the promise based on the runtime type of that returned
 * object.
 */
package com.velvomex.lambda;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.util.List;

public class GetAddressTask extends AsyncTask<Void, Void, Object> {

    private final Promise promise;
    private final double latitude;
    private final double longitude;
    private final ReactApplicationContext reactContext;

    public GetAddressTask(ReactApplicationContext reactContext, double latitude, double longitude, Promise promise) {
        this.reactContext = reactContext;
        this.latitude = latitude;
        this.longitude = longitude;
        this.promise = promise;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... params) {
        Geocoder geocoder = new Geocoder(reactContext);
        try {
            // With maxResults 1, at most one Address comes back, so only the first entry is ever
            // read.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (null != addresses && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();

                if (address.getSubLocality() != null) {
                    Log.e("Area", address.getSubLocality());
                } else {
                    Log.e("Area", address.toString());
                }

                // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped.
                // Lines "12 Main St" and "Springfield" join to "12 Main St,Springfield".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(i > 0 ? "," : "").append(address.getAddressLine(i));
                }

                // No address lines available: build the address from its parts
                if (sb.toString().length() == 0) {
                    // Any part that is null is written as the text "null" by StringBuilder.append.
                    sb.append(address.getFeatureName()).append(",");
                    sb.append(address.getSubLocality()).append(",");
                    sb.append(address.getLocality()).append(",");
                    sb.append(address.getAdminArea()).append(",");
                    sb.append(address.getCountryName());
                }
                WritableMap data = Arguments.createMap();
                data.putString("address", sb.toString());
                data.putString("area", address.getSubLocality());
                return data;
            }
            // A null result reaches onPostExecute, which rejects with an empty Throwable.
            return null;

        } catch (IOException e) {
            Log.e("AmHappy", "Unable connect to Geocoder");
            e.printStackTrace();
            // The exception is returned instead of thrown, so onPostExecute can reject the promise
            // with it on the main thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object writableMapOrThrowable) {
        super.onPostExecute(writableMapOrThrowable);

        if (writableMapOrThrowable instanceof WritableMap) {
            promise.resolve(writableMapOrThrowable);

        } else if (writableMapOrThrowable instanceof Throwable) {
            promise.reject((Throwable) writableMapOrThrowable);

        } else {
            promise.reject(new Throwable());
        }
    }
}

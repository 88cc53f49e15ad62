// Stand-in for Google Play services' FusedLocationProviderClient: fixes come from Android's
// LocationManager, from its GPS provider at the request's interval.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
  private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
  private final LocationManager locationManager;

  FusedLocationProviderClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    removeLocationUpdates(callback);
    LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
    listeners.put(callback, listener);
    // Priority and fastest interval set on the request have no effect here, unlike in Play
    // services.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, listener, looper);
    return new Task<>(null, null);
  }

  public Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) locationManager.removeUpdates(listener);
    return new Task<>(null, null);
  }

  public Task<Void> setMockMode(boolean isMockMode) {
    // Ignores the flag and does nothing; in Play services, mock mode lets setMockLocation supply
    // the fixes.
    return new Task<>(null, null);
  }

  /** The newest last known fix among the providers, or null when there is none. */
  public Task<Location> getLastLocation() {
    Location newest = null;
    for (String provider : locationManager.getAllProviders()) {
      Location location = locationManager.getLastKnownLocation(provider);
      if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
    }
    return new Task<>(newest, null);
  }
}

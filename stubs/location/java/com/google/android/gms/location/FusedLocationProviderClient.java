// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient, which
// can't be had here. It hands the requests on to Android's own LocationManager and its GPS provider
// (which Robolectric's ShadowLocationManager can feed), at most one fix per fastest interval of the
// request, and passes each fix to the callback on the given looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A missing location permission throws SecurityException, as the real client does. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = listeners.get(callback);
        if (listener == null) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }

                @Override
                public void onLocationChanged(List<Location> locations) {
                    callback.onLocationResult(new LocationResult(locations));
                }
            };
        }
        try {
            // Only the fastest interval becomes minTime, with no distance limit; the wanted
            // interval and the priority, which the real client uses to pace and pick fixes, play
            // no part.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.minUpdateIntervalMillis, 0f, listener, looper);
        } catch (IllegalArgumentException e) {
            // No GPS provider on this device
            return new Task<>(null, e);
        }
        listeners.put(callback, listener);
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return new Task<>(null, null);
    }
}

// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// the Play services client binds to an app no machine here has; only the members this app calls. Updates come from android.location.LocationManager's GPS
// and network providers (those that exist and are enabled), each fix handed to the callback as a
// LocationResult on the given Looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Registrations are per process, as with the real service, keyed by the app's callback. */
    private static final Map<LocationCallback, List<LocationListener>> registrations =
            new HashMap<LocationCallback, List<LocationListener>>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Replaces any earlier request for the same callback. Fails on a missing permission. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        synchronized (registrations) {
            remove(lm, callback);
            List<LocationListener> listeners = new ArrayList<LocationListener>();
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (!SettingsClient.isEnabled(lm, provider)) {
                        continue;
                    }
                    // One listener per provider: LocationManager keeps one request per listener.
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                    lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, looper);
                    listeners.add(listener);
                }
            } catch (SecurityException e) {
                for (LocationListener listener : listeners) {
                    lm.removeUpdates(listener);
                }
                return Task.forException(e);
            }
            registrations.put(callback, listeners);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (registrations) {
            remove(lm, callback);
        }
        return Task.forResult(null);
    }

    private static void remove(LocationManager lm, LocationCallback callback) {
        List<LocationListener> listeners = registrations.remove(callback);
        if (listeners == null) {
            return;
        }
        for (LocationListener listener : listeners) {
            try {
                lm.removeUpdates(listener);
            } catch (SecurityException e) {
            }
        }
    }
}

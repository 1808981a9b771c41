// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient: the Play services client binds to an app no machine here has;
// only the members this app calls. The settings are satisfied when the GPS or the network
// provider is enabled; otherwise the task fails with RESOLUTION_REQUIRED.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && (isEnabled(lm, LocationManager.GPS_PROVIDER) || isEnabled(lm, LocationManager.NETWORK_PROVIDER))) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                "Location settings are not satisfied"));
    }

    static boolean isEnabled(LocationManager lm, String provider) {
        try {
            return lm.getAllProviders().contains(provider) && lm.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }
}

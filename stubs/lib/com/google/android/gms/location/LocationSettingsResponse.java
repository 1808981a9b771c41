// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse:
// the Play services client binds to an app no machine here has; the app only receives it.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

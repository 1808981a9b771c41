// Stand-in for Google Play services' com.google.android.gms.location.LocationCallback: the Play services client binds to an app no machine here has;
// only what this app uses.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}

// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: the Play services client binds to an app no machine here has;
// only the members this app calls. The interval and smallest displacement go to
// LocationManager; the fastest interval and priority have no LocationManager counterpart and are
// not used (every enabled GPS and network provider is asked).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    float smallestDisplacement = 0F;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}

// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest:
// the Play services client binds to an app no machine here has; only the members this app calls. The settings check does not depend on the requests.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

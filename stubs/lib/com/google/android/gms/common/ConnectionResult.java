// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the Play
// services client binds to an app no machine here has; only the constants this app uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}

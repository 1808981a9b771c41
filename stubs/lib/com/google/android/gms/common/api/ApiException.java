// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: the Play
// services client binds to an app no machine here has; only the members this app calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

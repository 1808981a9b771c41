// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener: the Play
// services client binds to an app no machine here has; only what this app uses.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener: the Play
// services client binds to an app no machine here has; only what this app uses.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener: the Play
// services client binds to an app no machine here has; only what this app uses.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

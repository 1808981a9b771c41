/*
 * Tracks and requests the app's runtime permissions, checking them against PdaApp.context.
 * askPermissions requests one group per call in a fixed order: fine location first, then
 * background location on Android 10 and later, then the remaining phone, storage, camera and call
 * permissions. Each group uses its own BaseActivity request code, so the result callback can tell
 * which group answered. areAllRequiredPermissionsGranted checks the union of all groups, and every
 * check needs PdaApp.onCreate to have set the context.
 */
package com.zalrorix.rms;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.zalrorix.rms.ui.BaseActivity;

import java.util.ArrayList;

public final class RuntimePermissionHelper {

    /**
     * Filled once in the constructor. getRequiredAllPermissions copies it, so adding the location
     * entries there never changes what askOtherPermissions requests.
     */
    private final ArrayList<String> requiredOtherPermissions = new ArrayList<>();

    public RuntimePermissionHelper(){
        // Always ask these runtime permissions after the location permission is granted
        requiredOtherPermissions.add(Manifest.permission.READ_PHONE_STATE);
        requiredOtherPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requiredOtherPermissions.add(Manifest.permission.CAMERA);
        requiredOtherPermissions.add(Manifest.permission.CALL_PHONE);
    }

    /**
     * Background location is a separate permission from API 29 (Q) onward.
     */
    public boolean isBackgroundLocationPermissionRequired(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void askLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, BaseActivity.PERMISSION_LOCATION_REQUEST_CODE);
        PdaApp.logToLogFile("Prompt - request location permission");
    }

    /**
     * Does nothing below Q, where no separate background permission exists.
     */
    public void askBackgroundLocationPermission(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BaseActivity.PERMISSION_BACKGROUND_LOCATION_REQUEST_CODE);
            PdaApp.logToLogFile("Prompt - request location background permission");
        }
    }
    public void askOtherPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, requiredOtherPermissions.toArray(new String[requiredOtherPermissions.size()]), BaseActivity.PERMISSION_OTHER_REQUEST_CODE);
        PdaApp.logToLogFile("Prompt - request phone, storage and camera permission");
    }

    // Asks for the next missing permission group: location, then background location, then the rest
    public void askPermissions(Activity activity) {

        // Only one request is made per call, so reaching later groups takes repeated calls once
        // the earlier ones are granted.
        if (!isLocationPermissionGranted()) {
            askLocationPermission(activity);
        } else
        if (isBackgroundLocationPermissionRequired() && !isBackgroundLocationPermissionGranted()) {
            askBackgroundLocationPermission(activity);
        } else {
            askOtherPermissions(activity);
        }
    }

    /**
     * Stops at the first missing permission. Background location is included only on Q and later,
     * so older devices can pass without it.
     */
    public boolean areAllRequiredPermissionsGranted(){

        for(String permission: getRequiredAllPermissions()){
            if(!isPermissionGranted(permission)){
                return false;
            }
        }

        return true;
    }

    public ArrayList<String> getRequiredAllPermissions(){
        ArrayList<String> requiredAllPermissions = new ArrayList<>(requiredOtherPermissions);
        requiredAllPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if(isBackgroundLocationPermissionRequired()){
            requiredAllPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return requiredAllPermissions;
    }

    public boolean isLocationPermissionGranted(){
        return ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isBackgroundLocationPermissionGranted(){
        return isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public boolean isPermissionGranted(String permission){
        return ActivityCompat.checkSelfPermission(PdaApp.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds an intent for the system screen that asks the user to exempt this package from
     * battery optimisation, using a package: URI for the current package.
     */
    public Intent getBatteryOptimisationIntent(){
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + PdaApp.context.getPackageName()));

        return intent;
    }
}

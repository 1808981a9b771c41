package com.zalrorix.rms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.GpsLocationEntity;
import com.zalrorix.rms.entityManagers.GpsLocationEntityManager;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.enums.SystemTypes;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.utils.DisplayUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Singleton
public class LocationUpdateReceiver {
    private final String LOCATION_UPDATE_RECEIVER_TAG = "Location Service: ";
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    private Context context;
    private GpsLocationEntityManager gpsLocEntityMgr = null;
    private Timer sendLocationTimer = null;
    private boolean working = false;
    /**
     * Static so GetLastKnownLocation can be read without an instance. It is null until the first
     * accepted fix and after a new start or logout.
     */
    private static Location lastKnownLocation;

    private static LocationUpdateReceiver instance = null;
    private static long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static float MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES = 20;

    private LocationUpdateReceiver(Context ctx)
    {
        context = ctx;
        gpsLocEntityMgr  = GpsLocationEntityManager.getInstance();
    }

    /**
     * The first caller's context is kept for the life of the process. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized LocationUpdateReceiver GetInstance(Context ctx)
    {
        if(instance != null)
            return  instance;
        instance = new LocationUpdateReceiver(ctx);
        return instance;
    }

    private void processLocation(Location location)
    {
        // Written as a negation so a NaN accuracy also counts as low; only fixes within 50 m are
        // stored.
        if(!(location.getAccuracy() <= 50.0F))
        {
            logLocationDetails(location, "IGNORED(Low Accuracy)");
            return;
        }

        // This runs before logging and storing, so the log line, the stored row and
        // lastKnownLocation all carry the device clock time. The five-minute staleness check in
        // sendLocations then measures against that time.
        if(ConfigManager.getInstance().isUseDeviceDatetimeForTrackingEnabled())
            location.setTime(System.currentTimeMillis());

        logLocationDetails(location,"");
        GpsLocationEntity gpsLocation = GpsLocationEntity.FromLocation(location);
        gpsLocEntityMgr.createGpsLocation(gpsLocation);
        // Only accepted fixes update this, so rejected low-accuracy fixes never reset the
        // staleness check in sendLocations.
        lastKnownLocation = location;
    }

    private void logLocationDetails(Location l, String remarks)
    {
        if(l == null)
            return;

        String msg = "";
        if(!TextUtils.isEmpty(remarks))
            msg+= remarks + " - ";

        msg += l.getProvider() + " | " + DisplayUtils.formatDateAsDDMMYYHHMMss(new Date(l.getTime())) + " | " + l.getLatitude() + " | " + l.getLongitude() + " | A:" + l.getAccuracy() ;
        logToLogFileWithTag(msg);
    }

    private void startReceiveLocationUpdate()
    {
        if(isDeviceLocationServiceEnabled())
        {
            NotificationUtils.GetInstance().cancel(-6);
            SoundManager.stopSound(NotificationSoundType.LOCATION_SERVICE_OFF_WARNING);
            // Removes any earlier registration first, so a restart does not leave both a GPS
            // listener and a fused callback running.
            unRegisterToReceiveLocationUpdates();
            if(checkGooglePlayServicesAvailable()){
                registerToReceiveFusedLocationUpdates();
            }else{
                registerToReceiveGpsLocationUpdates();
            }
        }else{
            logToLogFileWithTag(PdaApp.context.getString(R.string.ls_service_disabled));
            NotificationUtils.GetInstance().ShowGPSWarningNotification();
        }
    }

    private void registerToReceiveFusedLocationUpdates(){
        try{
            logToLogFileWithTag("Registering for Fused location updates");
           mFusedLocationClient = LocationServices.getFusedLocationProviderClient(PdaApp.context);
            mSettingsClient = LocationServices.getSettingsClient(PdaApp.context);

            mLocationCallback = new LocationCallback(){
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Results without a last location are dropped.
                    if(locationResult.getLastLocation() != null)
                      processLocation(locationResult.getLastLocation());
                }
            };

            // Interval and fastest interval use the same value, and a fix must also move at least
            // the minimum distance to be delivered.
            mLocationRequest = LocationRequest.create()
                    // Sets the desired interval for active location updates. This interval is inexact. You
                    // may not receive updates at all if no location sources are available, or you may
                    // receive them slower than requested. You may also receive updates faster than
                    // requested if other applications are requesting location at a faster interval.
                    .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)

                    // Sets the fastest rate for active location updates. This interval is exact, and your
                    // application will never receive updates faster than this value.
                    .setFastestInterval(UPDATE_INTERVAL_IN_MILLISECONDS)

                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

                    .setSmallestDisplacement(MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES);

            // Create LocationSettingsRequest object using location request
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            mLocationSettingsRequest = builder.build();

            // Begin by checking if the device has the necessary location settings.
            mSettingsClient
                    .checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            // noinspection MissingPermission
                            try {
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                                logToLogFileWithTag("Started location update receiver - Fused");
                            } catch (SecurityException ex) {
                                logToLogFileWithTag("Permission for location is not granted, cannot start Fused location updates - " + Log.getStackTraceString(ex));
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            int statusCode = ((ApiException) e).getStatusCode();
                            // Status codes other than these two are not logged. Every failure
                            // still falls back to GPS below.
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    logToLogFileWithTag("Failed to start Fused Location updates - RESOLUTION_REQUIRED");
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way
                                    // to fix the settings so we won't show the dialog.
                                    logToLogFileWithTag("Location settings are inadequate to start Fused Location updates. Fix in Settings");
                                    break;
                            }

                            //Failed to start fused location updates, fall back to GPS location updates
                            registerToReceiveGpsLocationUpdates();
                        }
                    });

        }catch (Exception e){
            logToLogFileWithTag("Exception in registerToReceiveFusedLocationUpdates()- " + Log.getStackTraceString(e));
            // Any exception while setting up the fused client also falls back to plain GPS
            // updates.
            registerToReceiveGpsLocationUpdates();
        }
    }

    private void registerToReceiveGpsLocationUpdates()
    {
        try
        {
            logToLogFileWithTag("Registering for GPS location updates");
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

             locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    processLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

                // Both permissions must be granted. If either is missing, nothing is registered
                // and the only trace is the log line.
                if (ActivityCompat.checkSelfPermission(PdaApp.context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // Interval and distance are read here, so parameter changes take effect only
                    // on the next registration.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES, locationListener, Looper.getMainLooper());
                }
                else
                {
                    logToLogFileWithTag("Permission for Fine  or Coarse location is not granted, cannot start GPS location updates");
                }

        }catch (Exception ex)
        {
            logToLogFileWithTag("Exception in registerToReceiveGpsLocationUpdates: " +  ex.getMessage() + Log.getStackTraceString(ex));
        }
    }

    private void logToLogFileWithTag(String msg) {
        PdaApp.logToLogFile(LOCATION_UPDATE_RECEIVER_TAG + msg);
    }

    private void unRegisterToReceiveLocationUpdates() {
        // Only locationManager is cleared, so a second call skips this block even though
        // locationListener is still set.
        if(locationManager != null && locationListener != null)
        {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException ex) {
            }
            logToLogFileWithTag("GPS Location updates stopped!");
            locationManager = null;
        }

        if(mFusedLocationClient != null)
        {
            // Removal is asynchronous and the client is not cleared. Every later call requests
            // removal again, and completion is only logged.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            logToLogFileWithTag("Fused Location updates stopped!");
                        }
                    });
        }
    }

    public static Location GetLastKnownLocation()
    {
        return  lastKnownLocation;
    }

    private void sendLocations()
    {
        if(MessageManagerService.isStopping)
            return;

        // Skips a tick while an earlier run is still in progress.
        if(working)
            return;

        working = true;
        List<GpsLocationEntity> l = gpsLocEntityMgr.getLocationsToSend();

        if (l != null && l.size() > 0)
        {
            int totalLocationPointsToSend = l.size();
            try
            {
                logToLogFileWithTag(String.format("Adding [%d] tracking data in queue to send...", totalLocationPointsToSend));
                // The batch is handed to the message queue, and rows are deleted only after this
                // returns. An SQLException stops the delete loop and leaves the rest of the rows
                // stored.
                MessageManager.getInstance().sendTrackingData(l.toArray(new GpsLocationEntity[totalLocationPointsToSend]));

                //Delete locations
                for (GpsLocationEntity g : l)
                {
                    gpsLocEntityMgr.deleteGpsLocation(g);
                }

            } catch (SQLException e1)
            {
                logToLogFileWithTag("sendLocations(): " + Log.getStackTraceString(e1));
            }

        }
        else{
            //if the last known location is older than 5 mins, warn when the device location service is off
            if(lastKnownLocation != null){
                // 5 * 60 * 1000 = 300000 ms. No warning is raised while lastKnownLocation is null,
                // for example right after a new start.
                long fiveMinutesAgo = System.currentTimeMillis() - (5 * 60 * 1000);
                if(lastKnownLocation.getTime() < fiveMinutesAgo){
                    logToLogFileWithTag("No tracking data to send");

                    // Warns only when there is nothing to send, the last fix is stale and the
                    // location service is off.
                    if(!isDeviceLocationServiceEnabled()){
                        logToLogFileWithTag(PdaApp.context.getString(R.string.ls_service_disabled));
                        NotificationUtils.GetInstance().ShowGPSWarningNotification();
                    }
                }
            }
        }
        working = false;
    }

    public void restartLocationUpdateService(){
        logToLogFileWithTag("Restarting...");
        startReceiveLocationUpdate();
    }

    /**
     * A new start clears the last fix, reloads parameters and registers for updates. Otherwise
     * only the send timer is restarted, and any existing registration is left as it is.
     */
    public void start(boolean isNewStart) {
        if(isNewStart){
            lastKnownLocation = null;
            retrieveLocationParameters();
            startTimer();
            try
            {
                startReceiveLocationUpdate();
            }
            catch (SecurityException ex)
            {
                logToLogFileWithTag("start(): " + Log.getStackTraceString(ex));
            }
        }else{
            startTimer();
        }
    }

    /**
     * Without logging out, only the timer stops. Location updates keep arriving and being stored
     * for the next start.
     */
    public void stop(boolean isLoggingOut) {
        if(isLoggingOut){
            lastKnownLocation = null;
            stopTimer();
            unRegisterToReceiveLocationUpdates();
            logToLogFileWithTag("Stopped");
        }else{
            stopTimer();
        }
    }

    private void retrieveLocationParameters(){
        // Replaces the field defaults (5000 ms, 20 m) on every new start. RMSLite uses 40000 ms
        // and 70 m instead.
        UPDATE_INTERVAL_IN_MILLISECONDS = 8000L;
        MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES = 15.0F;

        if(ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMSLite)
        {
            UPDATE_INTERVAL_IN_MILLISECONDS = 40000L;
            MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES = 70.0F;
        }

        // For example, 8000 / 1000.0 gives "8 seconds" and 15.0F gives "15 meters"; %.0f drops the
        // decimals.
        String _appLocationAccuracyLevel =  String.format("Tracking Interval: %.0f seconds | Min Distance: %.0f meters",(UPDATE_INTERVAL_IN_MILLISECONDS/1000.0), MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES);

        if(ConfigManager.getInstance().isUseDeviceDatetimeForTrackingEnabled())
           _appLocationAccuracyLevel += " | Use Device Datetime";

        logToLogFileWithTag(_appLocationAccuracyLevel);
    }

    private void startTimer()
    {
        // Cancels any previous timer so repeated starts never leave two send timers running.
        stopTimer();
        sendLocationTimer = new Timer();

        sendLocationTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                sendLocations();
            }
        },  60000L, 60000L);
        logToLogFileWithTag("Started send location timer");
    }

    private void stopTimer()
    {
        if(sendLocationTimer != null)
        {
            // Cancelling does not interrupt a sendLocations call that is already running.
            sendLocationTimer.cancel();
            sendLocationTimer = null;
            logToLogFileWithTag("Stopped send location timer");
        }
    }

    //check if device location service is enabled
    public boolean isDeviceLocationServiceEnabled(){
        try {
            // If the setting cannot be read, the service is treated as off, which shows the GPS
            // warning rather than registering.
            int mode = Settings.Secure.getInt(PdaApp.context.getContentResolver(),Settings.Secure.LOCATION_MODE);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            logToLogFileWithTag("Failed to get Device Settings value for LOCATION_MODE");
            return false;
        }
    }


    /**
     * Returns true only for SUCCESS. Any other status or an exception selects the GPS-only path.
     */
    private boolean checkGooglePlayServicesAvailable()
    {
        try
        {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(this.context);

            if (status == ConnectionResult.SUCCESS)
                return true;
            if(status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                logToLogFileWithTag("Google play service require update, unable to use high accuracy for app location service");
            else
                logToLogFileWithTag("Google play service issue[Status: " + googleApiAvailability.getErrorString(status) + "], unable to use high accuracy for app location service");

        }catch (Exception e){
            logToLogFileWithTag("checkGooglePlayServicesAvailable() - Failed to get GoogleApiAvailability result: " + e.getMessage());
        }
        return false;
    }
}

/*
 * Builds, posts and cancels the app's Android notifications for new jobs, cancellations, text
 * messages, redeployed job updates, vehicle checks, software updates, GPS and battery optimisation
 * warnings, and the ongoing connection status. A single instance from GetInstance holds the
 * NotificationManager references and the two channels. Most show methods play a SoundManager
 * sound, build an Intent and PendingIntent for the target screen, get a builder from
 * getNotificationBuild and hand it to showNotification. showNotification picks the alert or silent
 * channel from wakeScreen, checks that app notifications and that channel are enabled, vibrates,
 * registers the channel and posts under the given id. The channels from getNotificationChannel and
 * the builders from getNotificationBuild carry no sound, so audible alerts come from SoundManager,
 * and four show methods first send an ordered broadcast so listening screens can react.
 */
package com.zalrorix.rms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.ui.CancelledJobActivity;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.NewJobActivity;
import com.zalrorix.rms.ui.SoftwareUpdatePrompt;
import com.zalrorix.rms.ui.TextMessageDetails;
import com.zalrorix.rms.ui.VehicleInspectionActivity;
import com.zalrorix.rms.ui.VehicleInventoryActivity;

/**
 * The managers and builders are static while the channels belong to an instance; since callers go
 * through GetInstance, both are shared in practice.
 */
public class NotificationUtils {

    /**
     * Each kind of notification has one fixed id, so a newer one of the same kind replaces the
     * previous one and cancel(id) can clear it; ShowRedeployedJobUpdateNotification instead uses
     * the job send id.
     */
    public final static int NOTIFICATION_NEW_JOB = -1;
    public final static int NOTIFICATION_NEW_TEXT_MESSAGE = -2;
    public final static int NOTIFICATION_CANCELLED_JOB = -3;
    public final static int NOTIFICATION_DAILY_INSPECTION_DUE = -4;
    // New download available for installation
    public final static int NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE = -5;
    public final static int NOTIFICATION_GPS_PROVIDER_DISABLED = -6;
    // Used for the software download progress so it doesn't conflict with other notifications
    public final static int NOTIFICATION_SOFTWARE_DOWNLOAD_PROGRESS = -106;

    // Service notification is used for showing service running
    // This is negative int to prevent clashing with job/message etc Ids. positive int.
    public final static int SERVICE_NOTIFICATION_ID = -105;

    public final static int NOTIFICATION_BATTERY_OPTIMISATION_ENABLED = -8;
    public final static int NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE =-9;

    /**
     * The single instance that GetInstance creates on first use.
     */
    private static NotificationUtils nu;
    /**
     * Both managers are reassigned by every constructor call and come from the same system
     * service; showNotification, cancel and cancelAll use notificationManager, while
     * ShowConnectionNotification uses connNotificationManager.
     */
    public static NotificationManager notificationManager = null;
    public static NotificationManager connNotificationManager = null;
    /**
     * Holds the builder last returned by getNotificationBuild; each call replaces it with a new
     * builder.
     */
    private static NotificationCompat.Builder notificationBuilder = null;
    /**
     * Holds the builder last made by ShowConnectionNotification.
     */
    private static NotificationCompat.Builder silentNotificationBuilder = null;

    /**
     * Channel objects are created on first need by getNotificationChannel, and
     * ShowConnectionNotification replaces silentChannel with a new object.
     */
    public NotificationChannel silentChannel = null;
    public NotificationChannel alertChannel = null;



    /**
     * Each id is reused as its channel's visible name; the system keys a channel's user settings
     * by id, so changing an id here creates a separate channel.
     */
    public final String CHANNEL_ID_ALERT = "ApexAlertChannel";
    public final String CHANNEL_NAME_ALERT = "ApexAlertChannel";
    public final String CHANNEL_ID_SILENT = "ApexSilentChannel";
    public final String CHANNEL_NAME_SILENT = "ApexSilentChannel";

    /**
     * Constructing directly overwrites the shared static managers, so other code reaches the
     * object through GetInstance.
     */
    public NotificationUtils(Context context){
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        connNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; PdaApp.context must
     * already be set, because the constructor calls getSystemService on it.
     */
    public synchronized static NotificationUtils GetInstance() {
        if (nu == null) {
            nu = new NotificationUtils(PdaApp.context);
        }
        return nu;
    }

    /**
     * Creates both channel objects once per instance, then returns the alert channel when
     * doWakeScreen is true and the silent one otherwise. The objects only describe the channels;
     * showNotification registers them with the system.
     */
    public NotificationChannel getNotificationChannel(boolean doWakeScreen){
        if(alertChannel==null) {
            // IMPORTANCE_DEFAULT makes the alert channel more intrusive than the low-importance
            // silent one, and setSound(null, null) keeps the channel itself from playing a tone.
            alertChannel = new NotificationChannel(CHANNEL_ID_ALERT, CHANNEL_NAME_ALERT,
                    NotificationManager.IMPORTANCE_DEFAULT);
            alertChannel.setShowBadge(false);
            alertChannel.setSound(null,null);
            // VISIBILITY_PUBLIC shows the full content on the lock screen.
            alertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }
        if(silentChannel==null) {
            silentChannel = new NotificationChannel(CHANNEL_ID_SILENT, CHANNEL_NAME_SILENT,
                    NotificationManager.IMPORTANCE_LOW);
            silentChannel.setShowBadge(false);
            silentChannel.setSound(null,null);
        }
        return doWakeScreen ? alertChannel:silentChannel;
    }

    /**
     * Returns a new, unposted builder with the given texts, icon and tap intent, with no sound and
     * with public lock-screen visibility. onGoing true keeps the user from swiping the
     * notification away.
     */
    public NotificationCompat.Builder getNotificationBuild(int smallIcon, String contentText,
                                                           String contentTitle, String tickerText,
                                                           PendingIntent launchIntent, boolean onGoing) {

        // The builder starts on the silent channel, and showNotification resets the channel id
        // from its own wakeScreen argument before posting.
        notificationBuilder = new NotificationCompat.Builder(PdaApp.context, CHANNEL_ID_SILENT);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentIntent(launchIntent);  //Set the intent
        notificationBuilder.setTicker(tickerText);
        notificationBuilder.setOngoing(onGoing);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setSound(null);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return notificationBuilder;
    }


    /**
     * Returns true only when app notifications and the chosen channel are both enabled and the
     * notification was posted. When either check fails it logs and returns false without posting,
     * but it still vibrates if vibrate is true.
     */
    public boolean showNotification(int id, NotificationSoundType soundType,
                                    NotificationCompat.Builder notificationBuilder,
                                    boolean wakeScreen, boolean vibrate) {
        // wakeScreen decides the channel: true gives the default-importance alert channel, false
        // gives the low-importance silent one.
        String _notificationChannel = wakeScreen ? CHANNEL_ID_ALERT: CHANNEL_ID_SILENT;
        boolean _canShowNotification=true;
        if(!isNotificationEnabled()){
            PdaApp.logToLogFile("Failed to show notification. App Notification disabled!");
            _canShowNotification=false;
        } else if(!isNotificationChannelEnabled(_notificationChannel)){
            PdaApp.logToLogFile("Failed to show notification. App Notification Channel["+_notificationChannel+"] disabled!");
            _canShowNotification=false;
        }

        // Whether the vibration repeats is taken from the sound type.
        boolean playLoop = SoundManager.vibrationRequiresLooping(soundType);

        if (vibrate) {
            // The vibration runs before the permission result is used, so the device can vibrate
            // even when nothing is posted.
            Vibrator vibr = (Vibrator) PdaApp.context.getSystemService(Context.VIBRATOR_SERVICE);
            // Waveform timings alternate off and on, starting with off: wait 500 ms, vibrate 200
            // ms, then pause 700 ms. A repeat index of 0 loops from the start until it is
            // cancelled, and -1 plays it once.
            long[] pattern = { 500, 200, 700 };
            vibr.vibrate(VibrationEffect.createWaveform(pattern, playLoop ? 0:-1));
        }

        if (_canShowNotification) {
            NotificationChannel channel = getNotificationChannel(wakeScreen);
            // The channel must be registered before notify on Android 8 and later; registering an
            // existing id again does not change the importance or sound the system already stores.
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(wakeScreen? CHANNEL_ID_ALERT: CHANNEL_ID_SILENT);
            Notification notification = notificationBuilder.build();
            // For redeployed job updates and overdue vehicle checks, FLAG_INSISTENT repeats the
            // alert until the notification is cancelled or opened, and FLAG_AUTO_CANCEL removes it
            // on tap. The assignment replaces every flag the builder set. A null soundType matches
            // neither case.
            if (soundType == NotificationSoundType.REDEPLOYED_JOB_UPDATE || soundType == NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE) {
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            }
            // Posting under an id that is already showing replaces that notification.
            notificationManager.notify(id, notification);
        }
        return _canShowNotification;
    }

    /**
     * Clears any earlier inventory-check notification, then shows a new one only if the manager
     * reports the check overdue for this vehicle and driver; when it is not overdue the call just
     * removes the stale notification.
     */
    public void showVehicleInventoryCheckNotification(Integer drvId, Integer vehId) {
        // cancel any old notifications
        NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE);

        if(VehicleInventoryCheckManager.getInstance().isVehicleInventoryCheckOverdue(vehId, drvId)) {
            SoundManager.playSound(NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE);
            Intent notificationIntent = new Intent(PdaApp.context, VehicleInventoryActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("VehicleInventoryActivity.READ_ONLY", false);
            notificationIntent.putExtra("VehicleInventoryActivity.FROM_NOTIFICATION", true);
            // FLAG_ONE_SHOT lets this PendingIntent be used only once, so a second tap on the same
            // notification does not launch the screen again.
            PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder notification = NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_veh_insp_due,
                    "Click to perform inventory check", "RMS - Inventory Check Due", "RMS - Inventory Check Due", launchIntent, false);
            // The last two arguments put this on the silent channel with vibration; because of the
            // sound type, showNotification also makes it insistent and auto-cancelling.
            boolean _hasNotificationShown = NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE, NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE, notification, false, true);
            if(_hasNotificationShown)
                PdaApp.logToLogFile("Notification - Inventory Check");
        }
    }

    /**
     * Follows the same steps as showVehicleInventoryCheckNotification, but for the daily vehicle
     * inspection and its own notification id.
     */
    public void showDailyInspectionNotification(Integer drvId, Integer vehId){

        // cancel any old notifications
        NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_DAILY_INSPECTION_DUE);

        if(VehicleInspectionManager.getInstance().isDailyVehicleInspectionOverdue(vehId, drvId)) {
            SoundManager.playSound(NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE);
            Intent notificationIntent = new Intent(PdaApp.context, VehicleInspectionActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
            // An INSPECTION_ID of 0 is passed as the inspection id when the screen is opened from
            // this notification.
            notificationIntent.putExtra("VehicleInspectionActivity.INSPECTION_ID",0);
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and overwrites its extras with
            // these. Matching ignores extras and compares the target class and request code, so
            // each screen here keeps one live intent carrying the latest extras.
            PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notification = NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_veh_insp_due,
                    "Click to perform daily check", "RMS - Daily Vehicle Check Due", "Apex RMS - Daily vehicle check due", launchIntent, false);
            boolean _hasNotificationShown = NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_DAILY_INSPECTION_DUE, NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE, notification, false, true);
            if(_hasNotificationShown)
                PdaApp.logToLogFile("Notification - Vehicle Check");
        }
    }

    /**
     * Plays the update sound, tells listeners through a broadcast that the download succeeded,
     * then shows an ongoing notification whose tap opens the install prompt with the current
     * version, new version and notes.
     */
    public void showSoftUpdateNotification(String currentVersion, String newVersion, String newVersionNotes){

        // cancel any old notifications
        NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE);
        SoundManager.playSound(NotificationSoundType.SOFTWARE_UPDATE);

        Intent intent = new Intent(PdaApp.context, SoftwareUpdatePrompt.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.zalrorix.rms.ACTION_CURR_VERSION", currentVersion);
        intent.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION", newVersion);
        intent.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION_NOTES", newVersionNotes);

        // Broadcast that the software download succeeded
        Intent i = new Intent("com.zalrorix.rms.ACTION_SOFT_DOWNLOAD_SUCCESS");
        i.putExtra("com.zalrorix.rms.ACTION_CURR_VERSION", currentVersion);
        i.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION", newVersion);
        i.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION_NOTES", newVersionNotes);
        // An ordered broadcast with a null permission is delivered to every registered receiver
        // for this action, one at a time.
        PdaApp.context.sendOrderedBroadcast(i, null);

        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT );
        // onGoing is true, so the notification stays until the code cancels it; it goes on the
        // silent channel with vibration.
        NotificationCompat.Builder notification = NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_update_available,"Click to install", "RMS - Update Downloaded", "Apex RMS - Update Downloaded", launchIntent, true);
        NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_SOFTWARE_UPDATE_AVAILABLE, NotificationSoundType.SOFTWARE_UPDATE,notification, false, true);

    }

    /**
     * Builds a notification from the caller's values and posts it under the caller's id, using
     * contentTitle as the ticker too. A null sound type means showNotification never makes it
     * insistent, and this method plays no sound itself.
     */
    public void showSoftUpdateProgressNotification(int smallIcon, String contentText,
                                                   String contentTitle,
                                                   PendingIntent launchIntent, boolean onGoing,
                                                   int notificationId,
                                                   boolean wakeScreen, boolean vibrate) {
        NotificationCompat.Builder nBuilder = NotificationUtils.GetInstance()
                .getNotificationBuild(smallIcon,contentText.toString(),
                        contentTitle , contentTitle,
                        launchIntent, onGoing);
        NotificationUtils.GetInstance().showNotification(notificationId,null, nBuilder, wakeScreen, vibrate);
    }

    /**
     * Sends a broadcast with no extras so open screens can refresh, then plays the message sound
     * and shows a notification that opens the message screen for queueMsgId. logText is written to
     * the log file only if the notification was posted.
     */
    public void ShowNewMessageNotification(String queueMsgId, String logText) {
        // Send broadcast for any receivers interested about updateStatus of status of new text message
        Intent i = new Intent("com.zalrorix.rms.ACTION_NEW_MESSAGE");
        PdaApp.context.sendOrderedBroadcast(i, null);

        SoundManager.playSound(NotificationSoundType.TEXT_MESSAGE);
        Intent notificationIntent = new Intent(PdaApp.context, TextMessageDetails.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMsgId);
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_new_message, "New Text Message Received", "RMS - New Text Message Received", "Apex RMS - New Text Message Received", launchIntent, true);
        // wakeScreen true puts this on the alert channel, and the fixed id means a newer message
        // replaces the previous notification.
        boolean _hasNotificationShown = NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_NEW_TEXT_MESSAGE, NotificationSoundType.TEXT_MESSAGE, notification, true, true);
        if(_hasNotificationShown)
            PdaApp.logToLogFile(logText);

    }

    /**
     * Broadcasts the new job's send id and queue id, plays the job sound and shows an ongoing
     * alert notification that opens the new-job screen with the same two values.
     */
    public void ShowJobNotification(int jobSendId, String queueMsgId, String logText) {
        // Send broadcast for any receivers interested about updateStatus of status of new job
        Intent i = new Intent("com.zalrorix.rms.ACTION_NEW_JOB");
        i.putExtra("com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID", jobSendId);
        i.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMsgId);
        PdaApp.context.sendOrderedBroadcast(i, null);

        SoundManager.playSound(NotificationSoundType.JOB_OR_CANCELLATION);
        Intent notificationIntent = new Intent(PdaApp.context, NewJobActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID", jobSendId);
        notificationIntent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMsgId);
        // With request code 0 and FLAG_UPDATE_CURRENT, a second job arriving before the first
        // notification is tapped replaces the extras, so the tap opens the newest job.
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_new_job, "Job Received", "RMS - Job Received", "RMS - Job Received", launchIntent, true);
        boolean _hasNotificationShown = NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_NEW_JOB, NotificationSoundType.JOB_OR_CANCELLATION, notification, true, true);

        if(_hasNotificationShown)
            PdaApp.logToLogFile(logText);
    }

    /**
     * Follows the same steps as ShowJobNotification for a cancelled job, keyed by job id and
     * opening the cancellation screen, under its own fixed id.
     */
    public void ShowCancelledJobNotification(int jobId, String queueMsgId, String logText) {
        // Send broadcast for any receivers interested about updateStatus of status of cancelled job
        Intent intent = new Intent("com.zalrorix.rms.ACTION_CANCELLED_JOB");
        intent.putExtra("com.zalrorix.rms.ACTION_CANCELLED_JOB_ID", jobId);
        intent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMsgId);
        PdaApp.context.sendOrderedBroadcast(intent, null);

        SoundManager.playSound(NotificationSoundType.JOB_OR_CANCELLATION);
        Intent notificationIntent = new Intent(PdaApp.context, CancelledJobActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("com.zalrorix.rms.ACTION_CANCELLED_JOB_ID", jobId);
        notificationIntent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMsgId);
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder is created inline, with the job icon, and posted on the alert channel with
        // vibration.
        boolean _hasNotificationShown = NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_CANCELLED_JOB, NotificationSoundType.JOB_OR_CANCELLATION, NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_new_job, "Job Cancellation Received", "RMS - Job Cancellation Received", "RMS - Job Cancellation Received", launchIntent, true), true, true);

        if(_hasNotificationShown)
            PdaApp.logToLogFile(logText);
    }

    /**
     * Shows a silent notification with no vibration and no SoundManager sound for a status change
     * on a redeployed job; tapping it opens the job details for that send id.
     */
    public void ShowRedeployedJobUpdateNotification(JobEntity job){
        Intent notificationIntent = new Intent(PdaApp.context, JobDetailsActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("REDEPLOYED_JOB_SEND_ID", job.getJobSendId() );
        // The job send id is both the PendingIntent request code and the notification id, so each
        // job has its own notification and intent, and a later update for the same job replaces
        // the earlier one.
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, job.getJobSendId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        DriverEntity drvE = DriverManager.getInstance().getDriverById(job.getRedeployedDriverId());
        // "N/A" stands in for the driver name when no driver is found for the redeployed driver
        // id.
        String _driver = "N/A";
        if(drvE != null)
            _driver = drvE.getName();

        // Underscores are removed from the status text: job number 123 with status ON_ROUTE and no
        // driver found gives "JobId:123 [ONROUTE] by N/A".
        String _textToShow = "JobId:"+job.getJobNumber()+" ["+job.getJobStatus().toString().replace("_","")+"] by "+_driver;
        NotificationCompat.Builder notification = NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_redeployed_job, _textToShow, "RMS - Redeployed Job Update", _textToShow, launchIntent, false);
        // REDEPLOYED_JOB_UPDATE makes showNotification mark this insistent and auto-cancelling.
        NotificationUtils.GetInstance().showNotification(job.getJobSendId(),NotificationSoundType.REDEPLOYED_JOB_UPDATE, notification, false, false);
    }


    /**
     * Plays the warning sound and shows an ongoing notification whose tap opens the system
     * location settings.
     */
    public void ShowGPSWarningNotification() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent launchIntent = PendingIntent.getActivity(PdaApp.context, 0, intent, 0);
        SoundManager.playSound(NotificationSoundType.LOCATION_SERVICE_OFF_WARNING);
        NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_GPS_PROVIDER_DISABLED,NotificationSoundType.LOCATION_SERVICE_OFF_WARNING, NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_alert, "Click to open GPS settings", "RMS - GPS is disabled", "RMS - GPS is disabled", launchIntent, true), false, true);
    }


    /**
     * Plays the warning sound and shows an ongoing, non-vibrating notification whose tap opens the
     * battery-optimisation intent from the runtime permissions helper. The log line is written
     * whether or not the notification was posted.
     */
    public void ShowBatteryOptimizationNotification() {
        SoundManager.playSound(NotificationSoundType.BATTERY_OPTIMISATION_WARNING);
        Intent intent = PdaApp.getRuntimePermissionsHelper().getBatteryOptimisationIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(PdaApp.context, 0, intent, 0);
        // The ticker text is empty here.
        NotificationUtils.GetInstance().showNotification(NotificationUtils.NOTIFICATION_BATTERY_OPTIMISATION_ENABLED,NotificationSoundType.BATTERY_OPTIMISATION_WARNING, NotificationUtils.GetInstance().getNotificationBuild(R.drawable.stat_alert, "Click here to resolve", "RMS - Battery Optimisation Detected", "", pendingIntent, true), false,false);
        PdaApp.logToLogFile("Notification - ignore battery optimisation");
    }

    /**
     * Posts the ongoing connection-status notification under SERVICE_NOTIFICATION_ID with a fixed
     * title. Unlike the other show methods it bypasses showNotification, so it skips the enabled
     * checks, vibration and sound handling.
     */
    public void ShowConnectionNotification(int icon, String text, PendingIntent pendingIntent) {
        silentNotificationBuilder = new NotificationCompat.Builder(PdaApp.context, CHANNEL_ID_SILENT);
        silentNotificationBuilder.setChannelId(CHANNEL_ID_SILENT);
        silentNotificationBuilder.setSmallIcon(icon);
        silentNotificationBuilder.setContentText(text);
        silentNotificationBuilder.setContentTitle("Apex RMS"); // set the content title
        silentNotificationBuilder.setContentIntent(pendingIntent);
        silentNotificationBuilder.setOngoing(true);
        Notification connNotification = silentNotificationBuilder.build();

        // Replaces the cached silentChannel with a new object under the same id; when the system
        // already has that id, its stored settings stay as they are.
        silentChannel = new NotificationChannel(CHANNEL_ID_SILENT, CHANNEL_NAME_SILENT,
                NotificationManager.IMPORTANCE_LOW);
        silentChannel.setShowBadge(false);

        silentNotificationBuilder.setChannelId(CHANNEL_ID_SILENT);

        connNotificationManager.createNotificationChannel(silentChannel);
        // Posting again under the same id updates the existing status notification in place, which
        // lets callers change its icon and text as the connection changes.
        connNotificationManager.notify(SERVICE_NOTIFICATION_ID,connNotification);
    }

    /**
     * Stops the repeating check-due sound as well as removing both check notifications, since
     * cancelling alone would leave the sound playing.
     */
    public void cancelAnyVehicleCheckNotification() {
        SoundManager.stopSound(NotificationSoundType.DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE);
        NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_DAILY_INSPECTION_DUE);
        NotificationUtils.GetInstance().cancel(NotificationUtils.NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE);
    }

    /**
     * Removes only the notification; any sound SoundManager started for it keeps playing.
     */
    public void cancel(int id) {
        notificationManager.cancel(id);
    }

    /**
     * Removes every notification this app has posted, including the ongoing ones, and stops all
     * SoundManager sounds.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
        SoundManager.stopAllSounds();
    }

    /**
     * Reflects the app-wide notification switch in system settings, separate from the per-channel
     * settings.
     */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(PdaApp.context).areNotificationsEnabled();
    }

    /**
     * Returns true when the channel does not exist yet or its importance is above none, so only a
     * channel the user has turned off counts as disabled.
     */
    public boolean isNotificationChannelEnabled(String channelId) {
        NotificationManager manager = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}

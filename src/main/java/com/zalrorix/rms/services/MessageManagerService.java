/*
 * Runs as an Android foreground service that holds one socket connection to a message server,
 * plain or TLS, and drives the threads that read, write and process messages over it. Clients bind
 * to get the service instance, may set connection info, call start() to connect and schedule
 * timers, then DoLogin() to send the login request; stop() and Logout() undo these. A ten-second
 * connection timer calls checkConnection(), which times out stale queued messages and checks the
 * network and worker threads, then either sends heartbeats and shows the queue size or calls
 * RestartAfterConnectionFailure() to close, reconnect and log in again. Other timers queue overdue
 * vehicle check messages, run hourly housekeeping purges and wake the incoming message processor.
 * Connection state is shared through static fields and the connection notification.
 */
package com.zalrorix.rms.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.autoupdater.AutoUpdater;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.entityManagers.AmazonS3UploadManager;
import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.enums.SystemTypes;
import com.zalrorix.rms.location.LocationUpdateReceiver;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.ui.MainMenuActivity;
import com.zalrorix.rms.ui.SignInActivity;
import com.zalrorix.rms.utils.VehicleChecksUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Timers, locks and the connection status are static, so they are shared across instances and
 * reassigned each time startTimers runs, while sockets, tasks and the driver and vehicle ids
 * belong to each instance.
 */
public class MessageManagerService extends Service
{
    //region MEMBERS
    //Constants
    private static final long CONNECTION_CHECK_TIMER_SECONDS = 10;
    /**
     * Milliseconds given to each worker task's stop(), passed by closeServerConnection for the
     * socket threads and by stop() for the uploader.
     */
    public static final long STOP_THREAD_TIMEOUT = 2000;
    public static final int HEARTBEAT_MINUTES = 1;

    // Notification Status
    public static final int CONNECTION_STATUS_IDLE = 0;
    /**
     * These status values are stored in currConnectionStatus and mapped to a notification icon and
     * label by UpdateConnectionNotification; setLoginResponseReceived passes the literal 4, which
     * equals CONNECTION_STATUS_LOGGED_IN.
     */
    public static final int CONNECTION_STATUS_DISCONNECTED = 1;
    public static final int CONNECTION_STATUS_CONNECTING = 2;
    public static final int CONNECTION_STATUS_CONNECTED = 3;
    public static final int CONNECTION_STATUS_LOGGED_IN = 4;

    /**
     * Set by stop() and cleared by start(); while true the connection timer skips checkConnection
     * and RestartAfterConnectionFailure returns at once.
     */
    public static boolean isStopping = false;
    /**
     * Replaced by startTimers and cancelled and nulled by stopTimers, so the instance created here
     * is cancelled by the first startTimers call.
     */
    public static Timer connectionTimer = new Timer();
    /**
     * Last status passed to UpdateConnectionNotification; checkConnection passes it back so a
     * logged-in status stays shown while only the queue count text changes.
     */
    public static int currConnectionStatus = CONNECTION_STATUS_IDLE;
    /**
     * Result of the latest start() or checkConnection(); closeServerConnection resets it to false.
     */
    public static boolean connectionSuccess = false;


    //Private members
    private Socket serverSocket;
    /**
     * Only one of serverSocket and sslSocket is opened per connection, as chosen by
     * establishServerConnection; closeServerConnection closes and clears whichever exists.
     */
    private SSLSocket sslSocket;
    /**
     * Set by setConnectionInfo or, when hasConnectionInfo is false, loaded from configuration at
     * the moment a connection is opened.
     */
    private String serverIP;
    private Integer serverPort;
    /**
     * Overwritten from configuration by establishServerConnection on every connection attempt, so
     * a value given to setConnectionInfo does not survive a fresh connect.
     */
    private Integer serverTLSPort;
    /**
     * Returned to every binding client by onBind; its getService gives them this service instance.
     */
    private final IBinder mBinder = new MessageManagerBinder();
    /**
     * Null until DoLogin loads it from configuration and again after a completed Logout; it is
     * passed to the read, processing and uploader tasks.
     */
    public Integer DriverId;
    public Integer VehicleId;

    //Tasks
    private MessageManagerReadTask readTask;
    /**
     * Each task is fetched with getInstance and re-initialised with this service, and a stream
     * where needed, whenever a connection opens; checkConnection treats a missing or dead read or
     * write thread as a failed connection.
     */
    private MessageManagerWriteTask writeTask;
    private IncomingMsgQueueProcessTask processIncomingMsgTask;
    private AmazonFileUploader amazonFileUploaderTask;

    //Threads
    private boolean _loginResponseReceived = false;
    /**
     * Cleared when DoLogin asks for extra parameters; RestartAfterConnectionFailure keeps asking
     * for them again until this is set true.
     */
    private boolean _extraParamReceived = false;
    /**
     * Partial wake lock acquired in onCreate and released in onDestroy if still held, keeping the
     * CPU awake for the timers and socket threads while the screen is off.
     */
    private PowerManager.WakeLock partialWakeLock;

    /**
     * Read timeout set once a connection is accepted, so a blocking read on the stream gives up
     * after one second; the connect stage uses 20 s on the plain path and 10 s on the TLS path.
     */
    private static final int SOCKET_TIMEOUT = 1000; //1 second

    //Timer locks
    private static Object incomingMsgLock = new Object();
    /**
     * The incoming message timer calls notifyAll on incomingMsgLock every ten seconds, so any
     * thread waiting on the object from getIncomingMsgLock is woken at that rate.
     */
    private static Object amazonFileUploaderLock = new Object();
    public  static Object getIncomingMsgLock() { return incomingMsgLock; }
    public  static Object getAmazonFileUploaderLock() { return amazonFileUploaderLock; }

    // Timers
    private static Timer vehicleInspectionTimer = new Timer();
    private static Timer commonTasksTimer = new Timer(); //performSoftwareUpdateCheck

    /**
     * Fires only a wakeup signal on incomingMsgLock; it does no message processing itself.
     */
    private static Timer incomingMsgTimer = new Timer();

    //Intent Receiver
    protected BroadcastReceiver updatedParamsReceiver;
    //endregion

    public static Boolean isOnline()
    {
        // Uses the application context, so it can be called from timer threads without a service
        // reference; any exception is logged and reported as offline.
        try
        {
            ConnectivityManager cm = (ConnectivityManager) PdaApp.context.getSystemService(CONNECTIVITY_SERVICE);

            if (cm != null)
            {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                // All three checks must pass; a null NetworkInfo means there is no active network
                // and gives false.
                if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected())
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("MessageManagerService - isOnline(): Exception: " +  e.getMessage());
        }

        return false;
    }

    /**
     * Reports whether the active network is metered, read from the same ConnectivityManager that
     * isOnline uses.
     */
    public static Boolean isOnMeteredConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) PdaApp.context.getSystemService(CONNECTIVITY_SERVICE);
        return cm.isActiveNetworkMetered();
    }

    /**
     * Clears queued session, tracking and log-response messages left from an earlier run before
     * any connection exists, registers for parameter changes and takes the wake lock that is held
     * until onDestroy.
     */
    @Override
    public void onCreate()
    {
        try
        {
            MessageManager.getInstance().clearMessageByType(MessageType.LOGIN);
            MessageManager.getInstance().clearMessageByType(MessageType.LOGOUT);
            MessageManager.getInstance().clearMessageByType(MessageType.VALIDATE);
            MessageManager.getInstance().clearMessageByType(MessageType.PARAMS);
            MessageManager.getInstance().clearMessageByType(MessageType.HEARTBEAT);
            MessageManager.getInstance().clearMessageByType(MessageType.TRACKING);
            MessageManager.getInstance().clearMessageByType(MessageType.LOG_FILE_RESPONSE);
        }
        catch (SQLException e)
        {
            PdaApp.logToLogFile(e.getMessage() + Log.getStackTraceString(e));
        }

        updatedParamsReceiver = new UpdatedParamsReceiver();
        // This registration pairs with the unregister in onDestroy; each matching broadcast leads
        // to a full reconnect through UpdatedParamsReceiver.
        registerReceiver(updatedParamsReceiver, new IntentFilter("com.zalrorix.rms.ACTION_PARAMETER_CHANGE"));

        PowerManager pm = (PowerManager) (getSystemService(POWER_SERVICE));
        // The tag comes from a string resource; acquire() with no timeout keeps the lock until it
        // is released in onDestroy.
        partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PdaApp.context.getString(R.string.partial_wake_lock));
        partialWakeLock.acquire();
    }

    /**
     * Undoes onCreate: unregisters the receiver and releases the wake lock only if it is held,
     * since releasing an unheld wake lock throws.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        PdaApp.logToLogFile("MessageManagerService.onDestroy()");

        if (updatedParamsReceiver != null)
        {
            unregisterReceiver(updatedParamsReceiver);
        }

        if (partialWakeLock != null)
        {
            if (partialWakeLock.isHeld())
            {
                partialWakeLock.release();
            }
        }

        //Force to clear remaining notifications
        NotificationUtils.GetInstance().cancelAll();
    }

    /**
     * Removes the foreground notification and stops the service; the platform then calls
     * onDestroy, which does the cleanup.
     */
    public void stopService()
    {
        PdaApp.logToLogFile("MessageManagerService.stopService()");
        stopForeground(true);
        stopSelf();
    }

    /**
     * The first start (startId 1) puts the service in the foreground; later starts only log the
     * current driver, vehicle and server details.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        PdaApp.logToLogFile("MessageManagerService.onStartCommand() with startId (" + startId + ")");

        // For example a second start command gives startId 2, so only the log line is written and
        // no new foreground notification is made.
        if (startId > 1)
        {
            try
            {
                // The text gains a part for each null id and for a known server address, e.g.
                // "Logging Details:DriverId is NULL; VehicleId is NULL; Server Details:" on a
                // service that has not yet logged in or connected.
                String _log = "Logging Details:";

                if (this.DriverId == null)
                {
                    _log += "DriverId is NULL; ";
                }

                if (this.VehicleId == null)
                {
                    _log += "VehicleId is NULL; ";
                }

                _log += "Server Details:";

                if (this.serverIP != null && this.serverPort != null)
                {
                    _log += this.serverIP + ":" + this.serverPort;
                }

                PdaApp.logToLogFile(_log);
            }
            catch (Exception e)
            {
                PdaApp.logToLogFile("MessageManagerService.onStartCommand() - Exception:" + e.getMessage());
            }
        }

        // If this is the first start command into the service then set it to foreground with a starting notification
        if (startId == 1)
        {
            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            NotificationManager notificationManager = (NotificationManager) PdaApp.context.getSystemService(NOTIFICATION_SERVICE);
            // On Android 8 and later a notification needs an existing channel, so the channel is
            // created before startForeground uses it.
            NotificationChannel channel = NotificationUtils.GetInstance().getNotificationChannel(false);
            notificationManager.createNotificationChannel(channel);

            // Without this call the service would run only as a background service, which the
            // platform may stop; the notification shown here is later replaced by
            // UpdateConnectionNotification.
            startForeground(-105,
                            NotificationUtils.GetInstance()
                                    .getNotificationBuild(
                                            R.drawable.stat_conn_idle,
                                            "Starting Up",
                                            "Fleet RMS",
                                            "Starting Fleet RMS...", pendingIntent, true)
                                    .build());
        }

        // Service is restarted with the last intent redelivered if killed
        return START_REDELIVER_INTENT;
    }


    /**
     * Records the status, maps it to an icon and label and, once initial startup has completed,
     * reshows the connection notification with the label, a dash and titleText when titleText is
     * not empty; e.g. status 4 with "3 messages to send" shows "Logged In-3 messages to send". Any
     * exception is swallowed.
     */
    public void UpdateConnectionNotification(int connectionStatus, String titleText)
    {
        currConnectionStatus = connectionStatus;
        int icon = R.drawable.stat_conn_idle;
        String text = "Idle";
        // Only the connecting status clears this, so its notification keeps a bare intent rather
        // than opening an activity.
        boolean startNewIndent = true;

        try
        {
            // A status outside the five constants keeps the idle icon and text set above.
            switch (connectionStatus)
            {
                case CONNECTION_STATUS_IDLE:
                    icon = R.drawable.stat_conn_idle;
                    text = "Idle";
                    break;
                case CONNECTION_STATUS_DISCONNECTED:
                    icon = R.drawable.stat_conn_disconnected;
                    text = "Disconnected";
                    break;
                case CONNECTION_STATUS_CONNECTING:
                    icon = R.drawable.stat_conn_connecting;
                    text = "Connecting";
                    startNewIndent = false;
                    break;
                case CONNECTION_STATUS_CONNECTED:
                    icon = R.drawable.stat_conn_connected;
                    text = "Connected";
                    break;
                case CONNECTION_STATUS_LOGGED_IN:
                    icon = R.drawable.stat_conn_logged_in;
                    text = "Logged In";
                    break;
            }

            Intent notificationIntent = new Intent();

            if (PdaApp.hasInitialStartupCompleted())
            {
                // Chooses where a tap leads: the sign-in screen while DriverId is null, otherwise
                // the main menu.
                if (startNewIndent && this.DriverId == null)
                {
                    notificationIntent = new Intent(this, SignInActivity.class);
                }
                else if (startNewIndent)
                {
                    notificationIntent = new Intent(this, MainMenuActivity.class);
                }

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                if (!titleText.isEmpty())
                    text = text + "-" + titleText;

                NotificationUtils.GetInstance().ShowConnectionNotification(icon, text, pendingIntent);
            }

            // Every call pauses 100 ms, even when no notification was shown, so callers such as
            // checkConnection block briefly; an interrupt ends up in the empty catch.
            Thread.sleep(100);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.mBinder;
    }

    /**
     * Stores the server address for the next connection; once serverIP and a port are set, the
     * open methods skip loading them from configuration.
     */
    public void setConnectionInfo(String serverIP, Integer serverPort, Integer serverTLSPort)
    {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.serverTLSPort = serverTLSPort;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning false so onRebind is not called when clients bind again
        return false;
    }

    //Sends the login request with the logged in driver and vehicle
    //Starts GPS tracking and the amazon file uploader where required
    public void DoLogin(boolean requiresExtraParamResponse)
    {
        // Load the current driver Id and vehicle Id from the configuration
        this.DriverId = ConfigManager.getInstance().getLoggedInDriverId(PdaApp.context);
        this.VehicleId = ConfigManager.getInstance().getLoggedInVehicleId(PdaApp.context);

        PdaApp.logToLogFile("Message Service Login - DriverId: " + this.DriverId + "; VehicleId: " + this.VehicleId);

        // A task that started before login has null ids, so the freshly loaded ids are pushed into
        // the read and processing tasks here.
        if (readTask != null)
        {
            readTask.setDriverId(DriverId);
            readTask.setVehicleId(VehicleId);
        }

        if (processIncomingMsgTask != null)
        {
            processIncomingMsgTask.setDriverId(DriverId);
        }

        try
        {
            // Cleared before sending so heartbeats and send-queue wakeups in checkConnection pause
            // until the server answers this login.
            this.setLoginResponseReceived(false);
            MessageManager.getInstance().sendLoginRequest(PdaApp.getDeviceId_2(), this.DriverId, this.VehicleId, requiresExtraParamResponse);
            
            if (requiresExtraParamResponse)
            {
                // Cleared here so a later RestartAfterConnectionFailure asks for the full
                // parameters again until they arrive.
                this.setExtraParamReceived(false);

                //Flag to download all vehicle inventory check items
                VehicleInventoryItemManager.getInstance().deleteAll();
                IncomingMsgQueueManager.getInstance().ClearMessagesByType(MessageType.VEHICLE_INVENTORY_CHECK);

                //Flag any in progress files back to pending status so we reprocess them when logged in
                //Only done for the extra params - which is the first login request or from a force sync request
                AmazonS3UploadManager.getInstance().SetAllInProgressFileToPending();
            }

            //GPS tracking
            if (ConfigManager.getInstance().isGpsEnabled(PdaApp.context))
            {
                LocationUpdateReceiver.GetInstance(PdaApp.context).start(requiresExtraParamResponse);
                PdaApp.logToLogFile("App Tracking Status: Enabled");
            }
            else
            {
                PdaApp.logToLogFile("App Tracking Status: Disabled");
            }

            //Only startup the amazon file uploader on the first login or on request
            if (requiresExtraParamResponse)
            {
                // A live uploader thread is left running; only a missing or finished one is
                // started.
                if (amazonFileUploaderTask == null || !amazonFileUploaderTask.isAlive())
                {
                    startAmazonFileUploaderTask();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including the database calls above, is only logged; the login is not
            // retried from here.
            PdaApp.logToLogFile("DoLogin" + Log.getStackTraceString(e));
        }
    }

    /**
     * True when an address and at least one of the two ports are set.
     */
    private boolean hasConnectionInfo()
    {
        return this.serverIP != null && (this.serverPort != null || this.serverTLSPort != null);
    }

    //Opens communications with the server
    //Clears any pending heartbeat, tracking, login and logout messages
    //Each thread starts itself and returns immediately
    public boolean start(boolean startTimers)
    {
        // Cleared first so the connection timer scheduled below is allowed to run checkConnection.
        isStopping = false;

        UpdateConnectionNotification(CONNECTION_STATUS_CONNECTING, "");

        try
        {
            MessageManager.getInstance().clearMessageByType(MessageType.HEARTBEAT);
            MessageManager.getInstance().clearMessageByType(MessageType.TRACKING);
            MessageManager.getInstance().clearMessageByType(MessageType.LOGIN);
            MessageManager.getInstance().clearMessageByType(MessageType.LOGOUT);
        }
        catch (SQLException e)
        {
        }

        PdaApp.logToLogFile("Starting message service");

        connectionSuccess = false;

        try
        {
            // An existing open plain socket is reused; only serverSocket is checked, so on the TLS
            // path, where it stays null, a new connection is made each time.
            if (serverSocket == null)
            {
                // If no server socket object exists we need to establish a connection
                if (establishServerConnection())
                {
                    connectionSuccess = true;
                }
            }
            else
            {
                // If we already have a connection object then check it is still open
                if (!serverSocket.isClosed())
                {
                    connectionSuccess = true;
                }
            }
        }
        catch (Exception e)
        {
            // Make sure cancelled connection is closed
            closeServerConnection();
            connectionSuccess = false;
        }

        // Timers start even when the connection failed, so the ten-second check finds the dead
        // tasks and triggers a restart.
        if (startTimers)
        {
            startTimers(true, true, true, true);
        }

        return connectionSuccess;
    }

    /**
     * Meant for system clock changes: rescheduling all four timers restarts their delays from the
     * current time.
     */
    public void resetTimers()
    {
        PdaApp.logToLogFile("Resetting service timers as system clock been changed.");
        startTimers(true, true, true, true);

        if (writeTask != null)
        {
            // Set it back to 0 so the next message always triggers the heart beat flag
            writeTask.lastMessageSendDateTime = 0;
        }
    }

    /**
     * Each selected timer is first stopped and then replaced by a new Timer, since a cancelled
     * java.util.Timer cannot be scheduled again. First delay and period: connection check 10 s and
     * 10 s, vehicle checks 120 s and 120 s on RMS systems only, housekeeping 30 s then hourly,
     * incoming message wakeup 10 s and 10 s.
     */
    private void startTimers(boolean startConnectionTimer, boolean startVehicleInsTimer, boolean startCommonTasksTimer, boolean startIncomingMsgTimer)
    {
        stopTimers(startConnectionTimer, startVehicleInsTimer, startCommonTasksTimer, startIncomingMsgTimer);
        PdaApp.logToLogFile("Starting timers");

        if (startConnectionTimer)
        {
            connectionTimer = new Timer();
            // CONNECTION_CHECK_TIMER_SECONDS * 1000 gives 10 000 ms for both the first delay and
            // the period.
            connectionTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    if (!isStopping)
                        checkConnection();
                }
            }, CONNECTION_CHECK_TIMER_SECONDS * 1000, CONNECTION_CHECK_TIMER_SECONDS * 1000);
        }

        // On non-RMS systems the inspection timer is neither started here nor stopped in
        // stopTimers.
        if (startVehicleInsTimer && ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMS)
        {
            vehicleInspectionTimer = new Timer();
            vehicleInspectionTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Both checks run on the timer thread and only queue incoming messages; they
                    // read the current DriverId and VehicleId, which are null before login and
                    // after logout.
                    MessageManagerService.this.checkDailyInspectionOverdue();
                    MessageManagerService.this.checkVehicleInventoryCheckOverdue();
                }
            }, 120000, 120000);
        }

        if (startCommonTasksTimer)
        {
            commonTasksTimer = new Timer();
            commonTasksTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    PdaApp.logToLogFile("Timer - Common Tasks");

                    //Check for software updates
                    MessageManagerService.this.performSoftwareUpdateCheck();

                    // Each cleanup step has its own try, so a failing step is logged and the
                    // remaining steps still run.
                    try
                    {
                        // Clean up any old completed forms
                        FormTemplateCompletedManager.getInstance().DeleteAdHocCompletedFormsByDays(ConfigManager.getInstance().getDaysToKeepCompletedRecords());
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error deleting forms: " + e.getMessage());
                    }

                    try
                    {
                        //Perform the images valid by Days here -1
                        PdaApp.DeleteFoldersAndFilesFromSdCard(ConfigManager.getInstance().getImageValidityDays(PdaApp.context) * -1);
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error purging SD card: " + e.getMessage());
                    }

                    try
                    {
                        // Delete old vehicle checks
                        PdaApp.PurgeVehicleChecks(ConfigManager.getInstance().getDaysToKeepCompletedRecords() * -1);
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error deleting vehicle checks: " + e.getMessage());
                    }

                    try
                    {
                        // Delete old driver activities
                        PdaApp.PurgeDriverActivities(ConfigManager.getInstance().getDaysToKeepCompletedRecords() * -1);
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error deleting driver activities: " + e.getMessage());
                    }

                    try
                    {
                        //Delete old completed jobs
                        JobsManager.getInstance().DeleteCompletedJobs(ConfigManager.getInstance().getDaysToKeepCompletedRecords());
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error deleting completed jobs: " + e.getMessage());
                    }

                    try
                    {
                        //Clean up old ANS jobs
                        JobsManager.getInstance().DeleteOldANSJobsRecord(7);
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error deleting ANS jobs: " + e.getMessage());
                    }

                    try
                    {
                        // Delete any old adhoc text messages
                        TextMessagesManager.getInstance().deleteAllAdhocTextMessages(ConfigManager.getInstance().getDaysToKeepCompletedRecords());
                    }
                    catch (Exception e)
                    {
                        PdaApp.logToLogFile("Error deleting adhoc read messages: " + e.getMessage());
                    }
                }
            }, 30000, 1000 * 60 * 60);

            PdaApp.logToLogFile("Started - Common tasks timer");
        }

        if (startIncomingMsgTimer)
        {
            incomingMsgTimer = new Timer();
            incomingMsgTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // notifyAll must be called while holding the object's monitor, otherwise it
                    // throws IllegalMonitorStateException.
                    synchronized (getIncomingMsgLock())
                    {
                        getIncomingMsgLock().notifyAll();
                    }
                }
            }, 10000, 10000);
        }
    }

    /**
     * Cancels and nulls each selected timer; the flags match startTimers in order, the third being
     * the housekeeping timer.
     */
    private void stopTimers(boolean stopConnectionTimer, boolean stopVehicleInsTimer, boolean stopSoftUpdateTimer, boolean stopIncomingMsgTimer)
    {
        if (stopConnectionTimer)
        {
            if (connectionTimer != null)
            {
                connectionTimer.cancel();
                connectionTimer = null;
            }
        }

        //Only cancel if used
        if (stopVehicleInsTimer && ConfigManager.getInstance().getRmsSystemType(PdaApp.context) == SystemTypes.RMS)
        {
            if (vehicleInspectionTimer != null)
            {
                vehicleInspectionTimer.cancel();
                vehicleInspectionTimer = null;
            }
        }

        if (stopSoftUpdateTimer)
        {
            if (commonTasksTimer != null)
            {
                commonTasksTimer.cancel();
                commonTasksTimer = null;
            }
        }

        if (stopIncomingMsgTimer)
        {
            if (incomingMsgTimer != null)
            {
                incomingMsgTimer.cancel();
                incomingMsgTimer = null;
            }
        }
    }

    //Cleans up and stops all threads and closes the socket
    public void stop(boolean isLoggingOut)
    {
        // Set first so any later connection-timer run or RestartAfterConnectionFailure call does
        // nothing while the service is stopping.
        isStopping = true;

        try
        {
            this.setLoginResponseReceived(false);

            stopTimers(true, true, true, true);

            // The uploader is stopped only on logout; a plain stop leaves it running.
            if (isLoggingOut && amazonFileUploaderTask != null)
            {
                amazonFileUploaderTask.stop(STOP_THREAD_TIMEOUT);
            }

            if (ConfigManager.getInstance().isGpsEnabled(PdaApp.context))
            {
                LocationUpdateReceiver.GetInstance(PdaApp.context).stop(isLoggingOut);
            }

            NotificationUtils.GetInstance().cancelAll();

            // Closing the connection stops the read, write and processing threads before the idle
            // status is shown.
            closeServerConnection();

            UpdateConnectionNotification(CONNECTION_STATUS_IDLE, "");
            PdaApp.logToLogFile("Stopped - Message Service");
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile(Log.getStackTraceString(e));
        }
    }

    //Sends the logout request and waits for it to be sent
    public boolean Logout() throws InterruptedException
    {
        // Sends the logout request, then polls once a second for up to ten seconds; on timeout it
        // removes the queued logout and returns false, otherwise it clears the ids and returns
        // true.
        MessageManager msgManager = MessageManager.getInstance();

        try
        {
            // Clear the login sent response so any new messages can be sent when flag reset without Login response
            this.setLoginResponseReceived(false);
            UpdateConnectionNotification(MessageManagerService.CONNECTION_STATUS_CONNECTING, "Sending Logout...");
            msgManager.sendLogoutRequest(PdaApp.getDeviceId_2(), DriverId, VehicleId);
        }
        catch (SQLException e)
        {
            PdaApp.logToLogFile(e.getMessage() + Log.getStackTraceString(e));
        }

        // count reaches 10 only after ten one-second sleeps with the message still waiting; a
        // logout sent before the third check leaves count at 2 and the method goes on to clear the
        // ids.
        int count = 0;

        //Wait for the logout to be sent
        while (msgManager.hasLogoutMessageWaiting() && count < 10)
        {
            PdaApp.logToLogFile("Waiting for logout to send...");
            Thread.sleep(1000);
            count++;
        }

        //Safe guard using a timeout
        if (count == 10)
        {
            PdaApp.logToLogFile("Timeout waiting for logout to send...");
            try
            {
                msgManager.clearMessageByType(MessageType.LOGOUT);
            }
            catch (SQLException e)
            {
            }

            return false;
        }

        //Clear the login sent response
        this.setLoginResponseReceived(false);
        // Ids are cleared only after the logout has left the queue, so later notification taps
        // lead to sign-in.
        this.DriverId = null;
        this.VehicleId = null;

        if (readTask != null)
        {
            readTask.setDriverId(null);
            readTask.setVehicleId(null);
        }

        return true;
    }

    /**
     * Starts from success and clears it on any failing check: no network, a queued message past
     * its send timeout, or a read or write task that is missing or not alive, or a reader whose
     * running flag is false. On success it sends a due heartbeat, wakes the send queue and shows
     * the outstanding count; otherwise it restarts the connection.
     */
    private void checkConnection()
    {
        checkBatteryOptimisationIsDisabled();
        connectionSuccess = true;

        if (!isOnline())
        {
            connectionSuccess = false;
        }

        // Check for any timeout messages and set flag
        try
        {
            List<PDAMessageEntity> msgs = MessageManager.getInstance().getAllMessages();

            // Every timed-out message gets its timeout actions, not just the first, before the
            // connection is counted as failed.
            for (PDAMessageEntity message : msgs)
            {
                if (message.hasTimedOutSending())
                {
                    PdaApp.logToLogFile("Message has timed out: " + message.getMsgType() + " - Id:" + message.getFirstSetOfMsgId());

                    //Perform any timeout actions to reset back to pending or notify the front end etc...
                    message.doTimeoutActions();

                    connectionSuccess = false;
                }
            }
        }
        catch (SQLException e)
        {
            PdaApp.logToLogFile("MessageManagerService.checkConnection() - Exception timing out message: " + e.getMessage());
        }

        // Either task being missing or dead counts as failure; the reader also fails when its
        // running flag is false.
        if (readTask == null || (readTask != null && !readTask.isAlive() || !readTask.running) || writeTask == null || writeTask != null && !writeTask.isAlive())
        {
            connectionSuccess = false;
            PdaApp.logToLogFile("Read or Write task failed - Restart required" + (isOnline() ? "" : " | No internet"));
        }

        // If the amazon file uploader task has stopped for any reason then restart it
        if (amazonFileUploaderTask == null || (amazonFileUploaderTask != null && !amazonFileUploaderTask.isAlive()))
        {
            startAmazonFileUploaderTask();
        }

        // writeTask is not null here, since a null one clears connectionSuccess above.
        if (connectionSuccess)
        {
            // Send a heart beat if the write task requires one
            if (writeTask.requiresHeartbeatToBeSent())
            {
                if (this.getLoginResponseReceived()) //Only send heartbeats if login response been received
                {
                    try
                    {
                        MessageManager.getInstance().sendHeartbeat();
                    }
                    catch (SQLException e)
                    {
                        PdaApp.logToLogFile("MessageManagerService.checkConnection() - Send heartbeat" + e.getMessage());
                    }
                }
            }

            // The send queue is woken only once the login response is in.
            if (this.getLoginResponseReceived())
            {
                //Notify message send queue wait that messages are ready to process
                synchronized (MessageManager.getMessageQueueLock())
                {
                    MessageManager.getMessageQueueLock().notifyAll();
                }
            }

            // Display how many messages are queued with the server
            int outstandingMsgCount = MessageManager.getInstance().getAllOutgoingMessagesCount();

            // -1 signifies a problem with reading the database
            if (outstandingMsgCount >= 0)
            {
                String displayMsg = "";
                // The text is empty for zero, else e.g. 3 gives "3 messages to send".
                if (outstandingMsgCount == 0)
                {
                    displayMsg = "";
                }
                else
                {
                    displayMsg = Integer.toString(outstandingMsgCount) + " messages to send";
                }

                // Before the login response the status is forced to connected; after it the
                // current status, set to logged in by setLoginResponseReceived, is kept and only
                // the text changes.
                if (this.getLoginResponseReceived())
                {
                    UpdateConnectionNotification(MessageManagerService.currConnectionStatus, displayMsg);
                }
                else
                {
                    UpdateConnectionNotification(CONNECTION_STATUS_CONNECTED, displayMsg);
                }
            }
        }
        else
        {
            // The restart runs on the connection timer thread, which start() then cancels and
            // replaces.
            RestartAfterConnectionFailure();
        }
    }

    /**
     * Also reached from the parameter-change broadcast, on a thread of its own for each change, so
     * it is synchronized: restarts run one after another. It does nothing once stop() has set
     * isStopping.
     */
    public synchronized void RestartAfterConnectionFailure()
    {
        if (isStopping)
        {
            return;
        }

        try
        {
            // Firstly stop the LocationReceiver
            LocationUpdateReceiver.GetInstance(PdaApp.context).stop(false);
            closeServerConnection();

            // Online: all timers are replaced and start(true) reconnects and reschedules them.
            // Offline: the connection timer is kept, so its checks retry once the network returns,
            // while the other three timers are stopped.
            if (isOnline())
            {
                // Try to reconnect
                stopTimers(true, true, true, true);
                start(true);
                // The half-second pause separates connecting from the login; DoLogin runs whether
                // or not start connected.
                Thread.sleep(500);

                // E.g. after the first login delivered its parameters, isExtraParamReceived is
                // true and a plain login is sent; otherwise the full request is repeated.
                DoLogin( ! isExtraParamReceived()); //If we have not received extra parameters we still need them
            }
            else
            {
                stopTimers(false, true, true, true);

                UpdateConnectionNotification(CONNECTION_STATUS_DISCONNECTED, "No Internet");
            }
        }
        catch (Exception ex)
        {
            PdaApp.logToLogFile("RestartAfterConnectionFailure(): Exception: " +  Log.getStackTraceString(ex));
        }
    }

    /**********************************************************************************************
     * Check for a software update
     */
    private void performSoftwareUpdateCheck()
    {
        AutoUpdater.getInstance().CheckForSoftwareUpdate();
    }

    /**
     * Runs on every connection check, so the battery notification is shown again every ten seconds
     * while optimisation stays on.
     */
    private void checkBatteryOptimisationIsDisabled()
    {
        try
        {
            if (!PdaApp.isIgnoringBatteryOptimisations())
            {
                PdaApp.logToLogFile("** Battery Optimisation Detected **");
                NotificationUtils.GetInstance().ShowBatteryOptimizationNotification();
            }
            else
            {
                // Battery optimisation is off so clear the warning sound and notification
                SoundManager.stopSound(NotificationSoundType.BATTERY_OPTIMISATION_WARNING);
                NotificationUtils.GetInstance().cancel(-8);
            }
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("checkBatteryOptimisationIsDisabled(): Exception: " +  e.getMessage());
        }
    }

    /**********************************************************************************************
     * Check daily inspection overdue
     */
    public void checkDailyInspectionOverdue()
    {
        PdaApp.logToLogFile("Timer - Vehicle Check");

        //See if the daily vehicle check is either not been completed or is overdue
        if (VehicleInspectionManager.getInstance().isDailyVehicleInspectionOverdue(this.VehicleId, this.DriverId))
        {
            // Only when the check is overdue and the vehicle is ready is a VEHICLE_CHECK message
            // queued, with a new random UUID and an empty string as its third argument.
            if (VehicleChecksUtils.isReadyForInspection(this.VehicleId))
            {
                // create vehicle daily inspection msg
                IncomingMsgQueueEntity dailyInsMsg = new IncomingMsgQueueEntity(UUID.randomUUID(), MessageType.VEHICLE_CHECK,"", this.DriverId);
                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(dailyInsMsg);
            }
        }
    }

    /**
     * Queues a VEHICLE_INVENTORY_CHECK message whenever the check is overdue, without the
     * readiness test the daily inspection uses.
     */
    public void checkVehicleInventoryCheckOverdue()
    {
        PdaApp.logToLogFile("Timer - Inventory Check");

        //See if the vehicle inventory check is overdue
        if (VehicleInventoryCheckManager.getInstance().isVehicleInventoryCheckOverdue(this.VehicleId, this.DriverId))
        {
            // create vehicle inventory check msg
            IncomingMsgQueueEntity _incomingMsg = new IncomingMsgQueueEntity(UUID.randomUUID(), MessageType.VEHICLE_INVENTORY_CHECK,"", this.DriverId);
            IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(_incomingMsg);
        }
    }

    /**********************************************************************************************
     * Amazon S3 file uploader
     */
    private void startAmazonFileUploaderTask()
    {
        // The uploader from getInstance is re-initialised with this service and the current
        // DriverId before starting; failures are logged, and checkConnection tries again on its
        // next run because the thread is not alive.
        try
        {
            amazonFileUploaderTask = AmazonFileUploader.getInstance();
            amazonFileUploaderTask.initialize(this, this.DriverId);
            amazonFileUploaderTask.start();
        }
        catch (Exception ex)
        {
            PdaApp.logToLogFile("startAmazonFileUploaderTask(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Rejects a null stream before touching readTask, then initialises and starts the reader
     * thread with this service.
     */
    private void readMessages(InputStream is)
    {
        if (is == null)
        {
            throw new IllegalArgumentException("No input stream provided for read task");
        }

        readTask = MessageManagerReadTask.getInstance();
        readTask.initialize(this, is);
        readTask.start();
    }

    public boolean getLoginResponseReceived()
    {
        return _loginResponseReceived;
    }

    /**
     * Setting true also switches the notification to logged in; setting false leaves the
     * notification unchanged.
     */
    public void setLoginResponseReceived(boolean b)
    {
        _loginResponseReceived = b;

        if (b)
        {
            // Show the logged in status
            UpdateConnectionNotification(4,"");
        }
    }

    /**
     * Rejects a null stream, then initialises and starts the writer thread; checkConnection later
     * asks it whether a heartbeat is due.
     */
    private void writeMessages(OutputStream os)
    {
        if (os == null)
        {
            throw new IllegalArgumentException("No output stream provided for write task");
        }

        writeTask = MessageManagerWriteTask.getInstance();
        writeTask.initialize(this, os);
        writeTask.start();
    }

    /**
     * Passes this service twice plus the ids current at connect time; DoLogin later updates its
     * driver id.
     */
    private void processMsgQueue()
    {
        processIncomingMsgTask = IncomingMsgQueueProcessTask.getInstance();
        processIncomingMsgTask.initialize(this, this, DriverId, VehicleId);
        processIncomingMsgTask.start();
    }

    /**
     * Plain socket path: connects with a 20 s read timeout and waits for one byte from the server;
     * only a positive byte drops the timeout to one second and starts the reader, writer and
     * processor. End of stream throws into the catch, and a zero byte falls through; both give
     * false.
     */
    private boolean openServerConnection()
    {
        try
        {
            serverSocket = null;

            // If we do not have any connection info loaded, then we need to get it from the saved configuration
            if (!hasConnectionInfo())
            {
                // Only the plain port is loaded here, not the TLS port.
                serverIP = ConfigManager.getInstance().getServerIp(PdaApp.context);
                serverPort = ConfigManager.getInstance().getServerPort(PdaApp.context);
            }

            // Connect to server and get the input and output streams
            InetAddress serverIPAddress = InetAddress.getByName(serverIP);
            serverSocket = new Socket(serverIPAddress, serverPort);
            serverSocket.setSoTimeout(20000);

            // Read first byte to see if server acknowledges the connection
            int firstByte = serverSocket.getInputStream().read();

            if (firstByte == -1)
            {
                // The bare exception is caught below and logged, so the method returns false.
                throw new Exception();
            }

            // The server has asked us to connect
            if (firstByte > 0)
            {
                // Reset the timeout for further reads
                serverSocket.setSoTimeout(SOCKET_TIMEOUT);
                readMessages(serverSocket.getInputStream());
                writeMessages(serverSocket.getOutputStream());
                processMsgQueue();

                return true;
            }
        }
        catch (IOException ioe)
        {
            // Some problems reading from server
            PdaApp.logToLogFile("MessageManagerService - openServerConnection(): IOException: " +  Log.getStackTraceString(ioe));
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("MessageManagerService - openServerConnection(): Exception: " +  Log.getStackTraceString(e));
        }

        return false;
    }

    private boolean openServerConnectionTLS()
    {
        // Only one protocol version is enabled on the socket, so the handshake fails if the server
        // does not accept that version.
        String[] PROTOCOLS = new String[]{"TLSv1.3"};

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            // Android 9 and below does not support TLS1.3
            PROTOCOLS = new String[]{"TLSv1.2"};
        }

        final String[] ciphers_suites = {"TLS_AES_128_GCM_SHA256"};

        try
        {
            // If we do not have any connection info loaded, then we need to get it from the saved configuration
            if (!hasConnectionInfo())
            {
                this.serverIP = ConfigManager.getInstance().getServerIp(PdaApp.context);
                this.serverTLSPort = ConfigManager.getInstance().getOverridingTLSServerPort(PdaApp.context);
            }

            // The default factory checks the certificate chain during the handshake, but SSLSocket
            // does not check the host name, so that is done separately after the handshake.
            SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
            this.sslSocket = (SSLSocket) sf.createSocket(this.serverIP, this.serverTLSPort);
            // This 10 s read timeout covers the handshake; it drops to one second once the host is
            // verified.
            this.sslSocket.setSoTimeout(10000);
            this.sslSocket.setEnabledProtocols(PROTOCOLS);

            try
            {
                this.sslSocket.startHandshake();

                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // A name mismatch is thrown as SSLPeerUnverifiedException, an IOException, so the
                // inner catch logs it, closes the socket and returns false.
                if (!hostnameVerifier.verify(this.serverIP, this.sslSocket.getSession()))
                {
                    throw new SSLPeerUnverifiedException("Server certificate does not match host " + this.serverIP);
                }

                this.sslSocket.setSoTimeout(SOCKET_TIMEOUT);

                readMessages(this.sslSocket.getInputStream());
                writeMessages(this.sslSocket.getOutputStream());
                processMsgQueue();
                return true;
            }
            catch (IOException e)
            {
                // Some problems with handshake
                PdaApp.logToLogFile("Handshake error: " + e.getMessage());
                this.sslSocket.close();
                return false;
            }
        }
        catch (IOException ioe)
        {
            // Some problems reading from server
            PdaApp.logToLogFile("MessageManagerService - openServerConnectionTLS(): IOException: " +  Log.getStackTraceString(ioe));
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("MessageManagerService - openServerConnectionTLS(): Exception: " +  Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Reads the TLS port from configuration on each attempt: any non-null value selects TLS, null
     * selects the plain socket.
     */
    private boolean establishServerConnection()
    {
        // Get the TLS port to check whether we connect with TLS or a normal connection
        this.serverTLSPort = ConfigManager.getInstance().getOverridingTLSServerPort(PdaApp.context);

        if (this.serverTLSPort != null)
        {
            // If we have a TLS port defined we use a TLS connection
            return openServerConnectionTLS();
        }
        else
        {
            return openServerConnection();
        }
    }

    public boolean isExtraParamReceived() { return this._extraParamReceived; }
    public void setExtraParamReceived(boolean val) { this._extraParamReceived = val; }

    /**
     * Stops the worker threads before closing the sockets, each with the 2 s timeout; close errors
     * are ignored, and a socket field stays set only if its close throws.
     */
    private void closeServerConnection()
    {
        connectionSuccess = false;

        if (readTask != null)
        {
            readTask.stop(STOP_THREAD_TIMEOUT);
        }

        if (writeTask != null)
        {
            writeTask.stop(STOP_THREAD_TIMEOUT);
        }

        if (processIncomingMsgTask != null)
        {
            processIncomingMsgTask.stop(STOP_THREAD_TIMEOUT);
        }

        try
        {
            if (serverSocket != null)
            {
                serverSocket.close();
                serverSocket = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (sslSocket != null)
            {
                sslSocket.close();
                sslSocket = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Clients cast the IBinder from onBind to this class and call getService to reach the service
     * directly, which works for clients in the same process.
     */
    public class MessageManagerBinder extends Binder
    {
        public MessageManagerService getService()
        {
            return MessageManagerService.this;
        }
    }

    /**
     * Any parameter-change broadcast triggers a full disconnect and reconnect, on its own thread,
     * as the receiver runs on the main thread.
     */
    private class UpdatedParamsReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            new Thread(MessageManagerService.this::RestartAfterConnectionFailure).start();
        }
    }
}

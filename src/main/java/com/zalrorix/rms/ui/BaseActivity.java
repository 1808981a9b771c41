/*
 * Base class for the app's screens, holding the wiring that every activity shares. onCreate caches
 * the manager singletons, takes a partial wake lock, and registers receivers for two system
 * broadcasts and twelve app broadcasts. Each receiver forwards to a protected hook that subclasses
 * override. onStart binds MessageManagerService, and the connection stores it in
 * messageManagerService for hooks that need it. onDestroy undoes the registrations, the wake lock
 * and the binding. onResume fills the header title and the footer, whose previous and next buttons
 * call the two abstract methods. Driver and vehicle ids live in static fields shared by all
 * instances, falling back to the values stored by ConfigManager.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalrorix.rms.ApexRMSExceptionHandler;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.entityManagers.RecoveryConditionReportManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.location.LocationUpdateReceiver;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.rms.ui.dialogs.NotificationSettingsDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseActivity extends Activity {
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, which is the main thread.
     */
    private final Handler mProviderChangeHandler = new Handler();
    /**
     * Runs only after ProviderChangeReceiver's delay and checks GPS again at that point, so a
     * provider that was turned off during the delay does not trigger a restart.
     */
    private final Runnable mProviderChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (ConfigManager.getInstance().isGpsEnabled(PdaApp.context)) {
                LocationUpdateReceiver.GetInstance(PdaApp.context).restartLocationUpdateService();
            }
        }
    };

    //Activities on which time and location provider broadcasts are ignored
    private final String[] ignoreBroadcastOnClasses = {SignInActivity.class.getSimpleName(), SplashScreenActivity.class.getSimpleName()};

    /**
     * Request codes shared with subclasses. A result handler only recognises its request if it
     * uses the same constant as the call that started it, so each value must stay unique across
     * this list.
     */
    public static final int PERMISSION_OTHER_REQUEST_CODE = 12;
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 13;
    public static final int PERMISSION_BACKGROUND_LOCATION_REQUEST_CODE = 14;

    /**
     * Activity request codes grouped by flow: 5xx, 6xx and 7xx for single screens, 15xx for
     * recovery report steps, 16xx for delivery report steps.
     */
    public static final int JOB_RISK_ASSESSMENT_ACTIVITY_CODE = 500;

    public static final int JOB_ROADSIDE_REPORT_1_ACTIVITY_CODE = 600;
    public static final int JOB_ROADSIDE_REPORT_2_ACTIVITY_CODE = 602;
    public static final int JOB_ROADSIDE_REPORT_3_ACTIVITY_CODE = 603;
    public static final int JOB_ROADSIDE_REPORT_4_ACTIVITY_CODE = 604;

    public static final int CUSTOMER_WAIVER_ITEM_ACTIVITY_CODE = 650;
    public static final int CUSTOMER_WAIVER_SIGNATURE_ACTIVITY_CODE = 651;

    public static final int JOB_TYPE_PROMPT_ACTIVITY_CODE = 700;

    public static final int JOB_RECOVERY_REPORT_1_ACTIVITY_CODE = 1500;
    public static final int JOB_RECOVERY_REPORT_2_ACTIVITY_CODE = 1501;
    public static final int JOB_RECOVERY_REPORT_3_ACTIVITY_CODE = 1502;
    public static final int JOB_RECOVERY_REPORT_4_ACTIVITY_CODE = 1503;
    public static final int JOB_RECOVERY_REPORT_5_ACTIVITY_CODE = 1504;
    public static final int JOB_RECOVERY_REPORT_6_ACTIVITY_CODE = 1505;
    public static final int JOB_RECOVERY_REPORT_7_ACTIVITY_CODE = 1506;
    public static final int JOB_DELIVERY_REPORT_1_ACTIVITY_CODE = 1600;
    public static final int JOB_DELIVERY_REPORT_2_ACTIVITY_CODE = 1601;
    public static final int JOB_DELIVERY_REPORT_3_ACTIVITY_CODE = 1602;
    public static final int JOB_DELIVERY_REPORT_4_ACTIVITY_CODE = 1603;
    public static final int JOB_DELIVERY_REPORT_5_ACTIVITY_CODE = 1604;
    public static final int JOB_DELIVERY_REPORT_6_ACTIVITY_CODE = 1605;
    /**
     * This value falls between delivery steps 6 and 7, so step 7 uses 1607; a new delivery step
     * must not reuse 1606.
     */
    public static final int REQUEST_CODE_VEHICLEINSPECTION = 1606;
    public static final int JOB_DELIVERY_REPORT_7_ACTIVITY_CODE = 1607;
    /**
     * Action string; any sender and filter must match it character for character.
     */
    public static final String SOFTWARE_UPDATE_NOTIFICATION_TRIGGERED = "com.zalrorix.rms.SOFTWARE_UPDATE_NOTIFICATION_TRIGGERED";

    /**
     * Custom result codes. Activity.RESULT_OK is -1, RESULT_CANCELED is 0 and RESULT_FIRST_USER is
     * 1, so 9 to 11 do not collide with them.
     */
    public static final int RESULT_BACK = 9;
    public static final int RESULT_DELIVERY_REPORT_SAME_CONDITION = 10;
    public static final int RESULT_DELIVERY_REPORT_NOT_SAME_CONDITION = 11;
    public static final int REQUEST_CODE_ADD_PART = 1707;
    /**
     * Intent extra key; receiving screens read it to open a record without editing.
     */
    public static final String READ_ONLY_FLAG = "READ_ONLY_FLAG";
    public static final int REQUEST_CODE_FORCE_DAILY_CHECK = 1808;

    /**
     * Static, so every activity in the process sees the same value. Null means "not cached", and
     * getDriverId then reads the persisted id. Assigning it directly skips persistence;
     * setDriverId does both.
     */
    public static Integer DriverId = null;
    /**
     * Same caching rule as DriverId, read through getVehicleId and written through setVehicleId.
     */
    protected static Integer VehicleId = null;


    /**
     * Filled from the singletons in onCreate, so they are null in constructors and field
     * initialisers of subclasses.
     */
    protected ConfigManager configManager;
    protected MessageManager messageManager;
    protected JobsManager jobsManager;
    protected WaiverManager jobWaiversManager;
    protected TextMessagesManager textMessagesManager;
    protected ParamsManager paramsManager;

    protected RecoveryConditionReportManager recoveryConditionReportManager;

    /**
     * Each activity instance takes its own lock in onCreate and gives it back in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Fixed at false here; subclasses may override it.
     */
    public boolean isDeveloperModeOn() {
        return false;
    }

    private Integer title;
    private String titleStr;
    private boolean showPreviousButton;
    private boolean showNextButton;
    private boolean showMenuOptionButton;

    /**
     * Android builds activities through a no-argument constructor, so subclasses pass fixed values
     * here. titleStr starts empty, so onResume uses the title resource until SetHeaderTitle
     * supplies a string.
     */
    public BaseActivity(Integer title, boolean showPreviousButton, boolean showNextButton, boolean showMenuOptionButton) {
        this.title = title;
        this.titleStr = "";
        this.showPreviousButton = showPreviousButton;
        this.showNextButton = showNextButton;
        this.showMenuOptionButton = showMenuOptionButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass must run first; the receivers and the wake lock below need a fully
        // created context.
        super.onCreate(savedInstanceState);

        //Install the app-wide exception handler from the splash screen
        if (getClass().getSimpleName() != null && getClass().getSimpleName().equals(SplashScreenActivity.class.getSimpleName()))
            Thread.setDefaultUncaughtExceptionHandler(new ApexRMSExceptionHandler(this));

        // Cached once per instance; the receivers and hooks use these fields instead of calling
        // getInstance again.
        configManager = ConfigManager.getInstance();
        messageManager = MessageManager.getInstance();
        jobsManager = JobsManager.getInstance();
        jobWaiversManager = WaiverManager.getInstance();
        textMessagesManager = TextMessagesManager.getInstance();
        paramsManager = ParamsManager.getInstance();
        recoveryConditionReportManager = RecoveryConditionReportManager.getInstance();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the tag comes
        // from a string resource.
        wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), PdaApp.context.getString(R.string.main_rms_lock));
        // Acquired without a timeout, so the lock stays held until onDestroy releases it.
        wakeLock.acquire();

        // The time and location broadcasts come from the system, so they go through
        // registerReceiver directly. App-defined actions use registerAppReceiver instead.
        timeChangedReceiver = new TimeChangedReceiver();
        IntentFilter filterTimeChanged = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeChangedReceiver, filterTimeChanged);

        locationProviderChangedReceiver = new ProviderChangeReceiver();
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locationProviderChangedReceiver, filter);

        // Custom actions that the app sends to itself. The filter strings here must match the
        // senders exactly, or the hooks never fire.
        newJobReceiver = new NewJobReceiver();
        IntentFilter filter2 = new IntentFilter("com.zalrorix.rms.ACTION_NEW_JOB");
        registerAppReceiver(newJobReceiver, filter2);
        cancelJobReceiver = new CancelledJobReceiver();
        IntentFilter filter3 = new IntentFilter("com.zalrorix.rms.ACTION_CANCELLED_JOB");
        registerAppReceiver(cancelJobReceiver, filter3);
        configReceiver = new ConfigUpdateReceiver();
        IntentFilter filterConfig = new IntentFilter("com.zalrorix.rms.ACTION_PARAMS_UPDATE");
        registerAppReceiver(configReceiver, filterConfig);

        extraParamUpdateReceiver = new ExtraParamUpdateReceiver();
        IntentFilter filterExtraParam = new IntentFilter("com.zalrorix.rms.ACTION_EXTRA_PARAMS_UPDATE");
        registerAppReceiver(extraParamUpdateReceiver, filterExtraParam);

        validateSuccessReceiver = new BaseActivity.ValidateSuccessReceiver();
        IntentFilter filterValidateSuccess = new IntentFilter("com.zalrorix.rms.ACTION_VALIDATE_SUCCESS");
        registerAppReceiver(validateSuccessReceiver, filterValidateSuccess);

        validateFailReceiver = new BaseActivity.ValidateFailReceiver();
        IntentFilter filterValidateFail = new IntentFilter("com.zalrorix.rms.ACTION_VALIDATE_FAIL");
        registerAppReceiver(validateFailReceiver, filterValidateFail);

        validateFailSoftUpdateReqReceiver = new BaseActivity.ValidateFailSoftUpdateReqReceiver();
        IntentFilter filterValidateFailSoftUpdateReq = new IntentFilter("com.zalrorix.rms.ACTION_VALIDATE_FAIL_UPD_REQUIRE");
        registerAppReceiver(validateFailSoftUpdateReqReceiver, filterValidateFailSoftUpdateReq);

        loginSuccessReceiver = new BaseActivity.LoginSuccessReceiver();
        IntentFilter filterloginSuccess = new IntentFilter("com.zalrorix.rms.ACTION_LOGIN_SUCCESS");
        registerAppReceiver(loginSuccessReceiver, filterloginSuccess);

        loginFailReceiver = new BaseActivity.LoginFailReceiver();
        IntentFilter filterLoginFail = new IntentFilter("com.zalrorix.rms.ACTION_LOGIN_FAIL");
        registerAppReceiver(loginFailReceiver, filterLoginFail);

        loginFailSoftUpdateReqReceiver = new BaseActivity.LoginFailSoftUpdateReqReceiver();
        IntentFilter filterLoginFailSoftUpdateReq = new IntentFilter("com.zalrorix.rms.ACTION_LOGIN_FAIL_UPD_REQUIRE");
        registerAppReceiver(loginFailSoftUpdateReqReceiver, filterLoginFailSoftUpdateReq);

        softUpdateDownloadSuccessReceiver = new BaseActivity.SoftUpdateDownloadSuccessReceiver();
        IntentFilter softUpdateDownloadSuccessFilter = new IntentFilter("com.zalrorix.rms.ACTION_SOFT_DOWNLOAD_SUCCESS");
        registerAppReceiver(softUpdateDownloadSuccessReceiver, softUpdateDownloadSuccessFilter);

        softUpdateDownloadFailReceiver = new BaseActivity.SoftUpdateDownloadFailReceiver();
        IntentFilter softUpdateDownloadFailFilter = new IntentFilter("com.zalrorix.rms.ACTION_SOFT_DOWNLOAD_FAIL");
        registerAppReceiver(softUpdateDownloadFailReceiver, softUpdateDownloadFailFilter);

        // Runs last, after all receivers are in place.
        setScreenOrientation();
    }

    /**
     * RECEIVER_NOT_EXPORTED means other apps cannot deliver these actions; only broadcasts from
     * this app reach the hooks.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void setScreenOrientation() {
        // getSimpleName returns an empty string for anonymous classes, so those never count as the
        // splash screen.
        String mClassName = getClass().getSimpleName();
        // The && binds before the ||, so this reads as (splash screen) or (orientation setting is
        // BOTH). Any other activity with a setting other than BOTH requests no orientation here;
        // only the splash screen applies UNSPECIFIED, PORTRAIT or the default.
        if (mClassName != null && mClassName.equals(SplashScreenActivity.class.getSimpleName()) || PdaApp.SUPPORTED_SCREEN_ORIENTATION == PdaApp.SCREEN_ORIENTATION_BOTH)
            switch (PdaApp.SUPPORTED_SCREEN_ORIENTATION) {
                // With UNSPECIFIED, portrait is forced only when the app reports it does not support
                // any orientation; otherwise no orientation is requested.
                case PdaApp.SCREEN_ORIENTATION_UNSPECIFIED:
                    if (!PdaApp.doesSupportsAnyScreenOrientation())
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case PdaApp.SCREEN_ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                // UNSPECIFIED lets the system choose, so the screen follows the device rotation.
                case PdaApp.SCREEN_ORIENTATION_BOTH:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                // Any orientation value not listed above falls back to portrait.
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
    }

    /**
     * The string is stored even when the header view is missing, so onResume re-applies it later.
     * A null argument is stored too; TextUtils.isEmpty(null) is true, so onResume then falls back
     * to the title resource.
     */
    protected void SetHeaderTitle(String _title) {
        titleStr = _title;
        TextView title = (TextView) findViewById(R.id.header_title);
        if (title != null && _title != null)
            title.setText(titleStr);
    }

    /**
     * The static cache wins. Otherwise the persisted id is returned without filling the cache, so
     * each call reads ConfigManager again until setDriverId runs.
     */
    public Integer getDriverId() {
        if (DriverId != null) return DriverId;
        return configManager.getLoggedInDriverId(PdaApp.context);
    }

    public void openCameraPreview(Context context, File folderName, String imageFileDescription, Uri saveImageFileUri) {
        try {
            // Returns without launching anything, and without a result callback, when the file
            // name is empty or no folder is given.
            if (TextUtils.isEmpty(imageFileDescription) || folderName == null)
                return;

            if (!folderName.exists()) {
                // A new folder gets a .nomedia file so Android's media scanner leaves the job
                // photos out of galleries. If creating the marker fails, the camera still opens.
                folderName.mkdirs();

                //If folder does not exist, create .nomedia
                File nmf = new File(folderName, ".nomedia");
                try {
                    nmf.createNewFile();
                } catch (IOException e1) {

                }
            }

            // imageFileDescription is used as the file name inside the folder.
            File saveImageFile = new File(folderName, imageFileDescription);
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws. That exception is caught below and logged.
            Uri uriSavedImage = FileProvider.getUriForFile(context, "com.zalrorix.rms.fileProvider",
                    saveImageFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // With EXTRA_OUTPUT the camera writes the full image to this URI instead of
                // returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                // The picture result comes back to onActivityResult with REQUEST_IMAGE_CAPTURE, so
                // subclasses must match on that value.
                startActivityForResult(takePictureIntent, PdaApp.REQUEST_IMAGE_CAPTURE);
            }
        } catch (Exception ex) {
            // All failures end here. The caller gets no result and no message beyond the log
            // entry.
            PdaApp.logToLogFile("Exception openCameraPreview() - " + Log.getStackTraceString(ex));
        }
    }


    protected void OpenDialogForNotificationSettings() {
        NotificationSettingsDialog notificationDialog = new NotificationSettingsDialog(this);
        notificationDialog.show();
    }

    /**
     * Sets both the process-wide cache and the persisted value, so later activities and a
     * restarted process agree. Passing null is forwarded to ConfigManager as well.
     */
    protected void setDriverId(Integer value) {
        BaseActivity.DriverId = value;
        configManager.setLoggedInDriverId(PdaApp.context, DriverId);
    }

    /**
     * Same lookup order as getDriverId: the static cache first, then the stored vehicle id.
     */
    protected Integer getVehicleId() {
        if (VehicleId != null) return VehicleId;
        return configManager.getLoggedInVehicleId(PdaApp.context);

    }

    protected void setVehicleId(Integer value) {
        BaseActivity.VehicleId = value;
        configManager.setLoggedInVehicleId(PdaApp.context, VehicleId);
    }

    /**
     * Gives "v" plus the version, for example "v2.3", or an empty string if reading the version
     * throws. onResume checks the length to decide whether to add the bracketed suffix.
     */
    protected String getVersionName() {
        try {
            return "v" + PdaApp.getApplicationVersion();
        } catch (Exception ex) {

        }
        return "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds on every start. BIND_AUTO_CREATE starts the service if it is not running, and the
        // connection sets messageManagerService once the service is bound.
        if (mConnection != null) {
            // bind to Service
            Intent intent = new Intent(this, MessageManagerService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only called when the manifest declares that the activity handles configuration changes
        // itself; otherwise the activity is recreated.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A string set through SetHeaderTitle takes precedence over the resource id. Only the main
        // menu and sign-in titles get the version; for title text T and version 2.3 the header
        // reads "T [v2.3]".
        if (!TextUtils.isEmpty(titleStr)) {
            SetHeaderTitle(titleStr);
        } else if (title != null) {
            if (title == R.string.main_menu_title || title == R.string.sign_in_title)
                SetHeaderTitle(getString(title) + (getVersionName().length() > 0 ? " [" + getVersionName() + "]" : ""));
            else
                SetHeaderTitle(getString(title));
        }
        // Footer views are optional; a layout without them skips that part. Visibility comes from
        // the constructor flags, and the clicks go to the abstract hooks.
        previous = (ImageView) findViewById(R.id.footer_previous);
        if (previous != null) {
            previous.setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPreviousButtonClicked();
                }
            });
        }
        next = (ImageView) findViewById(R.id.footer_next);
        if (next != null) {
            next.setVisibility(showNextButton ? View.VISIBLE : View.GONE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNextButtonClicked();
                }
            });
        }

        menuOption = (ImageView) findViewById(R.id.footer_menu_option);
        if (menuOption != null)
            menuOption.setVisibility(showMenuOptionButton ? View.VISIBLE : View.GONE);

        // Refreshed on every resume, so a driver or vehicle change made on another screen appears
        // when the user comes back.
        ShowDriverAndVehicleInFooter();

        ImageView developerIcon = (ImageView) findViewById(R.id.footer_developer_icon);
    }

    /**
     * The label is cleared first, so it stays blank unless both ids resolve. The format is "name
     * (registration)"; if the driver is found as "A" but the vehicle is not, it reads "A (N/A)".
     */
    public void ShowDriverAndVehicleInFooter() {
        TextView loggedOn_user = (TextView) findViewById(R.id.footer_logged_on_user);
        if (loggedOn_user != null) {

            String user = "";
            loggedOn_user.setText(user);

            if (getDriverId() != null && getVehicleId() != null) {
                StringBuilder sb = new StringBuilder();
                DriverEntity d = DriverManager.getInstance().getDriverById(getDriverId());
                sb.append((d != null) ? d.getName() : "N/A");
                sb.append(" (");
                VehicleEntity v = VehicleManager.getInstance().getVehicleById(getVehicleId());
                sb.append((v != null) ? v.getReg() : "N/A");
                sb.append(")");
                user = sb.toString();
                loggedOn_user.setText(user);
            }
        }
    }

    @Override
    public void openOptionsMenu() {
        // The size bits are compared under SIZE_MASK. XLARGE (4) is greater than LARGE (3), so
        // only extra-large screens take the first branch.
        Configuration config = getResources().getConfiguration();

        // If the configuration is wider than a 7" tablet,
        // force it to 7" tablet size.
        if ((config.screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >
                Configuration.SCREENLAYOUT_SIZE_LARGE) {

            int originalScreenLayout = config.screenLayout;
            // This replaces the whole screenLayout field, not only its size bits, on the live
            // Configuration object. The original value must be restored right after the call, as
            // the next lines do.
            config.screenLayout =
                    Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;

        } else {
            // If the configuration is the same size as a
            // 7" tablet or smaller, allow as normal.
            super.openOptionsMenu();
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // When auto refresh is off, even the superclass call is skipped. When it is on,
        // invalidateOptionsMenu makes the menu get prepared again before it next opens.
        if (configManager.hasAutoRefreshMenuEnabled()) {
            super.onOptionsMenuClosed(menu);
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        // Every receiver registered in onCreate is unregistered here. The null checks cover fields
        // that were never assigned.
        super.onDestroy();
        if (newJobReceiver != null)
            unregisterReceiver(newJobReceiver);
        if (timeChangedReceiver != null)
            unregisterReceiver(timeChangedReceiver);
        if (locationProviderChangedReceiver != null)
            unregisterReceiver(locationProviderChangedReceiver);
        if (cancelJobReceiver != null)
            unregisterReceiver(cancelJobReceiver);
        if (configReceiver != null)
            unregisterReceiver(configReceiver);
        if (extraParamUpdateReceiver != null)
            unregisterReceiver(extraParamUpdateReceiver);
        if (validateSuccessReceiver != null)
            unregisterReceiver(validateSuccessReceiver);
        if (validateFailReceiver != null)
            unregisterReceiver(validateFailReceiver);
        if (validateFailSoftUpdateReqReceiver != null)
            unregisterReceiver(validateFailSoftUpdateReqReceiver);
        if (softUpdateDownloadSuccessReceiver != null)
            unregisterReceiver(softUpdateDownloadSuccessReceiver);
        if (softUpdateDownloadFailReceiver != null)
            unregisterReceiver(softUpdateDownloadFailReceiver);
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
        if (loginFailReceiver != null)
            unregisterReceiver(loginFailReceiver);
        if (loginFailSoftUpdateReqReceiver != null)
            unregisterReceiver(loginFailSoftUpdateReqReceiver);

        // Releasing a lock that is not held throws, hence the isHeld check.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // unbindService throws if the connection is not bound, for example when the service never
        // connected. The exception is swallowed so destruction can finish.
        try {
            if (mConnection != null) {
                unbindService(mConnection);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Assigned in onCreate and kept so onDestroy can unregister the same instances.
     */
    protected BroadcastReceiver timeChangedReceiver;
    protected BroadcastReceiver locationProviderChangedReceiver;
    protected BroadcastReceiver newJobReceiver;
    protected BroadcastReceiver cancelJobReceiver;
    protected BroadcastReceiver configReceiver;
    protected BroadcastReceiver extraParamUpdateReceiver;
    protected BroadcastReceiver validateSuccessReceiver;
    protected BroadcastReceiver validateFailReceiver;
    protected BroadcastReceiver validateFailSoftUpdateReqReceiver;
    protected BroadcastReceiver loginSuccessReceiver;
    protected BroadcastReceiver loginFailReceiver;
    protected BroadcastReceiver loginFailSoftUpdateReqReceiver;

    protected BroadcastReceiver softUpdateDownloadSuccessReceiver;
    protected BroadcastReceiver softUpdateDownloadFailReceiver;

    /**
     * Static flags shared by every activity in the process.
     */
    public static boolean ApilevelExpired = false;
    public static boolean ApilevelExpiresIn2Months = false;
    public static Date ApilevelExpiryDate = null;

    /**
     * Empty hooks such as this one are meant to be overridden. They run on the main thread,
     * because receivers registered without a handler deliver there.
     */
    protected void onConfigUpdated() {

    }

    protected void onExtraParamUpdated() {
        // If the service is not bound yet, one retry runs 5 seconds later. If the service is still
        // null then, the flag is not set and nothing else retries.
        if (messageManagerService != null)
            messageManagerService.setExtraParamReceived(true);
        else {
            PdaApp.logToLogFile("onExtraParamUpdated() - messageManagerService is null");
            //Retry once the service may have been bound
            Handler _setFlagHandler = new Handler();
            _setFlagHandler.postDelayed(new Runnable() {
                public void run() {
                    if (messageManagerService != null)
                        messageManagerService.setExtraParamReceived(true);
                }
            }, 5000);
        }
    }

    protected void onValidateSuccess() {

    }

    protected void onValidateFail() {

    }

    protected void onValidateFailSoftUpdateReq() {

    }

    protected void onLoginSuccess() {

    }

    protected void onLoginFail() {

    }

    protected void onLoginFailSoftUpdateReq() {

    }

    protected void onSoftUpdateDownloadSuccess(String currentVersion, String newVersion, String newVersionNotes) {
        Intent intent = new Intent(BaseActivity.this, SoftwareUpdatePrompt.class);
        // CLEAR_TOP with SINGLE_TOP reuses a prompt that is already in the task: the screens above
        // it close and it receives the new extras through onNewIntent instead of opening a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.zalrorix.rms.ACTION_CURR_VERSION", currentVersion);
        intent.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION", newVersion);
        intent.putExtra("com.zalrorix.rms.ACTION_NEW_VERSION_NOTES", newVersionNotes);
        startActivity(intent);
    }

    protected void onSoftUpdateDownloadFail() {

    }

    protected void onSystemClockChanged() {
        // Timers are reset only when the service is bound; a clock change that arrives before
        // binding is dropped.
        if (messageManagerService != null)
            messageManagerService.resetTimers();
    }

    /**
     * Receivers live from onCreate to onDestroy, so every activity still on the back stack
     * receives the broadcast. The flags collapse the resulting launches onto a single
     * NewJobActivity.
     */
    protected void onNewJobReceived(int jobSendId, String queueMessageId) {
        Intent intent = new Intent(BaseActivity.this, NewJobActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID", jobSendId);
        intent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMessageId);
        startActivity(intent);
    }

    protected void onCancelledJobReceived(int jobId, String queueMessageId) {
        // No launch flags, so each accepted cancellation starts a new CancelledJobActivity.
        Intent intent = new Intent(BaseActivity.this, CancelledJobActivity.class);
        intent.putExtra("com.zalrorix.rms.ACTION_CANCELLED_JOB_ID", jobId);
        intent.putExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID", queueMessageId);
        startActivity(intent);
    }

    /**
     * Called from the footer buttons that onResume wires up, only when those views exist in the
     * layout.
     */
    protected abstract void onPreviousButtonClicked();

    protected abstract void onNextButtonClicked();

    private ImageView previous;
    private ImageView next;
    private ImageView menuOption;

    public class TimeChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Anonymous subclasses have an empty simple name and ignore the broadcast.
            if (TextUtils.isEmpty(BaseActivity.this.getClass().getSimpleName()))
                return;

            // Sign-in and splash screens skip clock handling; every other screen forwards it to
            // the hook.
            if (Arrays.asList(ignoreBroadcastOnClasses).contains(BaseActivity.this.getClass().getSimpleName())) return;

            onSystemClockChanged();
        }
    }

    private class ProviderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            if (TextUtils.isEmpty(BaseActivity.this.getClass().getSimpleName()))
                return;

            // Uses the same two exclusions as TimeChangedReceiver.
            if (Arrays.asList(ignoreBroadcastOnClasses).contains(BaseActivity.this.getClass().getSimpleName())) return;

            PdaApp.logToLogFile("Device settings: Location Service provider changed");
            if (ConfigManager.getInstance().isGpsEnabled(PdaApp.context)) {
                // Debounce: each broadcast cancels the pending restart and schedules a new one 3
                // seconds later. Three broadcasts within one second therefore cause one restart, 3
                // seconds after the last of them.
                mProviderChangeHandler.removeCallbacks(mProviderChangeRunnable);
                mProviderChangeHandler.postDelayed(mProviderChangeRunnable, 3 * 1000);
            }
        }
    }

    private class NewJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            // A missing extra yields -1 and is ignored. A send id with no local job is dropped
            // silently, so the job must be stored before the broadcast is sent.
            int jobSendId = intent.getIntExtra("com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID", -1);
            String messageQueueId = intent.getStringExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID");
            if (jobSendId > -1) {
                if (jobsManager.getJobByJobSendId(jobSendId) != null)
                    onNewJobReceived(jobSendId, messageQueueId);
            }
        }
    }

    private class CancelledJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            // The id from the extra goes to getJobByJobSendId, and the activity starts only when
            // that returns a job. -1 means the extra was missing.
            int jobId = intent.getIntExtra("com.zalrorix.rms.ACTION_CANCELLED_JOB_ID", -1);
            String messageQueueId = intent.getStringExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID");
            if (jobId > -1) {
                if (jobsManager.getJobByJobSendId(jobId) != null)
                    onCancelledJobReceived(jobId, messageQueueId);
            }
        }
    }

    /**
     * This receiver and the ones below it until SoftUpdateDownloadSuccessReceiver read no extras
     * and only call their hook.
     */
    private class ConfigUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConfigUpdated();
        }
    }

    private class ExtraParamUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onExtraParamUpdated();
        }
    }

    private class ValidateSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onValidateSuccess();
        }
    }

    private class ValidateFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onValidateFail();
        }
    }

    private class ValidateFailSoftUpdateReqReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onValidateFailSoftUpdateReq();
        }
    }


    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginSuccess();
        }
    }

    private class LoginFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginFail();
        }
    }


    private class LoginFailSoftUpdateReqReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginFailSoftUpdateReq();
        }
    }

    private class SoftUpdateDownloadSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            // Missing extras arrive as null and are passed on unchanged to the hook and then to
            // the prompt's intent.
            String currVersion = intent.getStringExtra("com.zalrorix.rms.ACTION_CURR_VERSION");
            String newVersion = intent.getStringExtra("com.zalrorix.rms.ACTION_NEW_VERSION");
            String newVersionNotes = intent.getStringExtra("com.zalrorix.rms.ACTION_NEW_VERSION_NOTES");
            onSoftUpdateDownloadSuccess(currVersion, newVersion, newVersionNotes);
        }
    }

    private class SoftUpdateDownloadFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSoftUpdateDownloadFail();
        }
    }

    public void showMessageDialog(String title, String msg) {
        // The dialog is tied to this activity's window.
        DisplayMessageDialog displayMsgDialog = new DisplayMessageDialog(this, title, msg);
        displayMsgDialog.show();
    }

    public void showToast(String message) {
        // Skipped while the activity is finishing, so late callbacks do not toast over the next
        // screen.
        if (!isFinishing()) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * With a null view, the decor view's window token is used, which hides the keyboard for the
     * whole window.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (view != null)
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        else {
            View tempView = getWindow().getDecorView();
            imm.hideSoftInputFromWindow(tempView.getApplicationWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(EditText editText) {
        final EditText txt = editText;
        // The 200 ms delayed post on the field lets it finish focusing before showSoftInput runs;
        // an immediate call can be ignored.
        editText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(txt, 0);
            }
        }, 200);
    }

    /**
     * The cast only works because MessageManagerService returns its own binder class in the same
     * process. onServiceDisconnected runs when the service's process dies, and clearing the field
     * makes the null checks in the hooks skip their work.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // We've bound to MessageManagerService, cast the IBinder and get MessageManagerService instance
            MessageManagerService.MessageManagerBinder binder = (MessageManagerService.MessageManagerBinder) service;
            messageManagerService = binder.getService();
            // Called after the field is set, so overrides can use messageManagerService straight
            // away.
            onMessageServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            messageManagerService = null;
        }
    };

    /**
     * Null before the service connects and after it disconnects; each use in this class checks for
     * null first.
     */
    protected MessageManagerService messageManagerService;

    protected void onMessageServiceConnected() {
    }

    public ProgressDialog showProgressDialog(Context context) {
        // The layout is set after show() because the dialog installs its own content when first
        // shown, which would replace a layout set earlier. The caller owns the returned dialog and
        // must dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return progressDialog;
    }


    public void openNotificationSettings() {
        // Link to the notification settings for the application
        Intent settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // EXTRA_APP_PACKAGE tells Settings which app's notification page to open.
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

        startActivity(settingsIntent);
    }

    public boolean isChannelBlocked(String channelId) {
        // A channel that does not exist comes back as null and counts as not blocked; only
        // importance NONE returns true.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);

        // This will check if the channel is blocked.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return true;
        }
        return false;
    }

    public void openChannelSettings(String channelId) {
        Intent channelIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        // Both extras are needed to open a single channel's page; channelId must match a channel
        // the app has created.
        channelIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        channelIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);

        startActivity(channelIntent);
    }
}

/*
 * Acts as the process-wide hub for the app. onCreate stores the instance and application context
 * in statics, then hands one lazily obtained ORMLite database helper to each entity manager
 * singleton and removes an old notification channel. Other code calls the static helpers, which
 * all rely on that stored context. These helpers create media folders under the external storage
 * root, purge old records and files, track the current job in memory and in config, and append
 * timestamped lines to a daily log file. They also create or read a device-id file whose content
 * passes through SecurityUtils, and convert screen pixels to dp to decide which orientations are
 * supported.
 */
package com.zalrorix.rms;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.zalrorix.rms.entities.CustomerWaiverReportEntity;
import com.zalrorix.rms.entities.DeliveryReportEntity;
import com.zalrorix.rms.entities.RoadsideReportEntity;
import com.zalrorix.rms.entityManagers.AmazonS3UploadManager;
import com.zalrorix.rms.entityManagers.DriverActivityManager;
import com.zalrorix.rms.entityManagers.DriverActivityTypeManager;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.rms.entityManagers.FormTemplateManager;
import com.zalrorix.rms.entityManagers.GpsLocationEntityManager;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.entityManagers.JobPartsManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.entityManagers.RecoveryConditionReportManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionItemManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateItemsManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.utils.DisplayUtils;
import com.zalrorix.rms.utils.FileUtils;
import com.zalrorix.rms.utils.SecurityUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Every member used by other code is static, so the class works as a global registry once Android
 * has created it and run onCreate.
 */
public class PdaApp extends Application {

    /**
     * Mutable slots shared across screens; nothing in this class reads or writes them.
     */
    public static DeliveryReportEntity CURRENT_DELIVERY_REPORT;
    public static RoadsideReportEntity CURRENT_ROADSIDE_REPORT;
    public static CustomerWaiverReportEntity CURRENT_WAIVER_REPORT;
    public static RecoveryReportEntity CURRENT_RECOVERY_REPORT;

    /**
     * Read and written only through getCurrentJob and setCurrentJob, which keep it in step with
     * the last job id stored in config.
     */
    private static JobEntity CURRENT_JOB;

    /**
     * Set in onCreate and null before that, so any static helper that uses it throws
     * NullPointerException if called earlier.
     */
    public static Context context;
    public static final String TAG_INTENT_APP_CRASH = "com.zalrorix.rms.crash";
    public static final int REQUEST_IMAGE_CAPTURE = 189745;
    public static final int REQUEST_VIDEO_CAPTURE = 189746;

    /**
     * A threshold in megabytes, while getAvailableSpaceInKB returns kilobytes, so a comparison
     * needs converting: 10 MB is 10240 KB.
     */
    public static final int MIN_MB_REQUIRE_TO_TAKE_PHOTO = 10;

    public static final String STORAGE_INSPECTIONIMAGES_FOLDER_NAME = "Inspections";
    public static final String STORAGE_INVENTORY_IMAGES_FOLDER_NAME = "Inventories";
    public static final String STORAGE_FORM_IMAGES_FOLDER_NAME = "Forms";
    public static final String STORAGE_FUEL_ENTRY_IMAGE_FOLDER_NAME = "FuelEntry";
    public static final String STORAGE_VIDEO_FOLDER_NAME = "Video";
    public static final String STORAGE_DEVICE_ID_FOLDER_NAME = ".DeviceId";
    public static final String APEX_DEVICE_ID_FILE_NAME = "apexid.apexid";
    public static final String APEX_DEVICE_ID_FILE_NAME_ENCY = "device.id";
    public static final String APEX_DEVICE_ID_FILE_EXTENSION = ".apexid";

    /**
     * Evaluated once when the class loads; every other storage folder, the daily log files and the
     * device-id folder sit beneath it.
     */
    public static final File STORAGE_ROOT_FOLDER = new File(Environment.getExternalStorageDirectory(), "ApexRMS");
    public static final File STORAGE_INSPECTION_IMAGES_FOLDER = new File(STORAGE_ROOT_FOLDER, STORAGE_INSPECTIONIMAGES_FOLDER_NAME);
    public static final File STORAGE_INVENTORY_IMAGES_FOLDER = new File(STORAGE_ROOT_FOLDER, STORAGE_INVENTORY_IMAGES_FOLDER_NAME);
    public static final File STORAGE_FORM_IMAGES_FOLDER = new File(STORAGE_ROOT_FOLDER, STORAGE_FORM_IMAGES_FOLDER_NAME);
    public static final File STORAGE_REPORTS_VIDEO_FOLDER = new File(STORAGE_ROOT_FOLDER, STORAGE_VIDEO_FOLDER_NAME);
    public static final File STORAGE_FUEL_ENTRY_IMAGE_FOLDER = new File(STORAGE_ROOT_FOLDER, STORAGE_FUEL_ENTRY_IMAGE_FOLDER_NAME);
    public static final File APK_FILE = new File(STORAGE_ROOT_FOLDER, "ApexRMS.apk");
    public static int FUEL_ENTRY_COUNT = 0;

    public static final File STORAGE_DEVICE_ID_FOLDER = new File(STORAGE_ROOT_FOLDER, STORAGE_DEVICE_ID_FOLDER_NAME);

    public static final int DEFAULT_INVENTORY_CHECK_DUE_DAYS = 1;
    public static final int TOTAL_ANS_OUTCOME_CODES = 39;
    public static final int TOTAL_ANS_FAULT_CODE_CATEGORY = 21;

    /**
     * Cache filled by getDeviceId_2; once it holds a non-null value it is returned without
     * consulting config or the file again.
     */
    private static String deviceId = null;

    public static final int DAMAGE_IMAGE_WIDTH = 240;
    public static final int DAMAGE_IMAGE_HEIGHT = 133;

    /**
     * App-specific codes, not Android's orientation constants; doesSupportsAnyScreenOrientation
     * picks between BOTH and PORTRAIT, and UNSPECIFIED remains until it is called.
     */
    public static final int SCREEN_ORIENTATION_UNSPECIFIED = 5001;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 5002;
    public static final int SCREEN_ORIENTATION_BOTH = 5003;

    private static DatabaseHelper dbHelper = null;

    public static int SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Fetches the system audio service on first call and reuses it afterwards; needs context to be
     * set.
     */
    public static AudioManager getAudioManager() {
        if (audioMgr == null)
            audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioMgr;
    }

    private static AudioManager audioMgr = null;

    /**
     * Loaded from config by initialise.
     */
    public static int RMS_VOLUME = 0;
    public static int PDA_VOLUME = -1;

    /**
     * The first call obtains the helper from OpenHelperManager and later calls return the cached
     * one, so every manager wired in onCreate shares one instance.
     */
    public static DatabaseHelper getDatabaseHelper() {
        if (dbHelper == null)
            dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return dbHelper;
    }

    private static RuntimePermissionHelper runtimePermissionsHelper;

    /**
     * Created on first use and reused, so every caller shares one helper.
     */
    public static RuntimePermissionHelper getRuntimePermissionsHelper(){
        if(runtimePermissionsHelper == null){
            runtimePermissionsHelper = new RuntimePermissionHelper();
        }
        return runtimePermissionsHelper;
    }

    public PdaApp() {

    }

    public static PdaApp getInstance(){
        return instance;
    }

    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    public static PdaApp instance;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Instance and context must be assigned first, because getApplicationVersion and
        // getDatabaseHelper both read context.
        PdaApp.instance = this;
        PdaApp.context = getApplicationContext();
        logToLogFile("App Launched: ApexRMS [" + getApplicationVersion() + "]");

        try {

            // This first call creates the helper; the calls that follow get the cached one.
            ConfigManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            MessageManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            TextMessagesManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            IncomingMsgQueueManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            JobsManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            ParamsManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            RecoveryConditionReportManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            GpsLocationEntityManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            WaiverManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInspectionTemplateManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInspectionTemplateItemsManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInspectionManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInspectionItemManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInventoryItemManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInventoryCheckManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleInventoryCheckItemManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            VehicleManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            DriverManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            DriverActivityManager.getInstance().setDatabaseHelper(getDatabaseHelper());
            DriverActivityTypeManager.getInstance().setDatabaseHelper(getDatabaseHelper());

            // These lines pass the field directly, which works only because the calls above have
            // already filled it.
            FormTemplateManager.getInstance().setDatabaseHelper(dbHelper);
            FormTemplateFieldsManager.getInstance().setDatabaseHelper(dbHelper);
            FormTemplateCompletedManager.getInstance().setDatabaseHelper(dbHelper);
            FormTemplateFieldsCompletedManager.getInstance().setDatabaseHelper(dbHelper);
            JobPartsManager.getInstance().setDatabaseHelper(dbHelper);
            AmazonS3UploadManager.getInstance().setDatabaseHelper(dbHelper);

            // Any exception in the wiring or the channel lookup is logged and swallowed, so
            // managers later in the list may be left without a helper.
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // getNotificationChannel returns null when no channel has that id, so the delete only
            // runs when the channel is present.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel("ApexRAndRPDA");
            if(mChannel != null) {  //Removes old NotificationChannel
                mNotificationManager.deleteNotificationChannel("ApexRAndRPDA");
            }

        }catch (Exception ex){
            logToLogFile("Exception PdaApp onCreate()():" + ex.getMessage());
        }
    }

    /**
     * Not called from onCreate, so callers must run it after context exists. It creates the root
     * before its sub-folders. The form-image and video folders are not made here; the video folder
     * is created on demand by getJobVideoStorageFolder.
     */
    public static void initialise() {

        RMS_VOLUME = ConfigManager.getInstance().getSoundVolume(context);

        FileUtils.CreateMediaFolder(STORAGE_ROOT_FOLDER);

        FileUtils.CreateMediaFolder(STORAGE_INSPECTION_IMAGES_FOLDER);
        FileUtils.CreateMediaFolder(STORAGE_INVENTORY_IMAGES_FOLDER);
        FileUtils.CreateMediaFolder(STORAGE_FUEL_ENTRY_IMAGE_FOLDER);
    }

    /**
     * daysDel is added to the current date and time, so a negative value gives a past cut-off: -30
     * yields this moment thirty days ago, with the same time of day.
     */
    public static void PurgeVehicleChecks(int daysDel) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysDel);
        Date purgeDate = cal.getTime();

        VehicleInspectionManager.getInstance().PurgeOldInspections(purgeDate);
        VehicleInventoryCheckManager.getInstance().PurgeOldInventoryChecks(purgeDate);
    }

    /**
     * Uses the same day-offset rule as PurgeVehicleChecks: a negative value moves the cut-off into
     * the past.
     */
    public static void PurgeDriverActivities(int daysDel) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysDel);

        Date purgeDate = cal.getTime();

        DriverActivityManager.getInstance().PurgeOldDriverActivities(purgeDate);
    }

    /**
     * Non-media files are purged regardless of age; only the media purge uses the day count.
     */
    public static void DeleteFoldersAndFilesFromSdCard(int DaysBefore) {

        FileUtils.PurgeNonMediaFiles();
        FileUtils.PurgeMediaFiles(DaysBefore);
    }

    /**
     * Creates the video folder on first use, so callers can write into the returned folder
     * directly.
     */
    public static File getJobVideoStorageFolder() {

        File folder = STORAGE_REPORTS_VIDEO_FOLDER;

        if (!folder.exists())
            FileUtils.CreateMediaFolder(folder);

        return folder;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasPhone(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasExternalStorageInstalled() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * When nothing is held in memory, the job is looked up by the id saved in config. The result
     * is not stored back, so each call repeats the lookup until setCurrentJob is used.
     */
    public static JobEntity getCurrentJob(){

        if (CURRENT_JOB != null) {
            return CURRENT_JOB;
        }else {
            return JobsManager.getInstance().getJobByJobSendId(ConfigManager.getInstance().getLastJobId(context));
        }
    }

    /**
     * Memory and config change together, so getCurrentJob returns the same job after the process
     * restarts; passing null clears both.
     */
    public static void setCurrentJob(JobEntity job){

        if (job != null) {
            CURRENT_JOB = job;
            ConfigManager.getInstance().setLastJobId(context, job.getJobSendId());
        }else{
            CURRENT_JOB = null;
            ConfigManager.getInstance().setLastJobId(context, null);
        }
    }

    public static void logAllConfigValues(){

        try {
            String configValues = ConfigManager.getInstance().GetAllConfigValues(context);
            logToLogFile("App Settings: " + configValues);

            // The value reflects the last doesSupportsAnyScreenOrientation call. Only the portrait
            // case adds a log line, with the measured width in dp.
            switch (SUPPORTED_SCREEN_ORIENTATION){
                case  SCREEN_ORIENTATION_BOTH:
                    break;
                case SCREEN_ORIENTATION_UNSPECIFIED:
                    break;
                case SCREEN_ORIENTATION_PORTRAIT:
                    logToLogFile("Screen rotation not supported on this device | calculated DP(" + getDeviceWidthDp() + ")");
                    break;
            }

        }catch(Exception ex){
            logToLogFile("Error on logAllConfigValues(): " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Writes to logcat, then appends to a file per calendar day under the storage root. The
     * yyyyMMdd pattern gives eight digits followed by _log.txt. Each call opens, writes and closes
     * the file, and I/O errors are ignored, so logging never throws when storage is unavailable.
     */
    public static void logToLogFile(String log) {

        Log.d("ApexRMS", log);

        try {

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String str = df.format(new Date());

            File f = new File(STORAGE_ROOT_FOLDER, str + "_log.txt");
            FileWriter fw = new FileWriter(f, true);
            try {
                fw.append(DisplayUtils.formatDateAsDDMMYYHHMMSS(new Date()) + " | " + log + "\r\n");
                fw.flush();
            } finally {
                fw.close();
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Returns at once when ConfigManager has no key. The id is chosen in this order: the name of a
     * legacy .apexid file, then the plain-text content of apexid.apexid, then the id in config,
     * then a new random UUID. Legacy files are deleted after reading, and the chosen id is written
     * to device.id through writeFile.
     */
    public static void createDeviceIdFile() {
        String enKy  = ConfigManager.getInstance().getEnKy();

        if (TextUtils.isEmpty(enKy))
        {
            return;
        }

        File newFile;
        String mDeviceId = null;

        try{

            File deviceIdfolder;

            deviceIdfolder = STORAGE_DEVICE_ID_FOLDER;

            if(!deviceIdfolder.exists()){
                deviceIdfolder.mkdirs();
            }

            File[] arr = deviceIdfolder.listFiles();

            if (arr!=null) {

                //Check for "*.apexid" files and convert to new implementation
                for (File f: arr) {
                    // Names are compared in lower case. The id is the lowercased name with the
                    // extension removed, so ABC123.apexid gives abc123. If several such files
                    // exist, the last one listed wins.
                    if (!f.getName().toLowerCase().equals(APEX_DEVICE_ID_FILE_NAME) && //dont overwrite if file name is "apexid.apexid"
                            f.getName().toLowerCase().endsWith(APEX_DEVICE_ID_FILE_EXTENSION))
                    {
                        mDeviceId = f.getName().toLowerCase().replace(APEX_DEVICE_ID_FILE_EXTENSION, "");
                        f.delete();
                    }
                }

                // This loop runs after the first, so the content of apexid.apexid overrides an id
                // taken from a file name. The content is read without decryption, and
                // getDeviceIdFromFile also copies it into config when config has no id.
                for (File f: arr) {
                    if (f.getName().toLowerCase().equals(APEX_DEVICE_ID_FILE_NAME)) //Restore DeviceId
                    {
                        mDeviceId = getDeviceIdFromFile(f, false);
                        f.delete();
                    }
                }
            }
        } catch (Exception ex){
            logToLogFile("getDeviceIdFromFile(): " + Log.getStackTraceString(ex));
        }

        // Each fallback runs only when every earlier source gave null or an empty string.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = ConfigManager.getInstance().getDeviceId(context);
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = UUID.randomUUID().toString();
        }

        try {
            newFile = new File(STORAGE_DEVICE_ID_FOLDER, APEX_DEVICE_ID_FILE_NAME_ENCY);
            // writeFile may return without writing anything, in which case config is not updated
            // either.
            writeFile(newFile, mDeviceId);
        }catch (IOException e)
        {
            logToLogFile("createDeviceIdFile(): " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns without touching the file or config when encryption yields nothing. Otherwise it
     * deletes any existing file and creates a fresh one, so the append-mode writer leaves only the
     * new text in it. The plain id is saved to config only after the write succeeds.
     */
    private static void writeFile(File f, String textToWrite) throws IOException  {

        String encryptedText = SecurityUtils.encrypt(textToWrite);

        if (TextUtils.isEmpty(encryptedText)) {
            return;
        }

        if (f != null && f.exists())
        {
            f.delete();
        }

        f.createNewFile();

        FileWriter fw = new FileWriter(f, true);
        BufferedWriter writer = new BufferedWriter(fw);
        try {
            writer.write(encryptedText);
            writer.flush();
        } finally {
            writer.close();
        }

        logToLogFile("DeviceId file created.");

        ConfigManager.getInstance().setDeviceId(context, textToWrite);
    }

    /**
     * The first call takes the id from config. If that is empty, it reads device.id and decrypts
     * it. When both are missing the result is null, so the next call tries again. A non-null value
     * is cached for the life of the process.
     */
    public static String getDeviceId_2() {

        if (deviceId == null)
            if(TextUtils.isEmpty(deviceId = ConfigManager.getInstance().getDeviceId(context))) {
                logToLogFile("DeviceId not found in config.");

                File file = new File(STORAGE_DEVICE_ID_FOLDER, APEX_DEVICE_ID_FILE_NAME_ENCY);

                try {
                    deviceId = getDeviceIdFromFile(file, true);
                } catch (Exception e) {
                    logToLogFile("getDeviceId(): " + Log.getStackTraceString(e));
                }
            }

        return deviceId;
    }

    /**
     * Reads the whole file as one string. It decrypts only when asked and the text is non-empty,
     * and it seeds config only when config holds no id. It returns null when the file is missing
     * or any step throws.
     */
    public static String getDeviceIdFromFile(File file, boolean doDecryptDeviceId){
        try {

            String logTxt = "Getting DeviceId from file | Id:";
            if (file.exists()) {

                String deviceId = new String(Files.readAllBytes(file.toPath()));

                if (!TextUtils.isEmpty(deviceId) && doDecryptDeviceId) {
                    deviceId = SecurityUtils.decrypt(deviceId);
                }

                if (TextUtils.isEmpty(ConfigManager.getInstance().getDeviceId(context)))
                    ConfigManager.getInstance().setDeviceId(context, deviceId);

                if (!TextUtils.isEmpty(deviceId))
                    logTxt+= deviceId;

                logToLogFile(logTxt);

                return deviceId;
            }
        } catch (Exception e) {
            logToLogFile("getDeviceIdFromFile(): " + Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Ids longer than six characters are cut to their last six, so 0123456789 shows as 456789.
     * Shorter ids are returned whole, and an empty string is returned when no id exists. Null is
     * returned only when an exception is caught.
     */
    public static String getDeviceIdToDisplayUI(){
        try {
            String deviceId = PdaApp.getDeviceId_2();

            if(!TextUtils.isEmpty(deviceId)){
                if(deviceId.length() > 6) {
                    return deviceId.substring(deviceId.length() - 6);
                }

                return deviceId;
            }

            return  "";
        } catch (Exception ex) {
            logToLogFile("getDeviceIdFromFile(): " + Log.getStackTraceString(ex));
        }

        return null;
    }

    /**
     * Set once through setInitialStartupCompleted and never reset in this class.
     */
    private static boolean initialStartupCompleted;

    public static boolean hasInitialStartupCompleted() {
        return initialStartupCompleted;
    }
    /**
     * Falls back to ??? when the package manager cannot find this package.
     */
    public static String getApplicationVersion() {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ApexRMS","Version number not found in the Manifest" + e.toString());
        }
        return "???";
    }

    public static void setInitialStartupCompleted(){
        initialStartupCompleted = true;
    }

    /**
     * Converts pixels to dp using the physical vertical dpi: 1920 px at 320 ydpi gives 1920 * 160
     * / 320 = 960 dp. It returns -1 if no metrics are available.
     */
    public static float getDeviceHeightDp() {
        DisplayMetrics dm;
        float device_Height_DP = -1;

        dm = context.getResources().getDisplayMetrics();

        if (dm != null) {
            int height = dm.heightPixels;
            device_Height_DP = height * 160 / dm.ydpi;
        }
        return device_Height_DP;
    }
    /**
     * Same conversion as the height method but with horizontal pixels and xdpi: 720 px at 320 xdpi
     * gives 360 dp.
     */
    public static float getDeviceWidthDp() {
        DisplayMetrics dm;
        float device_Width_DP = -1;

        dm = context.getResources().getDisplayMetrics();

        if (dm != null) {
            int width = dm.widthPixels;
            device_Width_DP = width * 160 / dm.xdpi;
        }
        return device_Width_DP;
    }

    /**
     * Both dimensions must exceed 478 dp for BOTH. A 600 by 960 dp screen gets BOTH and returns
     * true, while 360 by 640 gets PORTRAIT. If an exception is thrown it returns false and leaves
     * the field unchanged.
     */
    public static boolean doesSupportsAnyScreenOrientation(){

        try {
            float device_Height_DP = PdaApp.getDeviceHeightDp();
            float device_Width_DP = PdaApp.getDeviceWidthDp();

            if (device_Height_DP > 478 && device_Width_DP > 478) {

                SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_BOTH;

                return true;
            }

            SUPPORTED_SCREEN_ORIENTATION = SCREEN_ORIENTATION_PORTRAIT;

            return false;
        } catch (Exception ex){
            return  false;
        }
    }

    /**
     * isIgnoringBatteryOptimizations exists only from API 23, and it needs context to be set.
     */
    public static boolean isIgnoringBatteryOptimisations(){
        PowerManager pm = (PowerManager) PdaApp.context.getSystemService(Context.POWER_SERVICE);
        String packageName = PdaApp.context.getPackageName();
        return pm.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * Free space is the number of available blocks times the block size, divided by 1024 in
     * integer arithmetic. For example, 1000 blocks of 4096 bytes give 4096000 bytes, which is 4000
     * KB.
     */
    public static long getAvailableSpaceInKB() {
        final long SIZE_KB = 1024L;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return availableSpace / SIZE_KB;
    }
}

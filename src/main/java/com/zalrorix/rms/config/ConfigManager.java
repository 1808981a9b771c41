/*
 * Keeps the device's settings for one app-wide instance in two private SharedPreferences files,
 * one holding installation identity and one holding everything else, and offers typed getters and
 * setters over them. Most flags are stored as the strings "1" or "0" and read back by comparing
 * with "1", so any other stored value reads as off. Counts and ids are stored either as ints or as
 * numeric strings, and each getter must use the type its setter wrote. Two background tasks call
 * SOAP services: one fetches the server address, ports and key for an installation code and writes
 * them into the config file, the other posts video file details and reads a JSON reply, and both
 * report to a listener on the main thread. Due dates for vehicle checks only move forward, and red
 * lamp state is one comma-joined string that RedLampInfo both writes and parses.
 */
package com.zalrorix.rms.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.enums.FuelEntryOption;
import com.zalrorix.rms.enums.Modules;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.enums.SystemTypes;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.services.MessageManagerService;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Settings live in preference files; the only data lookup outside them is validateLogin, which
 * reads drivers through DriverManager.
 */
public class ConfigManager extends DatabaseHelperAccess {
	
	/**
	 * These strings are the entry names inside the preference files, so renaming one leaves values
	 * already stored on a device under the old name unread.
	 */
	private final String PREF_SERVER_IP = "ServerIp";

    private final String PREF_SERVER_PORT = "ServerPort";

    private final String PREF_OVERRIDING_TLS_SERVER_PORT = "OverridingTLSServerPort";

    /**
     * Kept with PREF_DEVICE_IMEI in the security file rather than the config file, so
     * GetAllConfigValues never lists either of them.
     */
    private final String PREF_INSTALLATION_KEY = "installationKey";

    private final String PREF_DEVICE_IMEI = "Imei";
    
    /**
     * The logged-in driver and vehicle ids are stored as numeric strings, not ints, and their
     * getters parse them back.
     */
    private final String PREF_LOGGED_IN_DRIVERID = "DriverId";
    
    private final String PREF_LOGGED_IN_VEHICLEID = "VehicleId";
    
    private final String PREF_LOGGED_IN_EMPLOYEEGUID = "EmployeeGUID";

    private final String PREF_VEHICLE_INSPECTION_DUE_DATE = "VehInspectionDueDt";
    
    private final String PREF_VEHICLE_INVENTORY_DUE_DATE = "VehInventoryCheckDueDt";
    
    /**
     * Stored as a string of whole days; getImageValidityDays falls back to 21 when it is absent or
     * empty.
     */
    private final String PREF_IMAGE_VALIDITY_DAYS = "ImageValidityDays";
    
    public static final String PREF_ENABLE_GPS = "EnableGPS";
    
    private final String PREF_HIDE_CALLER_ID_PREFIX = "HideCallerIdPrefix";
    
    /**
     * Holds one of the DAILY_CHECK_OPTION_* strings; the setter stores whatever it is given
     * without checking it against them.
     */
    private final String PREF_DAILY_CHECK_OPTION = "DailyVehicleCheck";
    
    /**
     * The only entry GetAllConfigValues leaves out of its listing.
     */
    private final String PREF_PDA_SETTING_PIN = "SettingsAccessPin";
    
    private final String PREF_RMS_SYSTEM_TYPE = "RMSSystemType";
    
    private final String PREF_SOUND_VOLUME = "SoundVolume";
    
    private final String PREF_REDEPLOYED_JOB_NOTIFICATIONS_ENABLED = "RedeployedJobNotificationsEnabled";
    
    /**
     * Stored as an int; a value above zero means the inventory check is forced, and -1 is stored
     * to switch it off.
     */
    private final String PREF_INVENTORY_CHECK_DUE_DAYS = "ForceInventoryCheckDueDays";
    
    /**
     * May be stored as a string or as an int, which is why getDaysToKeepCompletedRecords tries
     * both.
     */
    private final String PREF_KEEP_COMPLETED_JOBS_FOR_FOLLOWING_DAYS = "KeepCompletedJobsForFollowingDays";
    
    private final String PREF_KEEP_COMPLETED_FORMS_FOR_FOLLOWING_DAYS = "KeepCompletedFormsForFollowingDays";
    
    private final String PREF_USE_DEVICE_DATETIME_FOR_TRACKING = "UseDeviceDatetimeForTracking";
    
    public final static String PREF_LOCATION_SERVICE_USE_DATA_SIMPLIFY = "UseDataSimplify";
    private final String PREF_SIMPLIFY_TRACKING_DATA = "SimplifyTrackingData";
    
    private final String PREF_ENABLE_JOB_RISK_ASSESMENT = "EnableJobRiskAssesment";
    
    private final String PREF_FORCE_CONDITION_REPORTS = "ForceConditionReports";
    
    private final String PREF_FORCE_MILEAGE_AND_OUTCOME = "ForceMileageAndOutcome";
    
    /**
     * Stored as a string holding a numeric FuelEntryOption code, not as "1"/"0" like the other
     * flags.
     */
    private final String PREF_ENABLE_FUEL_ENTRIES = "EnableFuelEntries";
    
    private final String PREF_PREVENT_DRIVER_FROM_ALTERING_TIMES = "PreventDriverFromAlteringTimes";
    
    private final String PREF_ALLOW_ADD_JOB_PARTS = "AllowAddJobParts";
    
    private final String PREF_EN_KY = "PDAEncryptionKey"; 
    
    private final String PREF_VCRF_AWS_ACCESS_KEY = "VcrfAKy"; 
    
    private final String PREF_VCRF_AWS_SECRET_KEY = "VcrfSKy";

    private final String PREF_UPLOAD_VIDEO_VCRF_ON_UNMETERED_CONNECTIONS_ONLY = "UploadVideoVcrfOnUnmeteredConnectionsOnly";
    
    private final String PREF_ABNORMAL_APP_EXIT = "abnormalAppExit";
    
    private final String PREF_AUTO_REFRESH_MENU = "AutoRefreshMenu";
    
    /**
     * Both are stored as ints, and -1 is read back as no value.
     */
    private final String LAST_LOGGED_IN_DRIVER_ID = "lastLoggedInDriverId";
    
    private final String LAST_LOGGED_IN_VEHICLE_ID = "lastLoggedInVehicleId";
    
    private final String LAST_JOB_ID = "lastJobId";
    
    /**
     * Tone ids are stored as ints, one per configurable notification type.
     */
    private final String SOUND_TONE_ID_JOB = "SOUND_TONE_ID_JOB";

    private final String SOUND_TONE_ID_TEXT_MESSAGE = "SOUND_TONE_ID_TEXT_MESSAGE";
    
    private final String SOUND_TONE_ID_REDEPLOYED_JOB_UPDATE = "SOUND_TONE_ID_REDEPLOYED_JOB_UPDATE";
    
    private final String SOUND_TONE_ID_INVENTORY_OR_DAILY_INSPECTION_CHECK_DUE = "SOUND_TONE_ID_INVENTORY_OR_DAILY_INSPECTION_CHECK_DUE";
    
    /**
     * Holds seven comma-joined fields in the order written by RedLampInfo.toString and parsed by
     * getRedLampInfo.
     */
    private final String PREF_RED_LIGHT_INFO = "RedLightDetails";
    private final String PREF_RED_LIGHT_REASON = "RedLightReason";
    
    /**
     * Instance constants, so callers reach them through getInstance().
     */
    public final String DAILY_CHECK_OPTION_DISABLED = "Disabled";
    public final String DAILY_CHECK_OPTION_ENABLED = "Enabled";
    public final String DAILY_CHECK_OPTION_REMIND = "Remind";
    public final String DAILY_CHECK_OPTION_FORCED = "Forced";

    /**
     * Parameter names of the GetConfigForInstallation SOAP request.
     */
    private static final String INSTALLATION_MODULE_ID_TAG = "moduleId";

    private static final String INSTALLATION_CODE_TAG = "installationCode";

    private static final String INSTALLATION_CONFIG_NAME = "installationConfig";
    
    private static final String INSTALLATION_SECURITY_NAME = "installationSecurity";

    private static final String CONFIG_INSTALL_NAMESPACE = "https://config.service.example/V4";
    
    private static final String CONFIG_INSTALL_METHOD_NAME = "GetConfigForInstallation";
    
    private static final String CONFIG_INSTALL_SOAP_ACTION = "https://config.service.example/V4/GetConfigForInstallation";
    
    private static final String CONFIG_INSTALL_URL = "https://config.service.example/V4/PdaConfigWebService.asmx";
    
    private static final String SET_VIDEO_FILE_INFO_NAMESPACE = "https://video.service.example/";
    
    private static final String SET_VIDEO_FILE_INFO_METHOD_NAME = "SetJobPdaUploadedVideoFileInfo";
    
    private static final String SET_VIDEO_FILE_INFO_SOAP_ACTION = "https://video.service.example/SetJobPdaUploadedVideoFileInfo";
    
    private static final String SET_VIDEO_FILE_INFO_URL = "https://video.service.example/WebService/VideoVCRFUploadWebService.asmx";
    
    private static final String SET_VIDEO_FILE_INFO_METHOD_PARAM_NAME = "videoFileInfo";
    
	/**
	 * Cached from the Context passed on first use; later calls reuse the cached object whatever
	 * Context they pass.
	 */
	private SharedPreferences installationConfigPreferences;
	private SharedPreferences installationSecurityPreferences;
	
	/**
	 * readInstallationConfiguration only ever sets these two to true, on a rejected code and on no
	 * network respectively; nothing in this class sets them back to false.
	 */
	public boolean invalidPin=false;
	public boolean networkUnavailable=false;
	/**
	 * Created lazily by getInstance; the private constructor keeps it the only instance.
	 */
	private static ConfigManager instance;
	
	private ConfigManager() {
		
	}
	
	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public synchronized static ConfigManager getInstance () {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}
	
	 
	/**
	 * Adds nothing to the inherited behaviour beyond delegating to it.
	 */
	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}
	
	/**
	 * Lists every config-file entry as key=value joined by ", ", skipping the settings PIN; for
	 * entries a=1, PIN, b=2 the result is "a=1, b=2".
	 */
	public String GetAllConfigValues(Context ctx) {
	
		Map<String, ?> prefs = getInstallationConfigPreferences(ctx).getAll();
		String foundVals="";
		for(Map.Entry<String, ?> entry : prefs.entrySet()){
			
			// The separator is added only after something has been written and never before the
			// PIN entry, which is skipped, so a PIN entry in first or last place leaves no stray
			// comma.
			if (foundVals.length()>0 && !entry.getKey().equals(PREF_PDA_SETTING_PIN))
				foundVals += ", ";
			
			if (!entry.getKey().equals(PREF_PDA_SETTING_PIN))
	        	foundVals += entry.getKey() + "=" + entry.getValue();
	    }
		
		return foundVals;
		
	}
	
	/**
	 * Defaults to on: with nothing stored the string "1" is read.
	 */
	public boolean hasAutoRefreshMenuEnabled() {
    	String hasEnabled = getInstallationConfigPreferences(PdaApp.context).getString(PREF_AUTO_REFRESH_MENU, "1");
    	return "1".equals(hasEnabled);
    }
    
    public void setAutoRefreshMenuEnabled(boolean isEnabled) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
		SharedPreferences.Editor installationConfigPreferencesEditor = installationConfigPreferences.edit();
		installationConfigPreferencesEditor.putString(PREF_AUTO_REFRESH_MENU, isEnabled?"1":"0");
		installationConfigPreferencesEditor.commit();        
    }
    
    /**
     * Defaults to off, since a missing entry reads as null.
     */
    public boolean hasAppExitAbnormally() {    	
    	String hasExitAbnormally = getInstallationConfigPreferences(PdaApp.context).getString(PREF_ABNORMAL_APP_EXIT, null);
    	return "1".equals(hasExitAbnormally);
    }
    
    /**
     * Written synchronously with commit, so the flag is on disk before this returns.
     */
    public void setAppExitAbnormally(boolean hasAppExitAbnormally) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
		SharedPreferences.Editor installationConfigPreferencesEditor = installationConfigPreferences.edit();
		installationConfigPreferencesEditor.putString(PREF_ABNORMAL_APP_EXIT, hasAppExitAbnormally?"1":"0");
		installationConfigPreferencesEditor.commit();
    }
    
    /**
     * Returns null until setInstallationKey has stored a key; readInstallationConfig passes this
     * value on as the installation code.
     */
    public String getInstallationKey(Context context) {
        return getInstallationSecurityPreferences(context).getString(PREF_INSTALLATION_KEY, null);
    }

    public void setInstallationKey(Context context, String installationKey) {
        SharedPreferences installationSecurityPreferences = getInstallationSecurityPreferences(context);
        SharedPreferences.Editor editor = installationSecurityPreferences.edit();

        editor.putString(PREF_INSTALLATION_KEY, installationKey);

        editor.commit();
    }
    
    /**
     * Returns null until setDeviceId has stored an id.
     */
    public String getDeviceId(Context context) {
        return getInstallationSecurityPreferences(context).getString(PREF_DEVICE_IMEI, null);
    }

    public void setDeviceId(Context context, String deviceImei) {
        SharedPreferences installationSecurityPreferences = getInstallationSecurityPreferences(context);
        SharedPreferences.Editor editor = installationSecurityPreferences.edit();

        editor.putString(PREF_DEVICE_IMEI, deviceImei);

        editor.commit();
    }
    
    /**
     * Only a stored "1" counts as enabled; a missing entry reads as null and so as off.
     */
    public boolean isRiskAssesmentEnabled(Context context) {
    	String assesmentRequired = getInstallationConfigPreferences(context).getString(PREF_ENABLE_JOB_RISK_ASSESMENT, null);
    	return "1".equals(assesmentRequired);
    }

    public void setRiskAssesment(Context context, boolean enabled) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_ENABLE_JOB_RISK_ASSESMENT, enabled ? "1" : "0");

        editor.commit();
    }
    
    /**
     * getRedLampInfo never returns null, so these three getters always return the parsed field,
     * which is empty or null when nothing is stored.
     */
    public String getRedLightOnReasonNote() {
    	RedLampInfo info = getRedLampInfo();
    	if ( info != null ) {
    		return info.getReasonNote();
    	}else {
    		return null;
    	}
    }
    
    public Byte getRedLampReason(){
    	RedLampInfo info = getRedLampInfo();
    	if ( info != null ) {
    		return info.getReason();
    	}else {
    		return null;
    	}
    }
    
    public String getRedLampActiveDateTime(){
    	RedLampInfo info = getRedLampInfo();
    	if ( info != null ) {
    		return info.getActivateDateTime();
    	}else {
    		return null;
    	}
    }

    /**
     * Active only when the stored activation time is non-empty; with nothing stored the info is
     * all empty strings, so this is false.
     */
    public boolean isRedLampActive(){
    	RedLampInfo info = getRedLampInfo();

    	if (info!=null && !TextUtils.isEmpty(info.getActivateDateTime())){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Splits with a limit of 7 so commas inside the reason note stay in the last field; for
     * "a,12,7,T,3,,late, again" the note is "late, again" and the deactivate field is empty.
     */
    public RedLampInfo getRedLampInfo(){
    	String redLampDetails = getInstallationConfigPreferences(PdaApp.context).getString(PREF_RED_LIGHT_INFO, null);
    	// With nothing stored an all-empty instance is returned rather than null, so callers get a
    	// readable object.
    	if ( redLampDetails == null ) return new RedLampInfo("", "", "", "", null, "", "");
		// Stored strings with fewer than seven fields are padded with empty strings below, so
		// every index up to 6 is defined.
		String[] details = redLampDetails.split(",",7);
		String[] result = new String[7];
		for (int i = 0; i < 7; i++ ){
			result[i] = (i < details.length ? details[i] : "");
		}
		
		//index - uuid,VehicleId,DriverId,ActivateDateTm,Reason,DeactivateDateTm,ReasonNote
		//           0                1                  2                3            4              5              6
		Byte reason = (result[4].isEmpty() || "null".equals(result[4])) ? null : Byte.valueOf(result[4]);
		// A reason stored as "null", which toString writes for a null reason, becomes null again;
		// any other non-numeric reason makes Byte.valueOf throw NumberFormatException.
		return new RedLampInfo(result[0], result[1], result[2],	result[3], reason, result[5], result[6]);
    }
    
    /**
     * Takes the already joined string, for example from RedLampInfo.toString, and stores it as
     * given.
     */
    public void setRedLampInfo( String redLampDetails){
      	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();
		editor.putString(PREF_RED_LIGHT_INFO, redLampDetails);
		editor.commit();      
    }
    
    /**
     * True only for a positive day count; the stored default of -1 and the -1 written when
     * disabling both read as not forced.
     */
    public boolean isVehicleInventoryCheckForced ( ) {
    	int inventoryCheckDueDays = getInventoryCheckDueDays();
    	return inventoryCheckDueDays > 0;
    }
    
    public Integer getInventoryCheckDueDays(){
    	return getInstallationConfigPreferences(PdaApp.context).getInt(PREF_INVENTORY_CHECK_DUE_DAYS, -1);
    }
    
    /**
     * An empty string stores -1, turning the forced check off; zero or negative numbers are raised
     * to 1, so "0" stores 1 and "5" stores 5; a non-numeric string throws NumberFormatException.
     */
    public void setInventoryCheckDueDays(Context context, String value){
    	int _days = -1;
    	if(!value.isEmpty()){
    		_days = Integer.parseInt(value);
			if (_days <= 0) {
				_days = 1;
			}
    	}
    	setInventoryCheckDueDays(context, _days);
    }
    
    /**
     * Stores the int as given, with none of the clamping done by the string overload.
     */
    public void setInventoryCheckDueDays(Context context, int value){
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
		SharedPreferences.Editor installationConfigPreferencesEditor = installationConfigPreferences.edit();
		installationConfigPreferencesEditor.putInt(PREF_INVENTORY_CHECK_DUE_DAYS, value);
		installationConfigPreferencesEditor.commit();     
    }

    /**
     * First reads the entry as a string with default "30"; if it was stored as an int, getString
     * throws ClassCastException and the int read below is tried instead.
     */
    public Integer getDaysToKeepCompletedRecords(){
        try{
            String _daysStr = getInstallationConfigPreferences(PdaApp.context).getString(PREF_KEEP_COMPLETED_JOBS_FOR_FOLLOWING_DAYS,  "30");
            return Integer.valueOf(_daysStr);
        }catch(Exception e){
            // If the first read failed because the string was not a number, this int read also
            // fails, as the entry holds a string, and the fixed 30 is returned.
            try{
                Integer _daysInt = getInstallationConfigPreferences(PdaApp.context).getInt(PREF_KEEP_COMPLETED_JOBS_FOR_FOLLOWING_DAYS,  30);
                return _daysInt;
            }catch(Exception ex){
                PdaApp.logToLogFile("Exception getDaysToKeepCompletedRecords(): " + ex.getMessage());
                return Integer.valueOf(30);
            }
        }
    }

    /**
     * An empty string leaves the stored value unchanged; any other string is stored without
     * checking that it is a number.
     */
    public void setDaysToKeepCompletedRecords(Context context, String days){
        if(!days.isEmpty()){
            try{
                SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
                SharedPreferences.Editor installationConfigPreferencesEditor = installationConfigPreferences.edit();
                installationConfigPreferencesEditor.putString(PREF_KEEP_COMPLETED_JOBS_FOR_FOLLOWING_DAYS, days);
                installationConfigPreferencesEditor.commit();
            }catch(Exception e){
                PdaApp.logToLogFile("Exception setDaysToKeepCompletedRecords(): " + e.getMessage());
            }
        }
    }
    
    /**
     * Defaults to off when nothing is stored.
     */
    public boolean isUseDeviceDatetimeForTrackingEnabled() {
        String useDeviceDatetimeForTracking = getInstallationConfigPreferences(PdaApp.context).getString(PREF_USE_DEVICE_DATETIME_FOR_TRACKING, "0");
        return "1".equals(useDeviceDatetimeForTracking);
    }

    public void setUseDeviceDatetimeForTracking(boolean enabled) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_USE_DEVICE_DATETIME_FOR_TRACKING, enabled ? "1" : "0");

        editor.commit();
    }
    
    /**
     * Only a stored "1" counts as enabled; nothing stored reads as off.
     */
    public boolean isForceConditionReportsEnabled(Context context) {
    	String assesmentRequired = getInstallationConfigPreferences(context).getString(PREF_FORCE_CONDITION_REPORTS, null);
    	return "1".equals(assesmentRequired);
    }

    public void setForceConditionReports(Context context, boolean enabled) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_FORCE_CONDITION_REPORTS, enabled ? "1" : "0");

        editor.commit();
    }
    
    /**
     * Only a stored "1" counts as enabled; nothing stored reads as off.
     */
    public boolean isForceMileageAndOutcomeEnabled(Context context) {
    	String assesmentRequired = getInstallationConfigPreferences(context).getString(PREF_FORCE_MILEAGE_AND_OUTCOME, null);
    	return "1".equals(assesmentRequired);
    }

    public void setForceMileageAndOutcome(Context context, boolean enabled) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_FORCE_MILEAGE_AND_OUTCOME, enabled ? "1" : "0");

        editor.commit();
    }

    /**
     * Returns the raw option code, with 1 for an empty entry; a non-numeric stored string throws
     * NumberFormatException.
     */
    public int getFuelEntryEnabled(){
		String fuelEntriesEnabled = getInstallationConfigPreferences(PdaApp.context).getString(PREF_ENABLE_FUEL_ENTRIES, "1");
		if(fuelEntriesEnabled.length() > 0) {
            return Integer.parseInt(fuelEntriesEnabled);
        }else{
		    return 1;
        }
	}
    
    /**
     * With nothing stored, this and isFuelEntryImageRequired default to "1", as
     * getFuelEntryEnabled does.
     */
    public boolean isFuelEntryEnabled(Context context) {
    	// Nothing stored reads as "1"; a stored empty or non-numeric string throws
    	// NumberFormatException here, unlike getFuelEntryEnabled.
    	String fuelEntriesEnabled = getInstallationConfigPreferences(context).getString(PREF_ENABLE_FUEL_ENTRIES, "1");
        FuelEntryOption fuelEntryType = FuelEntryOption.parse(Integer.parseInt(fuelEntriesEnabled));
        return fuelEntryType != FuelEntryOption.Disabled;
    }

    /**
     * True only for the Enabled_Force_Image option.
     */
    public boolean isFuelEntryImageRequired(Context context){
        String fuelEntriesEnabled = getInstallationConfigPreferences(context).getString(PREF_ENABLE_FUEL_ENTRIES, "1");
        FuelEntryOption fuelEntryType = FuelEntryOption.parse(Integer.parseInt(fuelEntriesEnabled));
        return fuelEntryType == FuelEntryOption.Enabled_Force_Image;
    }

    /**
     * Stores the option code string as given; the readers above parse it as an int.
     */
    public void setFuelEntryEnabled(Context context, String option) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_ENABLE_FUEL_ENTRIES, option);

        editor.commit();
    }
    
    /**
     * Falls back to 21 days both when nothing is stored and when the stored string is empty.
     */
    public int getImageValidityDays(Context context) {
    	String imageValidityDays = getInstallationConfigPreferences(context).getString(PREF_IMAGE_VALIDITY_DAYS, "21");
    	if(imageValidityDays.length() > 0) {
    		return Integer.parseInt(imageValidityDays);
    	}else{
		    return 21;
    	} 
    }

    /**
     * Written as a string so getImageValidityDays can read it with getString.
     */
    public void setImageValidityDays(Context context, int noDays) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_IMAGE_VALIDITY_DAYS, String.valueOf(noDays));

    	editor.commit();
    }
    
    /**
     * GPS defaults to off when nothing is stored.
     */
    public boolean isGpsEnabled(Context context) {
    	String gpsEnabledSetting = getInstallationConfigPreferences(context).getString(PREF_ENABLE_GPS, "0");
    	return "1".equals(gpsEnabledSetting);
    }
    
    public void setGpsEnabled(Context context, boolean enabled) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_ENABLE_GPS, enabled ? "1" : "0");

    	editor.commit();
    }
    
    /**
     * Defaults to allowed: with nothing stored "1" is read.
     */
    public boolean getAllowAddJobParts(Context context) {
    	String strVal = getInstallationConfigPreferences(context).getString(PREF_ALLOW_ADD_JOB_PARTS, "1");
    	return "1".equals(strVal);
    }
    
    public void setAllowAddJobParts(Context context, boolean enabled) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_ALLOW_ADD_JOB_PARTS, enabled ? "1" : "0");

    	editor.commit();
    }

    /**
     * Defaults to off, so uploads are not limited to unmetered connections unless this is set.
     */
    public boolean getUploadVideoVcrfOnUnmeteredConnectionsOnly(Context context) {
        String strVal = getInstallationConfigPreferences(context).getString(PREF_UPLOAD_VIDEO_VCRF_ON_UNMETERED_CONNECTIONS_ONLY, "0");
        return "1".equals(strVal);
    }

    public void setUploadVideoVcrfOnUnmeteredConnectionsOnly(Context context, boolean enabled) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_UPLOAD_VIDEO_VCRF_ON_UNMETERED_CONNECTIONS_ONLY, enabled ? "1" : "0");

        editor.commit();
    }
    
    /**
     * Defaults to off, so drivers may alter times unless this is set.
     */
    public boolean isPreventDriverFromAlteringTimesEnabled(Context context) {
    	String allowAddJobTimesEnabled = getInstallationConfigPreferences(context).getString(PREF_PREVENT_DRIVER_FROM_ALTERING_TIMES, "0");
    	return "1".equals(allowAddJobTimesEnabled);
    }
    
    public void setPreventDriverFromAlteringTimes(Context context, boolean enabled) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_PREVENT_DRIVER_FROM_ALTERING_TIMES, enabled ? "1" : "0");

    	editor.commit();
    }
    
    /**
     * Stored as an int; getRmsSystemType maps 0 and 1 and treats anything else as 0.
     */
    public void setRmsSystemType(Context context, int val) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putInt(PREF_RMS_SYSTEM_TYPE, val);

    	editor.commit();
    }

    /**
     * Unknown codes fall back to RMS, as does a missing entry, since the default is 0.
     */
    public SystemTypes getRmsSystemType(Context context){
        int sysType = getInstallationConfigPreferences(context).getInt(PREF_RMS_SYSTEM_TYPE, 0);

        switch(sysType){
            case 0 : return SystemTypes.RMS;
            case 1 : return SystemTypes.RMSLite;
            default : return SystemTypes.RMS;
        }
    }
    
    /**
     * The same key is also written by readInstallationConfiguration from the server's reply, which
     * overwrites a value set here.
     */
    public void setEnKy(Context context, String prefix) {
		SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
		SharedPreferences.Editor editor = installationConfigPreferences.edit();

		editor.putString(PREF_EN_KY, prefix);

		editor.commit();
	}
    
    /**
     * Returns an empty string when nothing is stored.
     */
    public String getEnKy() {
		return getInstallationConfigPreferences(PdaApp.context).getString(PREF_EN_KY, "");
	}

    public void setVCRFAWSAccessKey(String prefix) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_VCRF_AWS_ACCESS_KEY, prefix);

        editor.commit();
    }

    /**
     * Returns an empty string when nothing is stored.
     */
    public String getVCRFAWSAccessKey() {
        return getInstallationConfigPreferences(PdaApp.context).getString(PREF_VCRF_AWS_ACCESS_KEY, "");
    }

    public void setVCRFAWSSecretKey(String prefix) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_VCRF_AWS_SECRET_KEY, prefix);

        editor.commit();
    }

    /**
     * Returns an empty string when nothing is stored.
     */
    public String getVCRFAWSSecretKey() {
        return getInstallationConfigPreferences(PdaApp.context).getString(PREF_VCRF_AWS_SECRET_KEY, "");
    }

    public void setPdsSettingPin(Context context, String prefix) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_PDA_SETTING_PIN, prefix);

    	editor.commit();
    }
    
    /**
     * Falls back to a fixed built-in PIN when none has been stored.
     */
    public String getPdsSettingPin(Context context){
    	return getInstallationConfigPreferences(context).getString(PREF_PDA_SETTING_PIN, "2469");
    }
    
    public void setHideCallerIdPrefix(Context context, String prefix) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_HIDE_CALLER_ID_PREFIX, prefix);

    	editor.commit();
    }
    
    /**
     * Returns an empty string when nothing is stored.
     */
    public String getHideCallerIdPrefix(Context context){
    	return getInstallationConfigPreferences(context).getString(PREF_HIDE_CALLER_ID_PREFIX, "");
    }
    
    public void setDailyVehicleCheckOption(String val) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_DAILY_CHECK_OPTION, val);

    	editor.commit();
    }
    
    /**
     * Falls back to DAILY_CHECK_OPTION_DISABLED when nothing is stored.
     */
    public String getDailyVehicleCheckOption(){
    	return getInstallationConfigPreferences(PdaApp.context).getString(PREF_DAILY_CHECK_OPTION,DAILY_CHECK_OPTION_DISABLED);
    }

    /**
     * Defaults to enabled: with nothing stored "1" is read.
     */
    public boolean isRedeployedJobNotificationsEnabled(Context context){    	
    	String isEnabled = getInstallationConfigPreferences(context).getString(PREF_REDEPLOYED_JOB_NOTIFICATIONS_ENABLED, "1");
    	return "1".equals(isEnabled);
    }
    
    public void setRedeployedJobNotificationsEnabled(Context context, boolean enabled){ 
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_REDEPLOYED_JOB_NOTIFICATIONS_ENABLED, enabled ? "1" : "0");

    	editor.commit();
    }
    
    /**
     * Both ids must be non-null, as putInt unboxes them; the driver id is written and committed
     * first, then the vehicle id in a second commit on the same editor.
     */
    public void StoreLogonDetailsForNextTime(Context context, Integer driverId,Integer vehicleId){
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putInt(LAST_LOGGED_IN_DRIVER_ID, driverId);       

    	editor.commit();
    	
    	editor.putInt(LAST_LOGGED_IN_VEHICLE_ID, vehicleId);       

    	editor.commit();
    }
    
    /**
     * The -1 default stands for no value, so this returns null both when nothing is stored and
     * when -1 was stored.
     */
    public Integer getLastLoggedOnDriverId(Context context){
    	int i= getInstallationConfigPreferences(context).getInt(LAST_LOGGED_IN_DRIVER_ID, -1);
    	if (i!=-1)
    		return i;
    	else
    		return null;
    }
    
    /**
     * Returns null when nothing is stored, as the -1 default stands for no value.
     */
    public Integer getLastLoggedOnVehicleId(Context context){
    	int i= getInstallationConfigPreferences(context).getInt(LAST_LOGGED_IN_VEHICLE_ID, -1);
    	if (i!=-1)
    		return i;
    	else
    		return null;
    }
    
    /**
     * Returns null until readInstallationConfiguration has stored a server address.
     */
    public String getServerIp(Context context) {
        return getInstallationConfigPreferences(context).getString(PREF_SERVER_IP, null);
    }

    /**
     * Returns null when the port is missing, empty or not a number; readInstallationConfiguration
     * stores an empty string when the server sends no port, which reads as null here.
     */
    public Integer getServerPort(Context context) {
        String portString = getInstallationConfigPreferences(context).getString(PREF_SERVER_PORT, null);
        Integer port = null;

        if (!TextUtils.isEmpty(portString)) {
            try {
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
            }
        }

        return port;
    }

    /**
     * Parsed the same way as getServerPort, so a missing, empty or non-numeric value gives null.
     */
    public Integer getOverridingTLSServerPort(Context context) {
        String portString = getInstallationConfigPreferences(context).getString(PREF_OVERRIDING_TLS_SERVER_PORT, null);
        Integer port = null;

        if (!TextUtils.isEmpty(portString)) {
            try {
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
            }
        }

        return port;
    }
    
    /**
     * Returns -1 when no job id is stored, including after setLastJobId(null).
     */
    public int getLastJobId(Context context) {
        return getInstallationConfigPreferences(context).getInt(LAST_JOB_ID, -1);        
    }
    
    /**
     * A null id removes the entry rather than storing a sentinel, so getLastJobId then reports -1.
     */
    public void setLastJobId(Context context, Integer jobId) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();
        
        if (jobId == null) {
        	editor.remove(LAST_JOB_ID); 
        } else {
        	editor.putInt(LAST_JOB_ID, jobId);
        }        

    	editor.commit();
    }
    
    /**
     * Four types read a stored tone with defaults 1, 2, 6 and 8; the warning, update and
     * volume-test types always get fixed tones that cannot be changed through
     * setSoundToneByNotificationType.
     */
    public int getSoundToneByNotificationType(NotificationSoundType notificationType) {
    	switch(notificationType){
    		case JOB_OR_CANCELLATION:
    			return getInstallationConfigPreferences(PdaApp.context).getInt(SOUND_TONE_ID_JOB, 1);
    		case TEXT_MESSAGE:
    			return getInstallationConfigPreferences(PdaApp.context).getInt(SOUND_TONE_ID_TEXT_MESSAGE, 2);
    		case REDEPLOYED_JOB_UPDATE:
    			return getInstallationConfigPreferences(PdaApp.context).getInt(SOUND_TONE_ID_REDEPLOYED_JOB_UPDATE, 6);
    		case DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE:
    			return getInstallationConfigPreferences(PdaApp.context).getInt(SOUND_TONE_ID_INVENTORY_OR_DAILY_INSPECTION_CHECK_DUE, 8);
    		case LOCATION_SERVICE_OFF_WARNING:
    			return 3;
    		case BATTERY_OPTIMISATION_WARNING:
    			return 4;
            case SOFTWARE_UPDATE:
                return 9;
    		case TEST_NOTIFICATION_VOLUME:
    			return 1;
			// Any other type shares the job tone.
			default:
				return getInstallationConfigPreferences(PdaApp.context).getInt(SOUND_TONE_ID_JOB, 1);
    	}
    }
    
    /**
     * soundToneId must be non-null, as putInt unboxes it.
     */
    public void setSoundToneByNotificationType(NotificationSoundType notificationType, Integer soundToneId) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();
        
        // Types without their own key fall through the switch and keep this value, so setting a
        // tone for them overwrites the job tone.
        String _setSoundToneOf = SOUND_TONE_ID_JOB;

        switch(notificationType){
			case JOB_OR_CANCELLATION:
				_setSoundToneOf = SOUND_TONE_ID_JOB;
				break;
			case TEXT_MESSAGE:
				_setSoundToneOf = SOUND_TONE_ID_TEXT_MESSAGE;
				break;
			case REDEPLOYED_JOB_UPDATE:
				_setSoundToneOf = SOUND_TONE_ID_REDEPLOYED_JOB_UPDATE;
				break;
			case DAILY_INSPECTION_OR_INVENTORY_CHECK_DUE:
				_setSoundToneOf = SOUND_TONE_ID_INVENTORY_OR_DAILY_INSPECTION_CHECK_DUE;
				break;
			default:
				break;
		}
        editor.putInt(_setSoundToneOf, soundToneId); 

    	editor.commit();       
    }
    
    /**
     * Returns null when nothing is stored or the stored text is not a number.
     */
    public Integer getLoggedInDriverId(Context context) {
        String _driverId_str = getInstallationConfigPreferences(context).getString(PREF_LOGGED_IN_DRIVERID, null);
        Integer _driverId = null;
        
        if(_driverId_str != null){
	        try{ 
	        	_driverId = Integer.parseInt(_driverId_str);
	        }catch(NumberFormatException e){	        	
	        	
	        }
        }
        
        return _driverId;
    }
    
    /**
     * A null id is passed to putString as null, which removes the entry, so getLoggedInDriverId
     * then returns null.
     */
    public void setLoggedInDriverId(Context context, Integer driverId) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_LOGGED_IN_DRIVERID, (driverId != null ? String.valueOf(driverId) : null));

        editor.commit();
    }
    
    /**
     * Returns null when no GUID is stored.
     */
    public String getEmployeeGUID(Context context) {
        return getInstallationConfigPreferences(context).getString(PREF_LOGGED_IN_EMPLOYEEGUID, null);
    }

    public void setEmployeeGUID(Context context, String guid) {

        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_LOGGED_IN_EMPLOYEEGUID, guid);

        editor.commit();
    }
    
    /**
     * Returns null when nothing is stored or the stored text is not a number.
     */
    public Integer getLoggedInVehicleId(Context context) {
        String _vehicleId_str = getInstallationConfigPreferences(context).getString(PREF_LOGGED_IN_VEHICLEID, null);
        
        Integer _vehicleId = null;
        
        if(_vehicleId_str != null){
	        try{ 
	        	_vehicleId = Integer.parseInt(_vehicleId_str);
	        }catch(NumberFormatException e){
	        	
	        }
        }
        
        return _vehicleId;
    }
    
    /**
     * A null id removes the entry, as putString with null does, so the getter then returns null.
     */
    public void setLoggedInVehicleId(Context context, Integer vehicleId) {
        SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();

        editor.putString(PREF_LOGGED_IN_VEHICLEID, (vehicleId != null ? String.valueOf(vehicleId) : null));

        editor.commit();
    }
    
    /**
     * Returns null for a missing or empty entry, and also when parsing it throws
     * NumberFormatException, which is logged.
     */
    public Date getVehInventoryCheckDueDt(Context context) {
    	String _dt = getInstallationConfigPreferences(context).getString(PREF_VEHICLE_INVENTORY_DUE_DATE, null);
    	if(!TextUtils.isEmpty(_dt)) {
        	try{
				return ParseUtils.parseDateTime(_dt);
			}catch(NumberFormatException ex){
				PdaApp.logToLogFile("ConfigManager - getVehInventoryCheckDueDt(): " + ex.getMessage());
				return null;
			}            
        }    	
    	return null;
    }
    
    /**
     * Only ever moves the due date later: a new date is stored when none exists or when it is
     * after the current one; for a current 10:00 and a new 09:00 the 10:00 stays.
     */
    public void setVehInventoryCheckDueDt(Context context, String dt, boolean dtReceivedFromRMS) {
    	
    	Date _currentDueDt = getVehInventoryCheckDueDt(context);    	
    	Date _newDueDt = ParseUtils.parseDateTime(dt);
    	
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();
        
        // A null parse result clears the stored date and returns at once, skipping the comparison
        // below.
        if(_newDueDt == null){
        	editor.putString(PREF_VEHICLE_INVENTORY_DUE_DATE, null);  
        	editor.commit();  
        	
        	// An empty date from the server while the check is forced also switches the forced
        	// check off, through the empty-string path that stores -1 days.
        	if(dtReceivedFromRMS && isVehicleInventoryCheckForced()){
        		setInventoryCheckDueDays(context, "");
        		PdaApp.logToLogFile("Auto Disabled vehicle inventory check as received a empty due datetime from RMS");
        	}
        	return;
        }
        
        // The raw input string is stored, not a reformatted date, so the getter parses it back the
        // same way.
        if(_currentDueDt == null){
        	editor.putString(PREF_VEHICLE_INVENTORY_DUE_DATE, dt);  
        	PdaApp.logToLogFile("Next inventory check due dt set to: " + ParseUtils.formatDateTime(_newDueDt, "dd/MM/yy HH:mm"));
        }
        else{
        	if(_currentDueDt.getTime() < _newDueDt.getTime()){
        		editor.putString(PREF_VEHICLE_INVENTORY_DUE_DATE, String.valueOf(dt));
        		PdaApp.logToLogFile("Next inventory check due dt set to: " + ParseUtils.formatDateTime(_newDueDt, "dd/MM/yy HH:mm"));
        	}
        }
        
		// When the new date is not later, nothing was put, so this commit writes no change.
		editor.commit();  
    }
    
    /**
     * Returns null for a missing or empty entry, and also when parsing it throws
     * NumberFormatException, which is logged.
     */
    public Date getVehDailyCheckDueDt(Context context) {
    	String _dt = getInstallationConfigPreferences(context).getString(PREF_VEHICLE_INSPECTION_DUE_DATE, null);
    	if(!TextUtils.isEmpty(_dt)) {
        	try{
				return ParseUtils.parseDateTime(_dt);
			}catch(NumberFormatException ex){
				PdaApp.logToLogFile("ConfigManager - getVehDailyCheckDueDt(): " + ex.getMessage());
				return null;
			}            
        }    	
    	return null;
    }
    
    /**
     * Same forward-only rule as setVehInventoryCheckDueDt, with a log line of both dates first,
     * and without the step that switches off a forced check.
     */
    public void setVehDailyCheckDueDt(Context context, String receivedDueDateStr, boolean dtReceivedFromServer) {
    	Date _existingDueDt = getVehDailyCheckDueDt(context);    	
    	Date _receivedDueDt = ParseUtils.parseDateTime(receivedDueDateStr);

        // The literal "null" is logged when either date is missing.
        String _existingDueDtString = "null";
        String _newDueDtString = "null";

        if(_receivedDueDt != null){
            _newDueDtString =  ParseUtils.formatDateTime(_receivedDueDt, "dd/MM/yy HH:mm");
        }
        if(_existingDueDt != null){
            _existingDueDtString = ParseUtils.formatDateTime(_existingDueDt, "dd/MM/yy HH:mm");
        }

        PdaApp.logToLogFile("Received" + (dtReceivedFromServer ? "[Server]" : "[PDA]") + " new daily check due dt[" + _newDueDtString + "] | existing dt[" + _existingDueDtString + "]");

    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();
       
        // A date that does not parse to a value clears the stored due date.
        if(_receivedDueDt == null){
        	editor.putString(PREF_VEHICLE_INSPECTION_DUE_DATE, null);
        	editor.commit();
        	return;
        }

        if(_existingDueDt == null){
        	editor.putString(PREF_VEHICLE_INSPECTION_DUE_DATE, receivedDueDateStr);
        	PdaApp.logToLogFile("Next daily check due dt set to: " + ParseUtils.formatDateTime(_receivedDueDt, "dd/MM/yy HH:mm"));
        }else{
        	// An earlier or equal received date leaves the existing one in place, and the commit
        	// below then writes nothing new.
        	if(_existingDueDt.getTime() < _receivedDueDt.getTime()){
        		editor.putString(PREF_VEHICLE_INSPECTION_DUE_DATE, String.valueOf(receivedDueDateStr)); 
        		PdaApp.logToLogFile("Next daily check due dt set to: " + ParseUtils.formatDateTime(_receivedDueDt, "dd/MM/yy HH:mm"));
        	}
        }
		editor.commit();
    }
       
    /**
     * Returns 0 when no volume is stored.
     */
    public int getSoundVolume(Context context) {
        return getInstallationConfigPreferences(context).getInt(PREF_SOUND_VOLUME, 0);        
    }
    
    public void setSoundVolume(Context context, int volume) {
    	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        SharedPreferences.Editor editor = installationConfigPreferences.edit();
        
        editor.putInt(PREF_SOUND_VOLUME, volume);    	
    	editor.commit();
    }
	  
    /**
     * Uses the stored installation key as the code to look up; the result reaches the listener on
     * the main thread through ReadInstallationConfigTask.
     */
    public void readInstallationConfig(Context context, ReadConfigurationListener listener) {
        String installationId = getInstallationKey(context);

        ReadInstallationConfigTask task = new ReadInstallationConfigTask(context, installationId, listener);
        task.execute((Void)null);
    }
    
    /**
     * Runs the upload on a worker thread; the listener hears success or failure on the main
     * thread.
     */
    public void sendVideoFileDetailsToVCRFService (Context context, String videoFileDetails, SendVideoFileInfoListener listener){
    	SendVideoFileInfoTask task = new SendVideoFileInfoTask(context, videoFileDetails, listener);
		task.execute((Void) null);
    }

    /**
     * Lazily opens and caches the config file; the Context is only used on the first call.
     */
    public SharedPreferences getInstallationConfigPreferences(Context context) {
        if (installationConfigPreferences == null) {
            installationConfigPreferences = context.getSharedPreferences(INSTALLATION_CONFIG_NAME, Context.MODE_PRIVATE);
        }

        return installationConfigPreferences;
    }
    
    /**
     * Same lazy caching as the config file, for the separate security file that holds the
     * installation key and device id.
     */
    private SharedPreferences getInstallationSecurityPreferences(Context context) {
        if (installationSecurityPreferences == null) {
            installationSecurityPreferences = context.getSharedPreferences(INSTALLATION_SECURITY_NAME, Context.MODE_PRIVATE);
        }

        return installationSecurityPreferences;
    }
    
    /**
     * Returns false without calling the service when offline, when the service sends no response,
     * and on any exception; only a response it can read leads to the stored settings being
     * overwritten.
     */
    private Boolean readInstallationConfiguration(String installationCode, Context context) {
        Boolean success = true;
        String serverIp = "";
        String serverPort = "";
        String overridingTLSServerPort = "";
        String ky ="";
        
        // Set before returning so callers can tell no network apart from a rejected code, which
        // sets invalidPin instead.
        if (!MessageManagerService.isOnline()) {
        	networkUnavailable=true;
        	return false;
        }

        try {
            SoapObject request = new SoapObject(CONFIG_INSTALL_NAMESPACE, CONFIG_INSTALL_METHOD_NAME);
            // Sends the module id for this app as a Long alongside the installation code.
            request.addProperty(INSTALLATION_MODULE_ID_TAG, Long.valueOf(Modules.Rescue_And_Recovery.getModuleId()));
            request.addProperty(INSTALLATION_CODE_TAG, installationCode);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 format the request the way .NET ASMX services expect.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(CONFIG_INSTALL_URL);
            transport.call(CONFIG_INSTALL_SOAP_ACTION, soapEnvelope);
            
        // If the call was successful, the server returns a SoapObject
            if (soapEnvelope.getResponse() != null) {
                SoapObject response = (SoapObject)soapEnvelope.getResponse();                
             	// ServerIp is read with no presence check, unlike the fields below; if reading it
             	// throws, the catch returns false before anything is stored.
             	serverIp = response.getProperty("ServerIp").toString();
             	// Optional fields stay as empty strings when absent, and those empty strings are
             	// stored below, replacing earlier values.
             	if(response.hasProperty("ServerPort")){
            		serverPort = response.getProperty("ServerPort").toString();
            	}
            	if(response.hasProperty("OverridingTLSServerPort")){
            		overridingTLSServerPort = response.getProperty("OverridingTLSServerPort").toString();
            	}
				if(response.hasProperty("PDAEncryptionKey")){
					ky = response.getProperty("PDAEncryptionKey").toString();
				}
                PdaApp.logToLogFile("ServerIp:" + serverIp + " | ServerPort: " + serverPort
						+ " | OverridingTLSServerPort: " + overridingTLSServerPort);
            }else{
            	// A null response is treated as a rejected installation code.
            	invalidPin=true;
            	return false;
            }
        } catch (Exception e) {
            return false;
        }
        
        try{
        	SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(context);
        	SharedPreferences.Editor editor = installationConfigPreferences.edit();

        	// All four values go in one commit, so they are replaced together.
        	editor.putString(PREF_SERVER_IP, serverIp);
        	editor.putString(PREF_SERVER_PORT, serverPort);
        	editor.putString(PREF_OVERRIDING_TLS_SERVER_PORT, overridingTLSServerPort);
        	editor.putString(PREF_EN_KY, ky);

        	editor.commit();
        }catch(Exception e){
            success = false;
        }
        
        return success;
    }
    
    /**
     * Returns true when the call succeeds and the reply is null, false when the reply's Success is
     * false, and false on any exception, including a reply that is not JSON or lacks Success.
     */
    private Boolean sendVideoFileInfoToVCRFService(String videoFileDetails, Context context){
    	Boolean success = true;
    	
    	try
    	{
    		SoapObject request = new SoapObject(SET_VIDEO_FILE_INFO_NAMESPACE, SET_VIDEO_FILE_INFO_METHOD_NAME);
    		request.addProperty(SET_VIDEO_FILE_INFO_METHOD_PARAM_NAME, videoFileDetails);

    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    		envelope.dotNet = true;
    		envelope.setOutputSoapObject(request);

    		// The 15000 is ksoap2's timeout in milliseconds.
    		HttpTransportSE transportSE = new HttpTransportSE(SET_VIDEO_FILE_INFO_URL, 15000);
    		transportSE.call(SET_VIDEO_FILE_INFO_SOAP_ACTION, envelope);

    		// get response
    		String responseMsg = "";

    		if(envelope.getResponse() != null){
    			responseMsg = envelope.getResponse().toString();

    			JSONObject jsonObject = new JSONObject(responseMsg);

    			// getBoolean throws when Success is missing or not a boolean, which the catch
    			// turns into false.
    			success = jsonObject.getBoolean("Success");

    			String errorMsg = "";

    			// ErrorMessage is optional and is only logged when Success is false.
    			if(jsonObject.has("ErrorMessage")){
    				errorMsg = jsonObject.getString("ErrorMessage");
    			}

                if(success == false){
                	PdaApp.logToLogFile("sendVideoFileInfoToVCRFService - Msg from VCRF service: " + errorMsg);
                }
    		}
    	}catch(Exception ex){
    		success = false;
    		PdaApp.logToLogFile("sendVideoFileInfoToVCRFService - Exception: " + Log.getStackTraceString(ex));
    	}

    	return success;
    }
    
    /**
     * Runs readInstallationConfiguration on AsyncTask's worker thread and reports through the
     * listener on the main thread.
     */
    private class ReadInstallationConfigTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String installationId;
        private ReadConfigurationListener listener;

        public ReadInstallationConfigTask(Context context, String installationId, ReadConfigurationListener listener) {
            this.context = context;
            this.installationId = installationId;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Always non-null, as readInstallationConfiguration returns only literal or assigned
            // Booleans, so unboxing in onPostExecute cannot fail.
            Boolean success = readInstallationConfiguration(installationId, context);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no listener the result is dropped; the settings were still stored in the
            // background step.
            if (listener != null) {
                if (result) {
                    listener.onReadConfigurationSuccess();
                } else {
                    listener.onReadConfigurationFailure();
                }
            }
        }
    }
    
    /**
     * Runs sendVideoFileInfoToVCRFService on AsyncTask's worker thread and reports through the
     * listener on the main thread.
     */
    private class SendVideoFileInfoTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private String videoFileDetails;
        private SendVideoFileInfoListener listener;

        public SendVideoFileInfoTask(Context context, String videoFileDetails, SendVideoFileInfoListener listener) {
            this.context = context;
            this.videoFileDetails = videoFileDetails;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The context is passed along but the send method makes no use of it.
            Boolean success = sendVideoFileInfoToVCRFService(videoFileDetails, context);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // With no listener the outcome is discarded after the call has been made.
            if (listener != null) {
            	if (result) {
                    listener.onSendSuccess();
                } else {
                    listener.onSendFailure();
                }
            }
        }
    }
    
    /**
     * A key already kept as a number (inventory due days, system type, sound volume, last job id,
     * last driver or vehicle id, tones) is written as a number, as other methods read it with
     * getInt; any other key is written as a String.
     */
    public void SetParameter(String key, String value) {
		SharedPreferences installationConfigPreferences = getInstallationConfigPreferences(PdaApp.context);
		SharedPreferences.Editor editor = installationConfigPreferences.edit();

		// The type check looks at the value stored now, so a numeric key never yet stored goes in
		// as a String; for an int key a non-numeric value makes parseInt throw before anything is
		// written.
		if (installationConfigPreferences.getAll().get(key) instanceof Integer)
			editor.putInt(key, Integer.parseInt(value));
		else
			editor.putString(key, value);
		
		editor.commit();
	}
    
    /**
     * Checks the PIN of the first driver whose id matches; no match, a null PIN or any exception
     * while loading drivers gives false. The vehicle id takes no part in the check.
     */
    public boolean validateLogin(int driverId, int vehicleId, String pinNumber) {
        try {
            for (DriverEntity driver: DriverManager.getInstance().getAllDrivers()) {
                if (driver.getId() == driverId) {
                    return driver.getPinCode().equals(pinNumber);
                }
            }
        } catch (Exception e) {
            Log.e("ApexRMS", "validateLogin - db helper not set");
        }
        return false;
    }
    
    /**
     * One red lamp record; toString and getRedLampInfo must keep the same field order, as it is
     * the only format the stored string has.
     */
    public class RedLampInfo{		
		private String uuid;		
		private String vehicleId;		
		private String driverId;		
		private String activateDateTime;		
		private Byte reason;		
		private String deActivateDateTime;		
		private String reasonNote;
		
		/**
		 * Gives a new record a random UUID; every other field stays null, so toString writes
		 * "null" for each of them.
		 */
		public RedLampInfo(){			
			UUID uuid = UUID.randomUUID();			
			this.uuid = uuid.toString();
		}

		/**
		 * Takes every field as given; getRedLampInfo passes empty strings for missing fields and
		 * null for a missing reason.
		 */
		public RedLampInfo( String uuid, String vehicleId, String driverId,
			    String activateDateTime, Byte reason, String deActivateDateTime,
			    String reasonNote) {
			this.uuid = uuid;
			this.vehicleId = vehicleId;
			this.driverId = driverId;
			this.activateDateTime = activateDateTime;
			this.reason = reason;
			this.deActivateDateTime = deActivateDateTime;		
			this.reasonNote = reasonNote;
		}
		
		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getVehicleId() {
			return vehicleId;
		}

		public void setVehicleId(String vehicleId) {
			this.vehicleId = vehicleId;
		}
		
		public String getReasonNote() {
			return reasonNote;
		}

		public void setReasonNote(String reasonNote) {
			this.reasonNote = reasonNote;
		}

		public String getDriverId() {
			return driverId;
		}

		public void setDriverId(String driverId) {
			this.driverId = driverId;
		}

		public String getActivateDateTime() {
			return activateDateTime;
		}

		public void setActivateDateTime(String activateDateTime) {
			this.activateDateTime = activateDateTime;
		}

		public Byte getReason() {
			return reason;
		}

		public void setReason(Byte reason) {
			this.reason = reason;
		}

		public String getDeActivateDateTime() {
			return deActivateDateTime;
		}

		public void setDeActivateDateTime(String deActivateDateTime) {
			this.deActivateDateTime = deActivateDateTime;
		}

		/**
		 * Fields are joined with no escaping; a comma inside any field but the last would shift
		 * the fields when getRedLampInfo parses the string back.
		 */
		@Override		
		public String toString(){			
			//index - uuid,VehicleId,DriverId,ActivateDateTm,Reason,DeactivateDateTm,ReasonNote			
			//           0                1                  2                3            4              5              6			
			return uuid + "," + vehicleId + "," + driverId + ","
					+ activateDateTime + "," + reason + ","
					+ deActivateDateTime + "," + reasonNote;
		}
	}
}

/*
 * Shows device settings read from configManager and writes them back in two ways. Most checkbox
 * handlers save their flag as soon as they are tapped. The text fields and the two spinners are
 * saved only in onBackPressed, and only after its range checks pass. onCreate binds every view
 * before loadSettings fills them, and both the handlers and loadSettings rely on those bound
 * fields. The clear button asks for confirmation and then deletes every stored job.
 */
package com.zalrorix.rms.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.enums.FuelEntryOption;

import java.util.List;

public class AppSettingActivity extends BaseActivity {
	CheckBox settings_risk_assesment_chk, settings_prevent_driver_from_altering_times_chk, settings_condition_report_chk,
			settings_force_mileage_outcome_chk,	settings_enable_gps_chk, settings_redeployed_job_notifications_chk,
			settings_force_inventory_check_chk, settings_use_device_dt_for_tracking_chk, settings_upload_vcrf_unmetered_chk,
			settings_auto_refresh_menu_chk;
	TextView settings_ip_address_lbl; 
	EditText settings_image_validity_days_txt,
			 settings_inventory_check_due_days_txt,
			 settings_hied_caller_id_txt,
			 settings_keep_completed_record_days_txt;
	/**
	 * The order sets the spinner positions. populateDailyCheckSpinner maps the stored text to
	 * index 0 to 3 by this order, and onBackPressed saves the selected label text itself, so these
	 * labels must match the stored values.
	 */
	private static final String[] daily_check_options = { "Disabled", "Enabled", "Remind", "Forced" };
	Spinner settings_daily_check_options_spinner, settings_fuel_entry_spinner;
    public AppSettingActivity() {
		super(R.string.sign_in_setting_title, false, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_setting);
		settings_risk_assesment_chk = (CheckBox)findViewById(R.id.settings_risk_assesments_chk);
		settings_prevent_driver_from_altering_times_chk = (CheckBox)findViewById(R.id.settings_prevent_driver_from_altering_times_chk);
		settings_condition_report_chk = (CheckBox)findViewById(R.id.settings_condition_report_chk);
		settings_force_mileage_outcome_chk = (CheckBox)findViewById(R.id.settings_force_mileage_outcome_chk);
		settings_enable_gps_chk = (CheckBox)findViewById(R.id.settings_enable_gps_chk);
		settings_use_device_dt_for_tracking_chk = (CheckBox)findViewById(R.id.settings_use_device_dt_for_tracking_chk);
		settings_force_inventory_check_chk = (CheckBox)findViewById(R.id.settings_force_inventory_check_chk);
		settings_ip_address_lbl = (TextView)findViewById(R.id.settings_ip_address_lbl);
		settings_image_validity_days_txt = (EditText)findViewById(R.id.settings_image_validity_days_txt);
		settings_inventory_check_due_days_txt = (EditText)findViewById(R.id.settings_inventory_check_due_days_txt);
		settings_hied_caller_id_txt = (EditText)findViewById(R.id.settings_hied_caller_id_txt);
		settings_keep_completed_record_days_txt = (EditText)findViewById(R.id.settings_keep_completed_record_days_txt);
		settings_redeployed_job_notifications_chk = (CheckBox)findViewById(R.id.settings_redeployed_job_notifications_chk);
		settings_daily_check_options_spinner = (Spinner)findViewById(R.id.settings_daily_check_options_spinner);
		settings_fuel_entry_spinner = (Spinner)findViewById(R.id.settings_fuel_entry_spinner);
		settings_upload_vcrf_unmetered_chk = (CheckBox)findViewById(R.id.settings_upload_vcrf_unmetered_chk);
		settings_auto_refresh_menu_chk = (CheckBox)findViewById(R.id.settings_auto_refresh_menu_chk);

		// Runs after every field above is bound, since it reads and writes all of them.
		loadSettings();
	}

	@Override
    protected void onPreviousButtonClicked() {}

	@Override
    protected void onNextButtonClicked() {}

	/**
	 * The value is saved at once, apart from the validation in onBackPressed, and a later error
	 * dialog there does not undo it.
	 */
	public void settings_risk_assesment_click(View v) {
		configManager.setRiskAssesment(this, settings_risk_assesment_chk.isChecked());
    }
	
	public void settings_prevent_driver_from_altering_times_click(View v) {
		configManager.setPreventDriverFromAlteringTimes(this, settings_prevent_driver_from_altering_times_chk.isChecked());
    }

	public void settings_force_mileage_outcome_chk_click(View v) {
		configManager.setForceMileageAndOutcome(this, settings_force_mileage_outcome_chk.isChecked());  
	}
	
	public void settings_condition_report_chk_click(View v) {
		configManager.setForceConditionReports(this, settings_condition_report_chk.isChecked());  
	}

	public void settings_upload_vcrf_unmetered_chk_click(View v) {
		configManager.setUploadVideoVcrfOnUnmeteredConnectionsOnly(this, settings_upload_vcrf_unmetered_chk.isChecked());
	}

	public void settings_auto_refresh_menu_chk_click(View v) {
		configManager.setAutoRefreshMenuEnabled(settings_auto_refresh_menu_chk.isChecked());
	}
	
	/**
	 * Only the days field changes here; the forced flag itself is not written. Checking enables
	 * the field, and it is filled with the stored due days only when the stored config already has
	 * the check forced; otherwise it is left blank. Unchecking disables and blanks it.
	 * onBackPressed then saves the field, storing -1 when it is blank.
	 */
	public void settings_force_inventory_check_chk_click(View v) {
        if(settings_force_inventory_check_chk.isChecked() ){
            settings_inventory_check_due_days_txt.setEnabled(true);

            if(configManager.isVehicleInventoryCheckForced()) {
            	settings_inventory_check_due_days_txt.setText(String.valueOf(configManager.getInventoryCheckDueDays()));
            }
            else {
            	settings_inventory_check_due_days_txt.setText("");
            }
        }
        else{
            settings_inventory_check_due_days_txt.setEnabled(false);
            settings_inventory_check_due_days_txt.setText("");
        }
	}
	
	/**
	 * The device-time option is usable only while GPS is checked, the same rule loadSettings
	 * applies. The device-time option's own stored value is left as it is.
	 */
	public void settings_enable_gps_chk_click(View v) {
        configManager.setGpsEnabled(this, settings_enable_gps_chk.isChecked());
        settings_use_device_dt_for_tracking_chk.setEnabled(settings_enable_gps_chk.isChecked());
        PdaApp.logToLogFile("Pda settings, Enable GPS - " + Boolean.toString(settings_enable_gps_chk.isChecked()));
	}
	
	public void settings_use_device_dt_for_tracking_chk_click(View v) {
        configManager.setUseDeviceDatetimeForTracking(settings_use_device_dt_for_tracking_chk.isChecked());
        PdaApp.logToLogFile("Pda settings, Use Device Datetime For Tracking - " + Boolean.toString(settings_use_device_dt_for_tracking_chk.isChecked()));
	}
	
	public void settings_redeployed_job_notifications_chk_click(View v) {
        configManager.setRedeployedJobNotificationsEnabled(this, settings_redeployed_job_notifications_chk.isChecked());    
	}
	
	public void settings_clear_button_click(View v) {
		_clearJobs();
	}

	/**
	 * Fills every view from configManager. In two places below the order of steps matters.
	 */
	private void loadSettings()
	{
        settings_prevent_driver_from_altering_times_chk.setChecked(configManager.isPreventDriverFromAlteringTimesEnabled(this));
        settings_risk_assesment_chk.setChecked(configManager.isRiskAssesmentEnabled(this));
        settings_condition_report_chk.setChecked(configManager.isForceConditionReportsEnabled(this));
        settings_force_mileage_outcome_chk.setChecked(configManager.isForceMileageAndOutcomeEnabled(this));
        Integer port;

        // A non-null overriding TLS port takes the place of the regular server port. The label
        // reads as a space, the server IP, a space and colon, then the port, for example " host
        // :443".
        if (configManager.getOverridingTLSServerPort(this) != null) {
            port = configManager.getOverridingTLSServerPort(this);
        } else {
            port = configManager.getServerPort(this);
        }

        settings_ip_address_lbl.setText(" " + configManager.getServerIp(this) + " :" + port);
        settings_enable_gps_chk.setChecked(configManager.isGpsEnabled(this));
        settings_use_device_dt_for_tracking_chk.setChecked(configManager.isUseDeviceDatetimeForTrackingEnabled());
		settings_image_validity_days_txt.setText(String.valueOf(configManager.getImageValidityDays(this)));
												 
		// This text is replaced just below by the forced-check branch, which blanks it when the
		// check is off.
		settings_inventory_check_due_days_txt.setText(String.valueOf(configManager.getInventoryCheckDueDays()));
		settings_hied_caller_id_txt.setText(String.valueOf(configManager.getHideCallerIdPrefix(this)));
		settings_keep_completed_record_days_txt.setText(String.valueOf(configManager.getDaysToKeepCompletedRecords()));

		settings_redeployed_job_notifications_chk.setChecked(configManager.isRedeployedJobNotificationsEnabled(this));
	    	
		settings_force_inventory_check_chk.setChecked(configManager.isVehicleInventoryCheckForced());

        if(settings_force_inventory_check_chk.isChecked()){
            settings_inventory_check_due_days_txt.setEnabled(true);
            settings_inventory_check_due_days_txt.setText(String.valueOf(configManager.getInventoryCheckDueDays()));
        }
        else{
            settings_inventory_check_due_days_txt.setEnabled(false);
            settings_inventory_check_due_days_txt.setText("");
        }
        
        // This must come after the GPS checkbox is loaded above, because it copies that checkbox's
        // state.
        settings_use_device_dt_for_tracking_chk.setEnabled(settings_enable_gps_chk.isChecked());
        
        populateDailyCheckSpinner();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, FuelEntryOption.getNames());
		settings_fuel_entry_spinner.setAdapter(adapter);
		// The stored value is used directly as a position in the FuelEntryOption.getNames() list,
		// so it must fall within that list.
		settings_fuel_entry_spinner.setSelection((configManager.getFuelEntryEnabled()));

		settings_upload_vcrf_unmetered_chk.setChecked(configManager.getUploadVideoVcrfOnUnmeteredConnectionsOnly(this));

		settings_auto_refresh_menu_chk.setChecked(configManager.hasAutoRefreshMenuEnabled());
	}

	/**
	 * Builds the adapter from daily_check_options with the platform drop-down row layout, then
	 * selects the row matching the stored option text.
	 */
	private void populateDailyCheckSpinner(){
    	
    	ArrayAdapter<String> daily_check_options_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, daily_check_options);
    	daily_check_options_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	settings_daily_check_options_spinner.setAdapter(daily_check_options_adapter);
    	
    	String selectedDailyVehicleCHeckOption = configManager.getDailyVehicleCheckOption();
		// A stored value that matches none of the four labels sets no selection, and the spinner
		// stays on its first label.
		switch (selectedDailyVehicleCHeckOption) {
		case "Disabled":
			settings_daily_check_options_spinner.setSelection(0);
			break;
		case "Enabled":
			settings_daily_check_options_spinner.setSelection(1);
			break;
		case "Remind":
			settings_daily_check_options_spinner.setSelection(2);
			break;
		case "Forced":
			settings_daily_check_options_spinner.setSelection(3);
			break;
		}
    	
    }

    /**
     * Jobs are deleted only from the OK button. Choosing No, or cancelling with back or an outside
     * tap, closes the dialog without change.
     */
    private void _clearJobs()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.settings_clear_jobs_prompt);
    	builder.setCancelable(true);
    	builder.setNegativeButton(android.R.string.no, null);
    	
    	builder.setPositiveButton(android.R.string.ok,
    		new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which)
    			{
    	    		PdaApp.logToLogFile("Setting screen - Ok pressed on delete all jobs");
    				
    				// delete all jobs
        			List<JobEntity> lje = jobsManager.getAllJobs();
        			// A null list is skipped, but the jobs-deleted toast below still shows.
        			if (lje != null)
        				for(JobEntity j : lje)
        					jobsManager.DeleteJob(j);

        			showToast(getResources().getString(R.string.sign_in_menu_jobs_deleted));
    			}
    		});
	
    	AlertDialog alert = builder.create();
    	alert.show();
    }

	/**
	 * Both day fields are validated before anything is saved, so an error dialog returns with
	 * nothing written and the screen still open. For example, keep-days "45" fails the 0 to 30
	 * range, and "abc" becomes -1 and fails as well. A blank keep-days field saves the default of
	 * 30.
	 */
	@Override 
    public void onBackPressed() {
		int _keepCompletedRecordDays = 30;

		if(settings_keep_completed_record_days_txt.getText().toString().trim().length() > 0) {
			try {
				_keepCompletedRecordDays = Integer.parseInt(settings_keep_completed_record_days_txt.getText().toString().trim());
			} catch (NumberFormatException e) {
				_keepCompletedRecordDays = -1;
			}

			if(_keepCompletedRecordDays < 0 || _keepCompletedRecordDays > 30) {
			    showMessageDialog("Error", this.getResources().getString(R.string.settings_keep_record_days_error));
			    return;
			}
		}
		
		// Inventory days must be 1 to 31, and a non-number becomes -1 and fails. A blank field
		// stores -1, as happens after the force checkbox is unchecked.
		if(settings_inventory_check_due_days_txt.getText().length() > 0) {
		
	        Integer _days;
			try {
				_days = Integer.parseInt(settings_inventory_check_due_days_txt.getText().toString());
			} catch (NumberFormatException e) {
				_days = -1;
			}
			if(_days != null)
			{
			    if(_days <= 0 || _days > 31){
			        showMessageDialog("Invalid Value", this.getResources().getString(R.string.settings_inventory_days_error));
			        return;
			    }
				configManager.setInventoryCheckDueDays(PdaApp.context, _days);
			}
		} else {
			configManager.setInventoryCheckDueDays(PdaApp.context, -1);
		}		
		// An empty image-validity field, or a number too large to store, leaves the stored value unchanged.
		if(settings_image_validity_days_txt.getText().length() > 0) {
			try {
				configManager.setImageValidityDays(PdaApp.context, Integer.parseInt(settings_image_validity_days_txt.getText().toString()));
			} catch (NumberFormatException e) {
			}
		}
		// Saving starts here and runs with no further checks. The caller ID prefix is stored
		// exactly as typed, without trimming.
		configManager.setHideCallerIdPrefix(PdaApp.context, settings_hied_caller_id_txt.getText().toString());
		configManager.setDaysToKeepCompletedRecords(PdaApp.context, String.valueOf(_keepCompletedRecordDays));
		// Stores the spinner label itself, one of the four option strings that
		// populateDailyCheckSpinner reads back.
		configManager.setDailyVehicleCheckOption(settings_daily_check_options_spinner.getSelectedItem().toString());
		// The shown name is turned back into its FuelEntryOption with valueOf, so getNames() must
		// return the constant names. The option's id is stored as a string, not the spinner
		// position.
		configManager.setFuelEntryEnabled(PdaApp.context, String.valueOf(FuelEntryOption.valueOf(settings_fuel_entry_spinner.getSelectedItem().toString()).getFuelEntryOptionId()));
    	// Replaces the default back handling, so the screen closes only once every check has
    	// passed.
    	finish();
	}
}

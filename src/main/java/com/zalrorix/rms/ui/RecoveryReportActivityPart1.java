/*
 * First page of the recovery report: it shows vehicle condition, time of day and weather controls,
 * and keeps them in step with the shared static PdaApp.CURRENT_RECOVERY_REPORT. onCreate reads
 * READ_ONLY_FLAG from the launching intent, binds the views in loadViews and only then fills them
 * in Populate, which relies on the bound fields. In edit mode, Next writes the controls into the
 * shared report, creating the report if needed, and returns RESULT_OK. In read-only mode, Next
 * opens page 2 with the flag set, and Back jumps to DeliveryReportActivityPart1.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.zalrorix.rms.enums.RecoveryReportTimeOfDay;
import com.zalrorix.rms.enums.RecoveryReportVehicleCondition;
import com.zalrorix.rms.enums.RecoveryReportWeather;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

import java.util.Date;

public class RecoveryReportActivityPart1 extends BaseActivity {
	
	

	/**
	 * View fields stay null until loadViews runs, so any method that touches them must run after
	 * it.
	 */
	RadioButton rcrep1_time_day_radio;
	RadioButton rcrep1_time_night_radio;
	CheckBox rcrep1_vehicle_clean_chk;
	CheckBox rcrep1_vehicle_dirty_chk;
	CheckBox rcrep1_vehicle_unable_to_see_chk;
	CheckBox rcrep1_vehicle_wet_chk;
	CheckBox rcrep1_weather_fog_chk;
	CheckBox rcrep1_weather_raining_chk;
	CheckBox rcrep1_weather_snowing_chk;
	/**
	 * The initial true is always replaced in onCreate, where a missing extra yields false, so a
	 * caller that does not pass the flag gets an editable page.
	 */
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart1(){
		super(R.string.rcrep1_title,false, true, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_report_1);
        
        readOnlyFlag = getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
        
        // loadViews must come first because Populate calls setChecked on every bound field.
        loadViews();
        Populate();
        
    }

	/**
	 * Fills the controls only when a shared report exists; otherwise they keep their layout
	 * defaults and the read-only disabling below is skipped as well.
	 */
	private void Populate() {
		if (PdaApp.CURRENT_RECOVERY_REPORT != null){
			
			rcrep1_vehicle_clean_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasVehicleConditionValue(RecoveryReportVehicleCondition.Clean));
			rcrep1_vehicle_dirty_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasVehicleConditionValue(RecoveryReportVehicleCondition.Dirty));
			rcrep1_vehicle_wet_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasVehicleConditionValue(RecoveryReportVehicleCondition.Wet));
			rcrep1_vehicle_unable_to_see_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasVehicleConditionValue(RecoveryReportVehicleCondition.Unable_to_see_fully));
			// Each radio is ticked only when the stored time of day equals its own value, so a
			// stored Night leaves the day radio unticked.
			rcrep1_time_day_radio.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.getTimeOfDay().equals(RecoveryReportTimeOfDay.Day));
			rcrep1_time_night_radio.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.getTimeOfDay().equals(RecoveryReportTimeOfDay.Night));
			rcrep1_weather_raining_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasWeatherValue(RecoveryReportWeather.Raining));
			rcrep1_weather_snowing_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasWeatherValue(RecoveryReportWeather.Snowing));
			rcrep1_weather_fog_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasWeatherValue(RecoveryReportWeather.Fog));
			
			if (readOnlyFlag){
				rcrep1_time_day_radio.setEnabled(false);
				rcrep1_time_night_radio.setEnabled(false);
				rcrep1_vehicle_clean_chk.setEnabled(false);
				rcrep1_vehicle_dirty_chk.setEnabled(false);
				rcrep1_vehicle_unable_to_see_chk.setEnabled(false);
				rcrep1_vehicle_wet_chk.setEnabled(false);				
				rcrep1_weather_fog_chk.setEnabled(false);
				rcrep1_weather_raining_chk.setEnabled(false);
				rcrep1_weather_snowing_chk.setEnabled(false);
			}
		}
	}

	private void loadViews() {

		rcrep1_vehicle_clean_chk = (CheckBox)findViewById(R.id.rcrep1_vehicle_clean_chk);
		rcrep1_vehicle_dirty_chk = (CheckBox)findViewById(R.id.rcrep1_vehicle_dirty_chk);
		rcrep1_vehicle_wet_chk = (CheckBox)findViewById(R.id.rcrep1_vehicle_wet_chk);
		rcrep1_vehicle_unable_to_see_chk = (CheckBox)findViewById(R.id.rcrep1_vehicle_unable_to_see_chk);
		rcrep1_time_day_radio = (RadioButton)findViewById(R.id.rcrep1_time_day_radio);
		rcrep1_time_night_radio = (RadioButton)findViewById(R.id.rcrep1_time_night_radio);
		rcrep1_weather_raining_chk = (CheckBox)findViewById(R.id.rcrep1_weather_raining_chk);
		rcrep1_weather_snowing_chk = (CheckBox)findViewById(R.id.rcrep1_weather_snowing_chk);
		rcrep1_weather_fog_chk = (CheckBox)findViewById(R.id.rcrep1_weather_fog_chk);
		
    }

	/**
	 * Copies the controls into the shared report. When no report exists yet, it first creates one,
	 * stamped with the current job's send id and the current time.
	 */
	private void populateReport() {
		if (PdaApp.CURRENT_RECOVERY_REPORT == null){
			PdaApp.CURRENT_RECOVERY_REPORT = new RecoveryReportEntity();
			PdaApp.CURRENT_RECOVERY_REPORT.setJobSendId(PdaApp.getCurrentJob().getJobSendId());
			PdaApp.CURRENT_RECOVERY_REPORT.setDateTime(new Date());
		}
				
		// The add calls below only ever add, so without this reset an option saved earlier and now
		// unticked would stay; e.g. Clean saved before, now only Wet ticked, gives just Wet.
		PdaApp.CURRENT_RECOVERY_REPORT.setVehicleCleanlinessValues(0); //Clear all vehicle condition options
		
		if (rcrep1_vehicle_clean_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addVehicleConditionValue(RecoveryReportVehicleCondition.Clean);
		}
		if (rcrep1_vehicle_dirty_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addVehicleConditionValue(RecoveryReportVehicleCondition.Dirty);
		}
		if (rcrep1_vehicle_wet_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addVehicleConditionValue(RecoveryReportVehicleCondition.Wet);
		}
		if (rcrep1_vehicle_unable_to_see_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addVehicleConditionValue(RecoveryReportVehicleCondition.Unable_to_see_fully);
		}
		
		// If neither radio is ticked, Day is stored.
		PdaApp.CURRENT_RECOVERY_REPORT.setTimeOfDay(rcrep1_time_night_radio.isChecked() ? RecoveryReportTimeOfDay.Night : RecoveryReportTimeOfDay.Day);
		
		// Same reset as for vehicle condition, so the weather set matches exactly the three boxes
		// as they stand now.
		PdaApp.CURRENT_RECOVERY_REPORT.setWeatherValues(0);
		if (rcrep1_weather_raining_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addWeatherValue(RecoveryReportWeather.Raining);
		}
		if (rcrep1_weather_snowing_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addWeatherValue(RecoveryReportWeather.Snowing);
		}
		if (rcrep1_weather_fog_chk.isChecked()){
			PdaApp.CURRENT_RECOVERY_REPORT.addWeatherValue(RecoveryReportWeather.Fog);
		}
	}

	/**
	 * In edit mode Back asks for confirmation, and yes finishes without copying the controls into
	 * the report; in read-only mode it leaves the report flow altogether.
	 */
	@Override
	public void onBackPressed(){
		
		if (!readOnlyFlag) {
			YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.rcrep_quit_prompt), getString(R.string.general_not_now_button));
	
			dialog.setOnYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			dialog.show();
		}
		else {
			Intent intent = new Intent(this, DeliveryReportActivityPart1.class);
			// With these flags an existing DeliveryReportActivityPart1 in the task is brought to
			// the front, and the activities above it are removed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
    }
	/**
	 * Does nothing on this page, as there is no earlier page to return to.
	 */
	@Override
	protected void onPreviousButtonClicked() {
	}

	@Override
	protected void onNextButtonClicked() {
		// In edit mode this page saves, returns RESULT_OK and finishes; it does not start page 2
		// itself.
		if (!readOnlyFlag) {
			populateReport();
			Intent intent = new Intent(); 
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else {
			// In read-only mode page 2 is started directly and this page is not finished, so page
			// 2's Previous returns here.
			Intent intent = new Intent(this,RecoveryReportActivityPart2.class);
			intent.putExtra("READ_ONLY_FLAG", true);
			startActivity(intent);
		}
	}
}

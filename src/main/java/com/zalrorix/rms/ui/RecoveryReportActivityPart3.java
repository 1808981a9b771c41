/*
 * Third page of the recovery report: it records the lift type with four radios and the lift checks
 * with six checkboxes on the shared PdaApp.CURRENT_RECOVERY_REPORT. The four click handlers keep
 * the radios exclusive, each ticking its own radio and unticking the other three. In edit mode,
 * Previous and Next save the controls and return RESULT_BACK or RESULT_OK. In read-only mode,
 * Previous just finishes and Next opens page 4. Back in edit mode asks for confirmation and on yes
 * sets the shared report to null.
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
import com.zalrorix.rms.enums.RecoveryReportLiftCheck;
import com.zalrorix.rms.enums.RecoveryReportLiftType;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

public class RecoveryReportActivityPart3 extends BaseActivity {
	
	private RadioButton rcrep3_rear_lift_radio;
	private RadioButton rcrep3_front_lift_radio;	
	private RadioButton rcrep3_total_lift_radio;
	private RadioButton rcrep3_straight_bar_radio;
	private CheckBox rcrep3_propshaft_removed_chk;
	private CheckBox rcrep3_halfshaft_removed_chk;
	private CheckBox rcrep3_brakes_released_chk;
	private CheckBox rcrep3_llc_chk;
	private CheckBox rcrep3_d_wheels_chk;
	private CheckBox rcrep3_m_wheels_chk;
	/**
	 * Replaced in onCreate, where a missing extra yields false, so a page opened without the flag
	 * is editable.
	 */
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart3(){
		super(R.string.rcrep3_title, true, true, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_report_3);
        readOnlyFlag = getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
        // Views must be bound before Populate ticks and disables them.
        loadViews();
        Populate();
    }

	private void Populate() {
		if (PdaApp.CURRENT_RECOVERY_REPORT != null){
			// With no stored lift type, all four radios keep their layout defaults, and equals is
			// never called on null.
			if (PdaApp.CURRENT_RECOVERY_REPORT.getLiftType() != null){
				rcrep3_rear_lift_radio.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.getLiftType().equals(RecoveryReportLiftType.Rear_Lift));
				rcrep3_front_lift_radio.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.getLiftType().equals(RecoveryReportLiftType.Front_Lift));
				rcrep3_total_lift_radio.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.getLiftType().equals(RecoveryReportLiftType.Total_Lift));
				rcrep3_straight_bar_radio.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.getLiftType().equals(RecoveryReportLiftType.Straight_Bar));
			}
			
			rcrep3_propshaft_removed_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasLiftCheckValue(RecoveryReportLiftCheck.Propshaft_Removed));
			rcrep3_halfshaft_removed_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasLiftCheckValue(RecoveryReportLiftCheck.Halfshaft_Removed));
			rcrep3_brakes_released_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasLiftCheckValue(RecoveryReportLiftCheck.Brakes_Released));
			rcrep3_llc_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasLiftCheckValue(RecoveryReportLiftCheck.LLC));
			rcrep3_d_wheels_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasLiftCheckValue(RecoveryReportLiftCheck.D_Wheels));
			rcrep3_m_wheels_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.hasLiftCheckValue(RecoveryReportLiftCheck.M_Wheels));
		}
		
		// Unlike page 1, disabling sits outside the report check, so read-only applies even when
		// no report exists.
		if (readOnlyFlag){
			rcrep3_rear_lift_radio.setEnabled(false);
			rcrep3_front_lift_radio.setEnabled(false);	
			rcrep3_total_lift_radio.setEnabled(false);
			rcrep3_straight_bar_radio.setEnabled(false);
			rcrep3_propshaft_removed_chk.setEnabled(false);
			rcrep3_halfshaft_removed_chk.setEnabled(false);
			rcrep3_brakes_released_chk.setEnabled(false);
			rcrep3_llc_chk.setEnabled(false);
			rcrep3_d_wheels_chk.setEnabled(false);
			rcrep3_m_wheels_chk.setEnabled(false);
		}
	}

	private void loadViews() {
		
		rcrep3_rear_lift_radio = (RadioButton)findViewById(R.id.rcrep3_rear_lift_radio);
		rcrep3_front_lift_radio = (RadioButton)findViewById(R.id.rcrep3_front_lift_radio);	
		rcrep3_total_lift_radio = (RadioButton)findViewById(R.id.rcrep3_total_lift_radio);
		rcrep3_straight_bar_radio = (RadioButton)findViewById(R.id.rcrep3_straight_bar_radio);
		rcrep3_propshaft_removed_chk = (CheckBox)findViewById(R.id.rcrep3_propshaft_removed_chk);
		rcrep3_halfshaft_removed_chk = (CheckBox)findViewById(R.id.rcrep3_halfshaft_removed_chk);
		rcrep3_brakes_released_chk = (CheckBox)findViewById(R.id.rcrep3_brakes_released_chk);
		rcrep3_llc_chk = (CheckBox)findViewById(R.id.rcrep3_llc_chk);
		rcrep3_d_wheels_chk = (CheckBox)findViewById(R.id.rcrep3_d_wheels_chk);
		rcrep3_m_wheels_chk = (CheckBox)findViewById(R.id.rcrep3_m_wheels_chk);
    }

	/**
	 * Only a ticked radio changes the lift type; if none is ticked, any type saved earlier is kept
	 * rather than cleared.
	 */
	private void populateReport() {
		if (rcrep3_rear_lift_radio.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.setLiftType(RecoveryReportLiftType.Rear_Lift);
		else if (rcrep3_front_lift_radio.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.setLiftType(RecoveryReportLiftType.Front_Lift);
		else if (rcrep3_total_lift_radio.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.setLiftType(RecoveryReportLiftType.Total_Lift);
		else if (rcrep3_straight_bar_radio.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.setLiftType(RecoveryReportLiftType.Straight_Bar);

		// The checks below only add, so this reset stops earlier values from surviving; e.g.
		// Brakes_Released and LLC saved, then LLC unticked, leaves only Brakes_Released.
		PdaApp.CURRENT_RECOVERY_REPORT.setLiftCheckValues(0);  //Clear all checks values
		
		if (rcrep3_propshaft_removed_chk.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.addLiftCheckValue(RecoveryReportLiftCheck.Propshaft_Removed);
		if (rcrep3_halfshaft_removed_chk.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.addLiftCheckValue(RecoveryReportLiftCheck.Halfshaft_Removed);
		if (rcrep3_brakes_released_chk.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.addLiftCheckValue(RecoveryReportLiftCheck.Brakes_Released);
		if (rcrep3_llc_chk.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.addLiftCheckValue(RecoveryReportLiftCheck.LLC);
		if (rcrep3_d_wheels_chk.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.addLiftCheckValue(RecoveryReportLiftCheck.D_Wheels);
		if (rcrep3_m_wheels_chk.isChecked())
			PdaApp.CURRENT_RECOVERY_REPORT.addLiftCheckValue(RecoveryReportLiftCheck.M_Wheels);
		
	}

	/**
	 * Each of the four handlers sets all four radios explicitly, so exactly one is ticked after
	 * any tap; adding a lift type means updating every handler.
	 */
	public void rcrep3_rear_lift_radio_click(View v){
		rcrep3_rear_lift_radio.setChecked(true);
		rcrep3_front_lift_radio.setChecked(false);
		rcrep3_total_lift_radio.setChecked(false);
		rcrep3_straight_bar_radio.setChecked(false);
	}

	public void rcrep3_front_lift_radio_click(View v){
		rcrep3_rear_lift_radio.setChecked(false);
		rcrep3_front_lift_radio.setChecked(true);
		rcrep3_total_lift_radio.setChecked(false);
		rcrep3_straight_bar_radio.setChecked(false);
	}

	public void rcrep3_total_lift_radio_click(View v){
		rcrep3_rear_lift_radio.setChecked(false);
		rcrep3_front_lift_radio.setChecked(false);
		rcrep3_total_lift_radio.setChecked(true);
		rcrep3_straight_bar_radio.setChecked(false);
	}

	public void rcrep3_straight_bar_radio_click(View v){
		rcrep3_rear_lift_radio.setChecked(false);
		rcrep3_front_lift_radio.setChecked(false);
		rcrep3_total_lift_radio.setChecked(false);
		rcrep3_straight_bar_radio.setChecked(true);
	}

	/**
	 * In edit mode a confirmed Back drops the whole shared report, not just this page; in
	 * read-only mode it returns to DeliveryReportActivityPart1 as the earlier pages do.
	 */
	@Override
	public void onBackPressed(){
		
		if (!readOnlyFlag) {

			YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.rcrep_quit_prompt), getString(R.string.general_not_now_button));
	
			dialog.setOnYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PdaApp.CURRENT_RECOVERY_REPORT = null;
					finish();
				}
			});
			
			dialog.show();
		}
		else {
			Intent intent = new Intent(this, DeliveryReportActivityPart1.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
    }

	/**
	 * In edit mode the lift data is saved before RESULT_BACK, so going back keeps this page's
	 * choices; in read-only mode it only finishes.
	 */
	@Override
	protected void onPreviousButtonClicked() {
		if (!readOnlyFlag) {
			populateReport();
			
			Intent intent = new Intent(); 
			setResult(RESULT_BACK, intent);
		}
		finish();
	}

	@Override
	protected void onNextButtonClicked() {
		// In edit mode the page saves, returns RESULT_OK and finishes.
		if (!readOnlyFlag) {
			populateReport();
			
			Intent intent = new Intent(); 
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else {
			// In read-only mode page 4 is started with the flag still set, and this page stays in
			// the back stack.
			Intent intent = new Intent(this,RecoveryReportActivityPart4.class);
			intent.putExtra("READ_ONLY_FLAG", true);
			startActivity(intent);
		}
	}
}

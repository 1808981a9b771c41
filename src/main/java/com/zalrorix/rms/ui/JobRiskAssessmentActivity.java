/*
 * Collects a four-part risk rating for the current job and sends it as a JobRiskAssessmentEntity
 * through messageManager, with each part picked from a row of three radio buttons.
 * radioButtonClick keeps each row to one checked button, and validateForm requires every row to be
 * set. okBtn_click then turns the checked button of each row into a level from 1 to 3 before
 * sending. The activity closes with RESULT_OK only after a send that does not throw, and cancel
 * closes it with RESULT_CANCELED.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.entities.JobRiskAssessmentEntity;

import java.sql.SQLException;

public class JobRiskAssessmentActivity extends BaseActivity {

	/**
	 * Each group of three fields is one row of the form, and the suffix 1 to 3 of the checked
	 * button becomes the saved risk level.
	 */
	private RadioButton jra_traffic_1;
	private RadioButton jra_traffic_2;
	private RadioButton jra_traffic_3;

	private RadioButton jra_location_1;
	private RadioButton jra_location_2;
	private RadioButton jra_location_3;

	private RadioButton jra_vehicle_1;
	private RadioButton jra_vehicle_2;
	private RadioButton jra_vehicle_3;

	private RadioButton jra_passenger_1;
	private RadioButton jra_passenger_2;
	private RadioButton jra_passenger_3;

	
	
	public JobRiskAssessmentActivity() {
		super(R.string.job_risk_assessment_title, true, false, false);
	}

	/**
	 * Click handler for all twelve buttons: it unchecks the three buttons of the row the clicked
	 * id belongs to, then checks the clicked one, so a row never shows two selections.
	 */
	public void radioButtonClick(View v){
		
		RadioButton rb = (RadioButton)v;
		if (rb.getId()==R.id.jra_traffic_1
				||rb.getId()==R.id.jra_traffic_2
				||rb.getId()==R.id.jra_traffic_3){
			jra_traffic_1.setChecked(false);
			jra_traffic_2.setChecked(false);
			jra_traffic_3.setChecked(false);
		}
		if (rb.getId()==R.id.jra_location_1
				||rb.getId()==R.id.jra_location_2
				||rb.getId()==R.id.jra_location_3){
			jra_location_1.setChecked(false);
			jra_location_2.setChecked(false);
			jra_location_3.setChecked(false);
		}
		if (rb.getId()==R.id.jra_vehicle_1
				||rb.getId()==R.id.jra_vehicle_2
				||rb.getId()==R.id.jra_vehicle_3){
			jra_vehicle_1.setChecked(false);
			jra_vehicle_2.setChecked(false);
			jra_vehicle_3.setChecked(false);
		}
		if (rb.getId()==R.id.jra_passenger_1
				||rb.getId()==R.id.jra_passenger_2
				||rb.getId()==R.id.jra_passenger_3){
			jra_passenger_1.setChecked(false);
			jra_passenger_2.setChecked(false);
			jra_passenger_3.setChecked(false);
		}
		
		// This runs after the clearing, so clicking a button that is already checked leaves it
		// checked instead of toggling it off.
		rb.setChecked(true);
		
	}
	
	public void okBtn_click(View v){
		
		if (validateForm()){
			// With no current job nothing is sent, and the activity stays open without a message.
			if (PdaApp.getCurrentJob()!=null){
				JobRiskAssessmentEntity jra = new JobRiskAssessmentEntity();
				jra.setJobSendId(PdaApp.getCurrentJob().getJobSendId());
				jra.setDriverId(configManager.getLastLoggedOnDriverId(this));
				
				// validateForm has already ensured that one button per row is checked, so the else
				// branch means button 3. For example, with traffic_2 checked, trr becomes 2.
				int trr = 1;
				if (jra_traffic_1.isChecked()) 
					trr = 1;
				else if (jra_traffic_2.isChecked()) 
					trr = 2;
				else
					trr = 3;
				jra.setTrafficRiskLevel(trr);
				
				int lrr = 1;
				if (jra_location_1.isChecked()) 
					lrr = 1;
				else if (jra_location_2.isChecked()) 
					lrr = 2;
				else
					lrr = 3;
				jra.setLocationRiskLevel(lrr);
				
				int vrr = 1;
				if (jra_vehicle_1.isChecked()) 
					vrr = 1;
				else if (jra_vehicle_2.isChecked()) 
					vrr = 2;
				else
					vrr = 3;
				jra.setVehicleRiskLevel(vrr);
				
				int prr = 1;
				if (jra_passenger_1.isChecked()) 
					prr = 1;
				else if (jra_passenger_2.isChecked()) 
					prr = 2;
				else
					prr = 3;
				jra.setPassengerRiskLevel(prr);
				
				
				try {
					// The activity closes only when the send does not throw. On SQLException it
					// stays open with the choices intact, so the user can press OK again.
					messageManager.SendJobRiskAssessment(jra);
					Intent intent = new Intent();
			    	setResult(RESULT_OK, intent);
			    	finish();
				} catch (SQLException e) {
					Log.e("JobRiskAssessment", "Sending job risk assessment failed", e);
					showToast("The risk assessment could not be sent. Please try again.");
				}
				
				
			}
		}
		else {
			showToast(getResources().getString(R.string.job_risk_assessment_validation_error));
		}
		
	}
	
	public void cancelBtn_click(View v){
		Intent intent = new Intent();
    	setResult(RESULT_CANCELED, intent);
    	finish();
	}
	
	/**
	 * Returns false as soon as any row has none of its three buttons checked, so an untouched form
	 * fails on the traffic row.
	 */
	private boolean validateForm(){
		if (!jra_traffic_1.isChecked()&& !jra_traffic_2.isChecked()&& !jra_traffic_3.isChecked())
			return false;
		if (!jra_location_1.isChecked()&& !jra_location_2.isChecked()&& !jra_location_3.isChecked())
			return false;

		if (!jra_vehicle_1.isChecked()&& !jra_vehicle_2.isChecked()&& !jra_vehicle_3.isChecked())
			return false;
		if (!jra_passenger_1.isChecked()&& !jra_passenger_2.isChecked()&& !jra_passenger_3.isChecked())
			return false;
		
		return true;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.job_risk_assessment);
		
		 // This must follow setContentView, since findViewById searches the layout that was just
		 // set.
		 loadViews();
	}
	
	private void loadViews(){
		
		jra_traffic_1 = (RadioButton)findViewById(R.id.jra_traffic_1);
		jra_traffic_2 = (RadioButton)findViewById(R.id.jra_traffic_2);
		jra_traffic_3 = (RadioButton)findViewById(R.id.jra_traffic_3);

		jra_location_1 = (RadioButton)findViewById(R.id.jra_location_1);
		jra_location_2 = (RadioButton)findViewById(R.id.jra_location_2);
		jra_location_3 = (RadioButton)findViewById(R.id.jra_location_3);

		jra_vehicle_1 = (RadioButton)findViewById(R.id.jra_vehicle_1);
		jra_vehicle_2 = (RadioButton)findViewById(R.id.jra_vehicle_2);
		jra_vehicle_3 = (RadioButton)findViewById(R.id.jra_vehicle_3);

		jra_passenger_1 = (RadioButton)findViewById(R.id.jra_passenger_1);
		jra_passenger_2 = (RadioButton)findViewById(R.id.jra_passenger_2);
		jra_passenger_3 = (RadioButton)findViewById(R.id.jra_passenger_3);

	}
	

	@Override
	protected void onPreviousButtonClicked() {
		// Do nothing
	}

	@Override
	protected void onNextButtonClicked() {
		// Do nothing
	}


	

}

/*
 * Asks which kind of job the current one is. Each of the two click handlers sets the matching
 * JobType on PdaApp's current job, saves it through jobsManager and closes with RESULT_OK. With no
 * current job a handler still closes with RESULT_OK without saving anything, so the caller cannot
 * tell from the result whether a type was stored.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.enums.JobType;

public class JobTypePromptActivity extends BaseActivity {

	public JobTypePromptActivity() {
		super(R.string.job_type_sel_title, false,false, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_type_prompt);
	}
	
	public void job_sel_roadside_click(View v){
		if (PdaApp.getCurrentJob()!=null){
			
			PdaApp.getCurrentJob().setJobType(JobType.Roadside);
			jobsManager.UpdateJob(PdaApp.getCurrentJob());
			
		}
		Intent intent = new Intent();
    	setResult(RESULT_OK, intent);
    	finish();
	}
	
	public void job_sel_recovery_click(View v){
		if (PdaApp.getCurrentJob()!=null){
			
			PdaApp.getCurrentJob().setJobType(JobType.Recovery);
			jobsManager.UpdateJob(PdaApp.getCurrentJob());
			
		}
		Intent intent = new Intent();
    	setResult(RESULT_OK, intent);
    	finish();
	}

	@Override
	protected void onNextButtonClicked() {
		// Do nothing
	}

	@Override
	protected void onPreviousButtonClicked() {
		// Do nothing
	}

}

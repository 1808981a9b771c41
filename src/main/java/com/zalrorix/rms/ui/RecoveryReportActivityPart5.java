/*
 * Shows the inspection step of a recovery report: unattended delivery and no-inspection-on-arrival
 * flags plus free-text comments. It reads from and writes to the shared
 * PdaApp.CURRENT_RECOVERY_REPORT, or shows it disabled when READ_ONLY_FLAG is true. Navigation
 * works as in the other steps. Edit mode saves into the report and returns RESULT_OK or
 * RESULT_BACK, while read-only mode opens Part6.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

public class RecoveryReportActivityPart5 extends BaseActivity {

	CheckBox rcrep5_no_inspection_chk;
	CheckBox rcrep5_unattended_chk;
	EditText rcrep5_comments_txt;
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart5()
	{
		super(R.string.rcrep5_title, true, true, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.recovery_report_5);
	    // Set before Populate, which uses it to decide whether the fields are disabled.
	    readOnlyFlag = getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
	    loadViews();
        Populate();	
	}
	
	private void loadViews()
	{
		rcrep5_no_inspection_chk = (CheckBox)findViewById(R.id.rcrep5_no_inspection_chk);
		rcrep5_unattended_chk = (CheckBox)findViewById(R.id.rcrep5_unattended_chk);
		rcrep5_comments_txt = (EditText)findViewById(R.id.rcrep5_comments_txt);
	}
	
	private void Populate()
	{
		// With no current report the fields keep their layout defaults.
		if(PdaApp.CURRENT_RECOVERY_REPORT != null)
		{
			rcrep5_unattended_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.isUnattendedDelivery());
			rcrep5_no_inspection_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.isNoInspectionOnArrival());
			rcrep5_comments_txt.setText(PdaApp.CURRENT_RECOVERY_REPORT.getComments());
		}
		if (readOnlyFlag) { // disable fields as its a retrospective one
			rcrep5_unattended_chk.setEnabled(false);
			rcrep5_no_inspection_chk.setEnabled(false);
			rcrep5_comments_txt.setEnabled(false);
		}
	}
	
	/**
	 * The labels toggle their checkboxes only in edit mode, since the checkboxes themselves are
	 * disabled when read-only.
	 */
	public void rcrep5_unattended_label_click(View v)
	{	
		if(!readOnlyFlag)
			rcrep5_unattended_chk.toggle();
	}
	
	public void rcrep5_no_inspection_label_click(View v)
	{
		if(!readOnlyFlag)
			rcrep5_no_inspection_chk.toggle();
	}
	
	/**
	 * Needs CURRENT_RECOVERY_REPORT to be non-null. The comment text is stored as typed, and an
	 * empty box gives an empty string.
	 */
	private void populateReport()
	{
		PdaApp.CURRENT_RECOVERY_REPORT.setUnattendedDelivery(rcrep5_unattended_chk.isChecked());
		PdaApp.CURRENT_RECOVERY_REPORT.setNoInspectionOnArrival(rcrep5_no_inspection_chk.isChecked());
		PdaApp.CURRENT_RECOVERY_REPORT.setComments(rcrep5_comments_txt.getText().toString());
	}
	
	@Override
	public void onBackPressed()
	{
		// Answering yes clears the shared report, abandoning every step of the capture.
		if (!readOnlyFlag) {
			YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.rcrep_quit_prompt), getString(R.string.general_not_now_button));
			dialog.setOnYesClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PdaApp.CURRENT_RECOVERY_REPORT = null;
					finish();
				}
			});
			dialog.show();
		} else { // its a back button click from viewing retrospective report, so just go back to the delivery activity
			Intent intent = new Intent(RecoveryReportActivityPart5.this, DeliveryReportActivityPart1.class);
	        // Clear the existing activities off the top of the stack so that they go to the correct screen
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
	        finish();
		}
	}
	
	@Override
    protected void onPreviousButtonClicked()
    {
		// Saves the fields before returning RESULT_BACK, so the earlier step can resume with them.
		if(!readOnlyFlag)
		{
			//Save data in case user returns
			populateReport();		
	        Intent intent = new Intent();
	        setResult(RESULT_BACK, intent);
		}
        finish();
    }
	
	@Override
	protected void onNextButtonClicked() {
		// This step has no required fields, so Next saves and closes without validating.
		if (!readOnlyFlag) {
			populateReport();
			Intent intent = new Intent();
	        setResult(RESULT_OK, intent);
	        finish();
		} else { // move forwards to next report section
			// The read-only walk-through continues to the signature step and leaves this screen on
			// the stack.
			Intent intent = new Intent(RecoveryReportActivityPart5.this, RecoveryReportActivityPart6.class);
			intent.putExtra("READ_ONLY_FLAG", true);
	        startActivity(intent);
		}
	}
}

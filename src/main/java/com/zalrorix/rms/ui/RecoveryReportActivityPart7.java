/*
 * Shows the last step of a recovery report. It lists the current job's report recipients with each
 * address's local part masked, and it edits the customer email held on the shared
 * PdaApp.CURRENT_RECOVERY_REPORT. onCreate reads the read-only flag from the intent before
 * LoadViews and Populate run, so Populate can lock the field. In editable mode, Next validates the
 * address, copies it into the report, saves the report through recoveryConditionReportManager and
 * returns RESULT_OK, while Previous copies it and returns RESULT_BACK. In read-only mode, Back and
 * Next return to DeliveryReportActivityPart1 instead.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

import java.util.ArrayList;
import java.util.List;

public class RecoveryReportActivityPart7 extends BaseActivity {
	
	//UI
	EditText vcrf_email_txt;
	TextView vcrf_email_present1_lbl, vcrf_email_present2_lbl, vcrf_email_present3_lbl, vcrf_email_not_present_lbl;

	/**
	 * The initial true is overwritten in onCreate by the intent extra, which falls back to false
	 * when the extra is absent.
	 */
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart7() {
		super(R.string.vcrf_title, true, true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recovery_report_7);
		
        //get the read only flag
        this.readOnlyFlag = this.getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
        
		// LoadViews must run before Populate, because Populate writes to the view fields it
		// assigns.
		LoadViews();
		Populate();
	}
	
	private void LoadViews() {
		vcrf_email_present1_lbl = (TextView)findViewById(R.id.vcrf_email_present1_lbl);
		vcrf_email_present2_lbl = (TextView)findViewById(R.id.vcrf_email_present2_lbl);
		vcrf_email_present3_lbl = (TextView)findViewById(R.id.vcrf_email_present3_lbl);
		vcrf_email_not_present_lbl = (TextView)findViewById(R.id.vcrf_email_not_present_lbl);
		vcrf_email_txt = (EditText)findViewById(R.id.vcrf_email_txt);
	}
	
	private void Populate()
	{
		if (PdaApp.CURRENT_RECOVERY_REPORT != null) {
			
			List<String> emails = new ArrayList<String>();
			
			// Without a current job, emails stays the empty list above, so the size check below
			// shows the "not present" label.
			if(PdaApp.getCurrentJob() != null)
			{
				//Get the report recipient emails from the job
				emails = PdaApp.getCurrentJob().getJobEmailReportRecipientList();
				
				// moreThanOne becomes true only when a second address is appended, because
				// strEmail is non-empty only after the first one has been added.
				Boolean moreThanOne = false;
				String strEmail = "";
				
				for(String str : emails)
				{	
					//new lines
					if(strEmail != "")
					{
						strEmail += "\n";
						moreThanOne = true;
					}
					
					//mask the username part of the email address,
					//keeping only its first one or two characters
					//followed by the part from @ on
					
					str = str.replaceAll("^([^@]{1,2})([^@]+)(@.*)", "$1****$3");
					strEmail += str;
				}
				
				// The label's own text serves as the format pattern, filled with "es" when more
				// than one address was listed and with an empty string otherwise.
				vcrf_email_present1_lbl.setText(String.format(vcrf_email_present1_lbl.getText().toString(), (moreThanOne) ? "es" : ""));
				vcrf_email_present2_lbl.setText(strEmail);
			}
			
			if(emails.size() > 0)
			{
				vcrf_email_present1_lbl.setVisibility(View.VISIBLE);
				vcrf_email_present2_lbl.setVisibility(View.VISIBLE);
				vcrf_email_present3_lbl.setVisibility(View.VISIBLE);
				vcrf_email_not_present_lbl.setVisibility(View.GONE);
			}
			else
			{
				vcrf_email_present1_lbl.setVisibility(View.GONE);
				vcrf_email_present2_lbl.setVisibility(View.GONE);
				vcrf_email_present3_lbl.setVisibility(View.GONE);
				vcrf_email_not_present_lbl.setVisibility(View.VISIBLE);
			}
			
			
			
			// The stored customer email is shown in both modes; read-only mode only disables the
			// field.
			vcrf_email_txt.setText(PdaApp.CURRENT_RECOVERY_REPORT.getCustomerEmail());
			
			 if(this.readOnlyFlag)
			 {
				 vcrf_email_txt.setEnabled(false);
			 }

		}
	}
	
	private void populateReport() {
		// Copies the field text as-is, so an empty field stores an empty string.
		PdaApp.CURRENT_RECOVERY_REPORT.setCustomerEmail(vcrf_email_txt.getText().toString());
	}

	@Override
	public void onBackPressed() {
		// In editable mode, the user confirms quitting, and Yes discards the whole report by
		// nulling the shared reference.
		if (!this.readOnlyFlag) {
			// "Quit this report" DIALOG
			YesNoPromptDialog dialog = new YesNoPromptDialog(this, "",
					getString(R.string.rcrep_quit_prompt),
					getString(R.string.general_not_now_button));
			dialog.setOnYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PdaApp.CURRENT_RECOVERY_REPORT = null;
					finish();
				}
			});
	
			dialog.show();
		} else{
			//go back to Delivery report part 1
			 Intent intent = new Intent(this, DeliveryReportActivityPart1.class);
		     // CLEAR_TOP with SINGLE_TOP brings an existing DeliveryReportActivityPart1 forward
		     // and removes the activities above it, instead of stacking a new instance.
		     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		     startActivity(intent);
		     finish();
		}

	}

	@Override
	protected void onPreviousButtonClicked() {
		
		// In read-only mode, nothing is copied and no result is set; the screen just closes.
		if (!this.readOnlyFlag) {
			populateReport();
		    Intent intent = new Intent();
	        setResult(RESULT_BACK, intent);
		}

		finish();
	}

	@Override
	protected void onNextButtonClicked() {
		
		if (!this.readOnlyFlag) {
					
			// An empty address is allowed; only a non-empty one has to match
			// Patterns.EMAIL_ADDRESS.
			if(!vcrf_email_txt.getText().toString().equals("") && !Patterns.EMAIL_ADDRESS.matcher(vcrf_email_txt.getText()).matches())
			{
				showMessageDialog("Invalid Email", getResources().getString(R.string.general_email_address_invalid));
				return;
			}
			
			populateReport();
			
			// This is the only step in this screen that persists the report, and it runs after the
			// field has been copied in.
			recoveryConditionReportManager.CreateOrUpdateRecoveryReport(PdaApp.CURRENT_RECOVERY_REPORT);
			
		    Intent intent = new Intent();
	        setResult(RESULT_OK, intent);
			finish();
		} else {
			// go back to Delivery report part 1
			Intent intent = new Intent(this,
					DeliveryReportActivityPart1.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
		
	}
}

/*
 * Shows the last roadside step. It lists the current job's report recipients with each local part
 * masked, and it edits the customer email on the shared PdaApp.CURRENT_ROADSIDE_REPORT. There is
 * no read-only mode. Next validates the address, copies it into the report and returns RESULT_OK
 * without saving the report here. Previous copies the address without validating and returns
 * RESULT_BACK, and Back asks before discarding the report.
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

public class RoadsideReportActivityPart4 extends BaseActivity {
	
	//UI
	EditText vcrf_email_txt;
	TextView vcrf_email_present1_lbl, vcrf_email_present2_lbl, vcrf_email_present3_lbl, vcrf_email_not_present_lbl;
	
	public RoadsideReportActivityPart4() {
		super(R.string.vcrf_title, true, true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_report_4);
		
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
		if (PdaApp.CURRENT_ROADSIDE_REPORT != null) {
			
			// Without a current job, this empty list stays in place and the "not present" label is
			// shown.
			List<String> emails = new ArrayList<String>();
			
			if(PdaApp.getCurrentJob() != null)
			{
				//Get the report recipient emails from the job
				emails = PdaApp.getCurrentJob().getJobEmailReportRecipientList();
				
				// moreThanOne turns true once a second address follows the first one in strEmail.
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
				
				// The label text acts as the format pattern, pluralised with "es" for two or more
				// addresses.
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
			
			// The address already stored on the report is shown again when the user returns to
			// this step.
			vcrf_email_txt.setText(PdaApp.CURRENT_ROADSIDE_REPORT.getCustomerEmailAddress());

		}
	}
	
	private void populateReport() {
		// Copies the text as-is, so an empty field stores an empty string.
		PdaApp.CURRENT_ROADSIDE_REPORT.setCustomerEmailAddress(vcrf_email_txt.getText().toString());
	}

	@Override
	public void onBackPressed() {
		//"Quit this report" DIALOG
		YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.rrep_quit_prompt), getString(R.string.general_not_now_button));
		dialog.setOnYesClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PdaApp.CURRENT_ROADSIDE_REPORT = null;
				finish();
			}
	    }); 
	    
	    dialog.show();
	}

	@Override
	protected void onPreviousButtonClicked() {
		// Previous saves the address without validating it, so an invalid address can remain on
		// the report when the user goes back.
		populateReport();
		
	    Intent intent = new Intent();
        setResult(RESULT_BACK, intent);
        
		finish();
	}

	@Override
	protected void onNextButtonClicked() {

		// An empty address is accepted; a non-empty one must match Patterns.EMAIL_ADDRESS before
		// it is stored.
		if(!vcrf_email_txt.getText().toString().equals("") && !Patterns.EMAIL_ADDRESS.matcher(vcrf_email_txt.getText()).matches())
		{
			showMessageDialog("Invalid Email", getResources().getString(R.string.general_email_address_invalid));
			return;
		}
		
		populateReport();

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        
		finish();
	}
}

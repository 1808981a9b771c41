/*
 * Shows the final signature step of a recovery report: the customer name, the signature panel, a
 * signature-refused box and an acceptance box. In edit mode Next validates these fields, copies
 * them into PdaApp.CURRENT_RECOVERY_REPORT and hands the report to recoveryConditionReportManager
 * to be created or updated. In read-only mode every control is disabled, the stored signature is
 * shown, and Next returns to DeliveryReportActivityPart1.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.SignaturePanel;

public class RecoveryReportActivityPart6 extends BaseActivity {

	EditText rcrep6_name_txt;
	SignaturePanel rcrep6_signature;
	CheckBox rcrep6_refuse_sign_chk;
	private Button rcrep6_clear_sig_btn;
	CheckBox rcrep6_signature_chk;
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart6()
	{
		super(R.string.rcrep6_title, true, true, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recovery_report_6);
		readOnlyFlag = getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
		LoadViews();
		Populate();
	}
	
	private void LoadViews()
	{
		rcrep6_name_txt = (EditText)findViewById(R.id.rcrep6_name_txt);
		rcrep6_signature = (SignaturePanel)findViewById(R.id.rcrep6_signature);
		rcrep6_refuse_sign_chk = (CheckBox)findViewById(R.id.rcrep6_refuse_sign_chk);
		rcrep6_clear_sig_btn = (Button)findViewById(R.id.rcrep6_clear_sig_btn);
		rcrep6_signature_chk = (CheckBox)findViewById(R.id.rcrep6_signature_chk);
		// The acceptance wording depends on whether the earlier step recorded drawn damage.
		// Populate later resets the checked state.
		rcrep6_signature_chk.setChecked(true);
		if(PdaApp.CURRENT_RECOVERY_REPORT != null)
		{
			if(PdaApp.CURRENT_RECOVERY_REPORT.isDamageDrawn())
				rcrep6_signature_chk.setText("I accept damage has been recorded");
			else
				rcrep6_signature_chk.setText("I accept no damage has been recorded");
		}
	}
	
	private void Populate()
	{
		// The name field starts as the job's vehicle owner name, and a non-empty customer name
		// already saved in the report replaces it.
		if (PdaApp.getCurrentJob() != null) {//default customername to job customer
			rcrep6_name_txt.setText(PdaApp.getCurrentJob().getVehicleOwnerName());	
		} 
		if(PdaApp.CURRENT_RECOVERY_REPORT !=null)
		{
			//If a previous customer name is set override above.
			if(PdaApp.CURRENT_RECOVERY_REPORT.getCustomerName() !=null && PdaApp.CURRENT_RECOVERY_REPORT.getCustomerName().length()>0)
				rcrep6_name_txt.setText(PdaApp.CURRENT_RECOVERY_REPORT.getCustomerName());
			//Set the signature and status of signature checkbox
			rcrep6_signature.clear();

			rcrep6_refuse_sign_chk.setChecked(PdaApp.CURRENT_RECOVERY_REPORT.isSignatureRefused());
			// Calling the click handler directly makes the enabled state of the signature panel
			// and acceptance box match the restored refused state.
			rcrep6_refuse_sign_chk_click(rcrep6_refuse_sign_chk);
			// In read-only mode the box shows as accepted unless signing was refused. In edit mode
			// it is always unchecked, so the customer must tick it again.
			if (readOnlyFlag) {// in read only mode so we check the checkbox
				rcrep6_signature_chk.setChecked(!PdaApp.CURRENT_RECOVERY_REPORT.isSignatureRefused());
			} else {
				rcrep6_signature_chk.setChecked(false);
			}
		} 
		// This block runs after the refuse handler above, so its disabling wins over the handler
		// re-enabling the panel.
		if (readOnlyFlag) { // disable fields as its a retrospective one
			rcrep6_name_txt.setEnabled(false);
			rcrep6_refuse_sign_chk.setEnabled(false);
			rcrep6_signature.setEnabled(false);
			rcrep6_clear_sig_btn.setEnabled(false);
			rcrep6_signature_chk.setEnabled(false);
			// A stored signature path is preferred over stored image data when showing the saved
			// signature.
			if (PdaApp.CURRENT_RECOVERY_REPORT != null && PdaApp.CURRENT_RECOVERY_REPORT.getSignaturePath() != null) {
				rcrep6_signature.setSignaturePath(PdaApp.CURRENT_RECOVERY_REPORT.getSignaturePath());
			} else if (PdaApp.CURRENT_RECOVERY_REPORT != null && PdaApp.CURRENT_RECOVERY_REPORT.getCustomerSignatureImage() != null) {
				rcrep6_signature.setImageData(PdaApp.CURRENT_RECOVERY_REPORT.getCustomerSignatureImage());
			}
		}
	}
	
	public void rcrep6_refuse_sign_chk_click(View v)
	{
		// Refusing wipes any signature and locks both the panel and the acceptance box.
		// Un-refusing unlocks them, but the earlier signature is not restored.
		if(rcrep6_refuse_sign_chk.isChecked())
		{
			rcrep6_signature.clear();
			rcrep6_signature.setEnabled(false);
			rcrep6_signature_chk.setEnabled(false);
		}
		else
		{
			rcrep6_signature.setEnabled(true);
			rcrep6_signature_chk.setEnabled(true);
		}
	}
	
	public void rcrep6_clear_sig_btn_click(View v)
	{
		rcrep6_signature.clear();
	}
	
	private boolean validateForm()
	{
		// Checks run in order, and only the first failure is shown. For example, the name "A", an
		// empty signature and an unticked refused box give the empty-signature message.
		if(rcrep6_name_txt.length() == 0)
		{
			showMessageDialog("Missing Information", getResources().getString(R.string.rcrep6_name_missing_prompt));
			return false;
		}
		if(rcrep6_signature.isEmpty() && !rcrep6_refuse_sign_chk.isChecked())
		{
			showMessageDialog("Missing information", getResources().getString(R.string.general_empty_signature_prompt));
			return false; 
		}
		// A signed form also needs the acceptance box ticked. A refused signature skips this
		// check.
		if(!rcrep6_refuse_sign_chk.isChecked() && !rcrep6_signature_chk.isChecked())
		{
			showMessageDialog("Missing Information", getResources().getString(R.string.general_signature_declaration));
			return false;
		}
		return true;
	}
	
	/**
	 * Needs CURRENT_RECOVERY_REPORT to be non-null. Both the signature path and the image data are
	 * copied from the panel.
	 */
	private void populateReport()
	{
		PdaApp.CURRENT_RECOVERY_REPORT.setCustomerName(rcrep6_name_txt.getText().toString());
		PdaApp.CURRENT_RECOVERY_REPORT.setSignaturePath(rcrep6_signature.getSignaturePath());
		PdaApp.CURRENT_RECOVERY_REPORT.setCustomerSignatureImage(rcrep6_signature.getImageData());
		PdaApp.CURRENT_RECOVERY_REPORT.setSignatureRefused(rcrep6_refuse_sign_chk.isChecked());
	}
	
	@Override
	public void onBackPressed()
	{
		// Answering yes clears the shared report and abandons the capture.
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
			Intent intent = new Intent(RecoveryReportActivityPart6.this, DeliveryReportActivityPart1.class);
	        // Clear the existing activities off the top of the stack so that they go to the correct screen
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
	        finish();
		}
	}
	
	@Override
    protected void onPreviousButtonClicked()
    {
		// Saves unvalidated input so it is still there if the user comes back to this step.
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
		if (!readOnlyFlag) {
			// Nothing is saved or persisted until all three checks pass.
			if (!validateForm())
				return;

			populateReport();
			// Persisting happens only here, after this final step has been copied into the report.
			recoveryConditionReportManager.CreateOrUpdateRecoveryReport(PdaApp.CURRENT_RECOVERY_REPORT);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else { // move back to beginning of report
			// The end of a read-only walk-through goes back to DeliveryReportActivityPart1 and
			// clears the report screens above it.
			Intent intent = new Intent(RecoveryReportActivityPart6.this, DeliveryReportActivityPart1.class);
			// Clear the existing activities off the top of the stack so that they go to the correct screen
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
	        finish();
		}
	}
}

/*
 * Collects the customer's name, a signature drawn on a SignaturePanel, a refuse-to-sign option and
 * a declaration checkbox for the shared PdaApp.CURRENT_ROADSIDE_REPORT. enableDisable clears and
 * disables the panel and the declaration while refusal is ticked. Next runs validateForm and only
 * then writes the name, signature path, image data, refusal flag and the current time. Previous
 * writes the name, path and refusal flag without validating.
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
import com.zalrorix.rms.ui.widgets.SignaturePanel;

import java.util.Date;

public class RoadsideReportActivityPart3 extends BaseActivity {
	
	//UI
	EditText rrep3_name_txt;
	CheckBox rrep3_refuse_sign_chk;
	CheckBox rrep3_signature_chk;
	SignaturePanel rrep3_signature;
	
	public RoadsideReportActivityPart3(){
		super(R.string.rrep3_title, true, true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_report_3);
		
		LoadViews();
		Populate();
	}
	
	private void LoadViews(){
		rrep3_name_txt = (EditText)findViewById(R.id.rrep3_name_txt);
		rrep3_signature = (SignaturePanel)findViewById(R.id.rrep3_signature);
		rrep3_refuse_sign_chk = (CheckBox)findViewById(R.id.rrep3_refuse_sign_chk);
		rrep3_signature_chk = (CheckBox)findViewById(R.id.rrep3_signature_chk);
		// The declaration always starts unticked, so it has to be confirmed again each time the
		// screen opens.
		rrep3_signature_chk.setChecked(false);
	}
	
	private void Populate(){
		
		// The name defaults to the vehicle owner, and a non-empty customer name already on the
		// report overrides it below.
		if(PdaApp.getCurrentJob() != null){
			rrep3_name_txt.setText(PdaApp.getCurrentJob().getVehicleOwnerName());
		}
		
		if(PdaApp.CURRENT_ROADSIDE_REPORT != null){
			if(PdaApp.CURRENT_ROADSIDE_REPORT.getCustomerName() != null && PdaApp.CURRENT_ROADSIDE_REPORT.getCustomerName().length() > 0) rrep3_name_txt.setText(PdaApp.CURRENT_ROADSIDE_REPORT.getCustomerName());
			// The panel is cleared rather than reloaded from the report, so a signature must be
			// drawn again after returning to this step.
			rrep3_signature.clear();
			rrep3_refuse_sign_chk.setChecked(PdaApp.CURRENT_ROADSIDE_REPORT.isSignatureRefused());
			// This runs only when a report exists; otherwise the panel and declaration keep their
			// layout state.
			enableDisable();
		}
	}
	
	public void rrep3_refuse_sign_chk_click(View v) {
		
		enableDisable();
	}
	
	public void rrep3_clear_sig_btn_click(View v){
		rrep3_signature.clear();
	}
    
    private void enableDisable() {
    	// Ticking refusal wipes any drawn signature, so a refused report never carries signature
    	// image data from this screen.
    	if(rrep3_refuse_sign_chk.isChecked()) {
        	rrep3_signature.clear();
        	rrep3_signature.setEnabled(false);
        	rrep3_signature_chk.setEnabled(false);
    	} else {
    		rrep3_signature.setEnabled(true);
    		rrep3_signature_chk.setEnabled(true);
    	}
	}
	
	private boolean validateForm(){
		
		// Checks run in order: name, then signature unless refused, then declaration unless
		// refused; the first failure shows a dialog and returns false. For example, a filled name
		// with refusal ticked passes without a signature or declaration.
		if(rrep3_name_txt.length() == 0){
			showMessageDialog("Missing Information", getResources().getString(R.string.report_name_missing_prompt));
			return false;
		}
		if(rrep3_signature.isEmpty() && !rrep3_refuse_sign_chk.isChecked()){
			showMessageDialog("Missing Informtaion", getResources().getString(R.string.general_empty_signature_prompt));
			return false;
		}
		if(!rrep3_refuse_sign_chk.isChecked() && !rrep3_signature_chk.isChecked()) {
			showMessageDialog("Missing Information", getResources().getString(R.string.general_signature_declaration));
			return false;
		}
		return true;
	}
	
	@Override
	public void onBackPressed(){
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
        PdaApp.CURRENT_ROADSIDE_REPORT.setCustomerName(rrep3_name_txt.getText().toString());
        PdaApp.CURRENT_ROADSIDE_REPORT.setCustomerSignaturePath(rrep3_signature.getSignaturePath());
        PdaApp.CURRENT_ROADSIDE_REPORT.setSignatureRefused(rrep3_refuse_sign_chk.isChecked());
        
        Intent intent = new Intent();
        setResult(RESULT_BACK, intent);
        
		finish();
	}

	@Override
	protected void onNextButtonClicked() {
		
		if(validateForm()){

            PdaApp.CURRENT_ROADSIDE_REPORT.setCustomerName(rrep3_name_txt.getText().toString());
            PdaApp.CURRENT_ROADSIDE_REPORT.setCustomerSignaturePath(rrep3_signature.getSignaturePath());
            // The timestamp records the moment the form passes validation, and Previous leaves it
            // untouched.
            PdaApp.CURRENT_ROADSIDE_REPORT.setDatetime(new Date());
            PdaApp.CURRENT_ROADSIDE_REPORT.setCustomerSignature(rrep3_signature.getImageData());
            PdaApp.CURRENT_ROADSIDE_REPORT.setSignatureRefused(rrep3_refuse_sign_chk.isChecked());

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
    		
			finish();
		}
	}
}

/*
 * Edits the free-text comments of the shared PdaApp.CURRENT_ROADSIDE_REPORT. The comments are
 * loaded on create and written back on both Previous and Next, which return RESULT_BACK and
 * RESULT_OK respectively. Back asks before discarding the shared report.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

public class RoadsideReportActivityPart2 extends BaseActivity {
	
	//UI
	EditText rrep2_comments_txt;
	
	public RoadsideReportActivityPart2(){
		super(R.string.rrep2_title, true, true, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_report_2);
		
		Populate();
	}
	
	private void Populate(){
		rrep2_comments_txt = (EditText)findViewById(R.id.rrep2_comments_txt);
		// With no current report, the box starts empty.
		if(PdaApp.CURRENT_ROADSIDE_REPORT != null){
			rrep2_comments_txt.setText(PdaApp.CURRENT_ROADSIDE_REPORT.getComments());
		}
		else rrep2_comments_txt.setText("");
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
        // Previous also saves the text, so edits survive going back. Both buttons dereference the
        // shared report, which the first step's Next creates when it is missing.
        PdaApp.CURRENT_ROADSIDE_REPORT.setComments(rrep2_comments_txt.getText().toString());
        
        Intent intent = new Intent();
        setResult(RESULT_BACK, intent);
        
		finish();
	}

	@Override
	protected void onNextButtonClicked() {
        PdaApp.CURRENT_ROADSIDE_REPORT.setComments(rrep2_comments_txt.getText().toString());
        
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        
		finish();
	}
}

/*
 * Opens a roadside report by showing one AcceptanceStatementCheckbox for each acceptance statement
 * that paramsManager returns. Boxes already recorded on the shared PdaApp.CURRENT_ROADSIDE_REPORT
 * start ticked. Next creates the report if none exists, stamps it with the job and driver,
 * rebuilds its acceptance values from the ticked boxes and returns RESULT_OK. Back asks before
 * discarding the shared report, and Previous does nothing.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;
import com.zalrorix.rms.entities.RoadsideReportEntity;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.AcceptanceStatementCheckbox;

import java.util.List;

public class RoadsideReportActivityPart1 extends BaseActivity {
	
	//UI
	LinearLayout rrep_1_acceptance_statement_container;
	
	public RoadsideReportActivityPart1(){
		super(R.string.rrep1_title, false, true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_report_1);
		
		Populate();
	}
	
	private void Populate(){
		rrep_1_acceptance_statement_container = (LinearLayout)findViewById(R.id.rrep_1_acceptance_statement_container);
		
		//Make Acceptance Statement Checkboxes for all Acceptance Statement Params in ParamsManager
		List<AcceptanceStatementEntity> list = paramsManager.getAllAcceptanceStatements();
		// Boxes are appended in the order paramsManager returns them; the loops below cast every
		// child of the container, so only AcceptanceStatementCheckbox views may be added to it.
		for(AcceptanceStatementEntity asp : list){
			AcceptanceStatementCheckbox ascb = new AcceptanceStatementCheckbox(this);
			ascb.setAcceptanceStatement(asp);
			rrep_1_acceptance_statement_container.addView(ascb);
		}
		
		// Restores the ticks from an existing report, for example when the user comes back from a
		// later step.
		if(PdaApp.CURRENT_ROADSIDE_REPORT != null){
			for(int i = 0; i < rrep_1_acceptance_statement_container.getChildCount(); i++){
				AcceptanceStatementCheckbox ascb = (AcceptanceStatementCheckbox)rrep_1_acceptance_statement_container.getChildAt(i);
				ascb.SetChecked(PdaApp.CURRENT_ROADSIDE_REPORT.HasAcceptanceStatementValue(ascb.getAcceptanceStatement()));
			}
		}
	}
	
	public void acceptance_statement_text_click(View v){
		// The click handler for a statement's text climbs exactly three parents from the clicked
		// view, so the checkbox layout must keep the text three levels below the
		// AcceptanceStatementCheckbox.
		AcceptanceStatementCheckbox ascb = (AcceptanceStatementCheckbox)v.getParent().getParent().getParent();
		ascb.toggle();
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
		//Do nothing here
	}

	@Override
	protected void onNextButtonClicked() {
		//If Current Roadside Report is null, instantiate a new RoadsideReportEntity
		if(PdaApp.CURRENT_ROADSIDE_REPORT == null) PdaApp.CURRENT_ROADSIDE_REPORT = new RoadsideReportEntity();
		// The current job is used without a null check, so a job must be selected before Next is
		// pressed.
		PdaApp.CURRENT_ROADSIDE_REPORT.setJobSendId(PdaApp.getCurrentJob().getJobSendId());
		PdaApp.CURRENT_ROADSIDE_REPORT.setDriverId(getDriverId());
		
		//Record Acceptance Statement Values from Checkboxes
		PdaApp.CURRENT_ROADSIDE_REPORT.setAcceptanceValues(0L);
		for(int i = 0; i < rrep_1_acceptance_statement_container.getChildCount(); i++){
			AcceptanceStatementCheckbox ascb = (AcceptanceStatementCheckbox)rrep_1_acceptance_statement_container.getChildAt(i);
			if(ascb.IsChecked() && !PdaApp.CURRENT_ROADSIDE_REPORT.HasAcceptanceStatementValue(ascb.getAcceptanceStatement())){
				PdaApp.CURRENT_ROADSIDE_REPORT.AddAcceptanceStatementValue(ascb.getAcceptanceStatement());
			}
		}
		
		Intent intent = new Intent();
        setResult(RESULT_OK, intent);

		finish();
	}
}

/*
 * Second page of the recovery report: it lists every items-present entry from paramsManager as an
 * ItemsPresentCheckbox row and ticks those already held by the shared report. In edit mode,
 * Previous and Next save the ticked rows back to the report and return RESULT_BACK or RESULT_OK.
 * In read-only mode, Previous just finishes and Next opens page 3. Back in edit mode asks for
 * confirmation, and on yes discards the whole shared report.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.ItemsPresentCheckbox;

public class RecoveryReportActivityPart2 extends BaseActivity {

	private LinearLayout rcrep2_itemsPresentContainer;
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart2(){
		super(R.string.rcrep2_title, true, true, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_report_2);
        readOnlyFlag = getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
        // Populate also binds the container, so it must run after setContentView.
        Populate();
    }

	private void Populate() {
		
		rcrep2_itemsPresentContainer = (LinearLayout)findViewById(R.id.rcrep2_itemsPresentContainer);
		
		// Rows are built in the order the entities are returned, whether or not a report exists.
		for (ItemsPresentEntity ipe : paramsManager.getAllItemsPresents()){
			ItemsPresentCheckbox itemCheckbox = new ItemsPresentCheckbox(this);
			itemCheckbox.setItemsPresentEntity(ipe);
			rcrep2_itemsPresentContainer.addView(itemCheckbox);
		}
		
		// Tick state and enabled state are set only here, so with no report the rows stay enabled
		// even in read-only mode.
		if (PdaApp.CURRENT_RECOVERY_REPORT != null){
			//check items which are checked already
			for (int i = 0; i < rcrep2_itemsPresentContainer.getChildCount(); i++)
			{
				ItemsPresentCheckbox ipc = (ItemsPresentCheckbox)rcrep2_itemsPresentContainer.getChildAt(i);
				if (PdaApp.CURRENT_RECOVERY_REPORT.hasItemsPresentEntity(ipc.getItemsPresentEntity())){
					ipc.SetChecked(true);
				}
				else{
					ipc.SetChecked(false);
				}
				ipc.setEnabled(!readOnlyFlag);
			}
		}
	}
		
		
	/**
	 * Toggles the row whose text was tapped; it assumes the tapped view sits exactly two levels
	 * below its ItemsPresentCheckbox, so changing that nesting breaks the cast.
	 */
	public void items_present_text_click(View v){
		ItemsPresentCheckbox ipc = (ItemsPresentCheckbox)v.getParent().getParent();
		ipc.toggle();
	}

	

	/**
	 * Dereferences the shared report without a null check, so the report must exist before
	 * Previous or Next is pressed in edit mode.
	 */
	private void populateReport() {
		
		PdaApp.CURRENT_RECOVERY_REPORT.setItemsPresentValues(0);
		for (int i = 0; i < rcrep2_itemsPresentContainer.getChildCount(); i++)
		{
			ItemsPresentCheckbox ipc = (ItemsPresentCheckbox)rcrep2_itemsPresentContainer.getChildAt(i);
			// The has-check keeps an entity from being added twice if two rows carry an equal
			// entity.
			if (ipc.IsChecked() && !PdaApp.CURRENT_RECOVERY_REPORT.hasItemsPresentEntity(ipc.getItemsPresentEntity())){
				PdaApp.CURRENT_RECOVERY_REPORT.addItemsPresentEntity(ipc.getItemsPresentEntity());
			}
		}
		
	}
	
	@Override
	public void onBackPressed(){
		
		if (!readOnlyFlag) {
			YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.rcrep_quit_prompt), getString(R.string.general_not_now_button));
	
			dialog.setOnYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Discards the whole report, including pages already saved, before leaving.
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

	@Override
	protected void onPreviousButtonClicked() {
		
		if (!readOnlyFlag) {
			populateReport();
			
			Intent intent = new Intent(); 
			// RESULT_BACK tells the caller that the user stepped back, unlike the RESULT_OK sent
			// by Next; the ticks are still saved first.
			setResult(RESULT_BACK, intent);
		}
		// Finishes in both modes; in read-only mode this returns to the page 1 instance that
		// stayed in the back stack.
		finish();
	}

	@Override
	protected void onNextButtonClicked() {
		if (!readOnlyFlag) {
			populateReport();
			
			Intent intent = new Intent(); 
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else {
			Intent intent = new Intent(this, RecoveryReportActivityPart3.class);
			intent.putExtra("READ_ONLY_FLAG", true);
			startActivity(intent);
		}
	}
}

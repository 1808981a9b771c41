/*
 * Shows the damage-diagram step of a recovery report, which edits the shared
 * PdaApp.CURRENT_RECOVERY_REPORT or shows it read-only when the READ_ONLY_FLAG extra is true.
 * Views are looked up in onPostCreate and then filled from the report: its saved pens or image,
 * its no-damage state and its damage image type. The type comes from the report, or else from the
 * current job. Label clicks pick a pen and the no-damage box clears the diagram. Next and Previous
 * write the panel back into the report in edit mode, while read-only mode moves on to the Part5
 * screen.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.enums.DamageImageType;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.ui.widgets.HedgehogDiagramPanel;

public class RecoveryReportActivityPart4 extends BaseActivity {

	HedgehogDiagramPanel hedgehogDiagramPanel1;
	Spinner rcrep4_image_type_spinner;
	TextView rcrep4_broken_label;
	TextView rcrep4_na_label;
	TextView rcrep4_damaged_label;
	Button rcrep4_clear_btn;
	CheckBox rcrep4_no_damage_chk;
	/**
	 * Replaced in onCreate by the intent extra, which defaults to false, so a launch without the
	 * extra is editable.
	 */
	private boolean readOnlyFlag = true;
	
	public RecoveryReportActivityPart4()
	{
		super(R.string.rcrep4_title, true, true, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_report_4);
        readOnlyFlag = getIntent().getBooleanExtra("READ_ONLY_FLAG", false);
	}
	
	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the layout and readOnlyFlag, so the lookups find the views
        // and Populate sees the right mode.
        loadViews();
        Populate();
	}
	
	private void Populate()
	{
		//need images loaded for damage types allowed
		rcrep4_image_type_spinner.setAdapter(new ArrayAdapter<DamageImageType>(this, R.layout.spinner_layout, DamageImageType.values()));
		
		if(PdaApp.CURRENT_RECOVERY_REPORT !=null)
		{
			// Saved pen data wins over saved image data, so at most one of them is loaded into the
			// panel.
			if(PdaApp.CURRENT_RECOVERY_REPORT.getPens() !=null)
				hedgehogDiagramPanel1.setPens(PdaApp.CURRENT_RECOVERY_REPORT.getPens());
			else if(PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage() !=null)
				hedgehogDiagramPanel1.setImageData(PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage());

			// The no-damage box stays unchecked only when the report says damage was drawn and
			// also holds an image. Otherwise the box is checked and drawing is blocked until a pen
			// label or the box re-enables the panel.
			if(PdaApp.CURRENT_RECOVERY_REPORT.isDamageDrawn() && PdaApp.CURRENT_RECOVERY_REPORT.getDamageImage() !=null)
			{
				//Damage was drawn, so do not set that no damage was entered
				rcrep4_no_damage_chk.setChecked(false);
				
			}
			else
			{
				//check no damage chk
				//disable the draw panel
				rcrep4_no_damage_chk.setChecked(true);
				hedgehogDiagramPanel1.setEnabled(false);
			}
		}
		// Read-only mode never installs the spinner listener, so changing the selection cannot
		// swap the diagram.
		if (readOnlyFlag) { // readonly so set to non interactive.
			hedgehogDiagramPanel1.setEnabled(false);
			rcrep4_broken_label.setClickable(false);
			rcrep4_damaged_label.setClickable(false);
			rcrep4_image_type_spinner.setEnabled(false);
			rcrep4_na_label.setClickable(false);
			rcrep4_clear_btn.setEnabled(false);
			rcrep4_no_damage_chk.setEnabled(false);
		} else {// its a live report capture, so allow them to change the
				// image
			setupDamageImageTypeSpinnerEvent();
		}		
		setSelectedDamageImage();
	}
	private void setupDamageImageTypeSpinnerEvent()
	{
		// Each selection change loads the diagram for the chosen type's id into the panel.
		rcrep4_image_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				
				DamageImageType jdit = (DamageImageType)parentView.getSelectedItem();
				hedgehogDiagramPanel1.setCurrentDiagram(jdit.getDamageImageTypeId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
	}
	
	private void setSelectedDamageImage()
	{
		int id;
		// A report id above -1 wins. For example, if the report's id is -1 and the job's id is 3,
		// the spinner row whose type id is 3 is chosen. If no row matches, the spinner keeps its
		// current selection.
		if(PdaApp.CURRENT_RECOVERY_REPORT !=null && PdaApp.CURRENT_RECOVERY_REPORT.getDamageImageId()>-1)
			id = PdaApp.CURRENT_RECOVERY_REPORT.getDamageImageId();
		else
			id = PdaApp.getCurrentJob().getDamageImageId();
		
		//work out and select the correct damage image type
		for(int i=0; i<rcrep4_image_type_spinner.getCount(); i++)
		{
			DamageImageType jdit = (DamageImageType)rcrep4_image_type_spinner.getItemAtPosition(i);
			if(jdit.getDamageImageTypeId() == id)
			{
				rcrep4_image_type_spinner.setSelection(i);
				break;
			}
		}
		// In read-only mode the panel keeps the pens or image that Populate loaded, instead of
		// switching to a fresh diagram.
		if (!readOnlyFlag) { // only set the image if it is editable
			hedgehogDiagramPanel1.setCurrentDiagram(id);
		}
	}
	
	/**
	 * Returns the selected DamageImageType itself, not its id. Callers read the id with
	 * getDamageImageTypeId.
	 */
	public DamageImageType getSelectedDamageImageId()
	{
		return (DamageImageType)rcrep4_image_type_spinner.getItemAtPosition(rcrep4_image_type_spinner.getSelectedItemPosition());
	}
	
	public void rrep4_clear_dmg_btn_click(View v)
	{
		hedgehogDiagramPanel1.clear();
	}
	
	/**
	 * Each of the three label handlers makes its own label white and the other two black, selects
	 * pen 1, 2 or 3, and then re-enables drawing.
	 */
	public void rcrep4_broken_label_click(View v)
	{
		rcrep4_broken_label.setTextColor(Color.WHITE);
		rcrep4_na_label.setTextColor(Color.BLACK);
		rcrep4_damaged_label.setTextColor(Color.BLACK);
		hedgehogDiagramPanel1.setCurrentPen(1);
		enableDraw();
	}
	
	public void rcrep4_na_label_click(View v)
	{
		rcrep4_broken_label.setTextColor(Color.BLACK);
		rcrep4_na_label.setTextColor(Color.WHITE);
		rcrep4_damaged_label.setTextColor(Color.BLACK);
		hedgehogDiagramPanel1.setCurrentPen(2);
		enableDraw();
	}
	
	public void rcrep4_damaged_label_click(View v)
	{
		rcrep4_broken_label.setTextColor(Color.BLACK);
		rcrep4_na_label.setTextColor(Color.BLACK);
		rcrep4_damaged_label.setTextColor(Color.WHITE);
		hedgehogDiagramPanel1.setCurrentPen(3);
		enableDraw();
	}
	
	public void rcrep4_no_damage_chk_click(View v)
	{
		// Checking the box wipes any drawing, locks the panel, selects pen 0 and un-highlights
		// every label. Unchecking only unlocks the panel, so a pen label must still be tapped to
		// choose a colour.
		if(rcrep4_no_damage_chk.isChecked())
		{
			hedgehogDiagramPanel1.clear();
			hedgehogDiagramPanel1.setEnabled(false);
			hedgehogDiagramPanel1.setCurrentPen(0);
			rcrep4_broken_label.setTextColor(Color.BLACK);
			rcrep4_na_label.setTextColor(Color.BLACK);
			rcrep4_damaged_label.setTextColor(Color.BLACK);
		}
		else
			hedgehogDiagramPanel1.setEnabled(true);
	}
	
	private void loadViews()
	{
		hedgehogDiagramPanel1 = (HedgehogDiagramPanel)findViewById(R.id.hedgehogDiagramPanel1);
		rcrep4_image_type_spinner = (Spinner)findViewById(R.id.rcrep4_image_type_spinner);
		rcrep4_broken_label = (TextView)findViewById(R.id.rcrep4_broken_label);
		rcrep4_na_label = (TextView)findViewById(R.id.rcrep4_na_label);
		rcrep4_damaged_label = (TextView)findViewById(R.id.rcrep4_damaged_label);
		rcrep4_clear_btn = (Button)findViewById(R.id.rcrep4_clear_btn);
		rcrep4_no_damage_chk = (CheckBox)findViewById(R.id.rcrep4_no_damage_chk);
	}
	
	private void enableDraw()
	{
		// Choosing a pen implies damage is being recorded, so the no-damage box is cleared along
		// with the panel being enabled.
		rcrep4_no_damage_chk.setChecked(false);
		hedgehogDiagramPanel1.setEnabled(true);
	}


	/**
	 * Needs CURRENT_RECOVERY_REPORT to be non-null. The damage-drawn flag is the inverse of the
	 * no-damage box.
	 */
	private void populateReport()
	{
		PdaApp.CURRENT_RECOVERY_REPORT.setPens(hedgehogDiagramPanel1.getPens());
		PdaApp.CURRENT_RECOVERY_REPORT.setDamageImage(hedgehogDiagramPanel1.getImageData());
		PdaApp.CURRENT_RECOVERY_REPORT.setDamageImageId(getSelectedDamageImageId().getDamageImageTypeId());
		PdaApp.CURRENT_RECOVERY_REPORT.setDamageDrawn(!rcrep4_no_damage_chk.isChecked());
	}
	
	@Override
	public void onBackPressed()
	{
		// In edit mode, answering yes drops the shared report so the whole capture is discarded.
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
			// CLEAR_TOP with SINGLE_TOP pops every screen above an existing
			// DeliveryReportActivityPart1 and reuses it.
			Intent intent = new Intent(RecoveryReportActivityPart4.this, DeliveryReportActivityPart1.class);
	        // Clear the existing activities off the top of the stack so that they go to the correct screen
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
	        finish();
		}
	}
	
	@Override
    protected void onPreviousButtonClicked()
    {
		// Only edit mode saves and returns RESULT_BACK. Read-only mode just closes, with no result
		// set.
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
			// Validate the form
			if (hedgehogDiagramPanel1.isEmpty() && !rcrep4_no_damage_chk.isChecked()) {
				super.showMessageDialog("Missing Information", getResources().getString(R.string.general_draw_or_no_damage));
				return;
			}
			
			populateReport();
			Intent intent = new Intent();
	        setResult(RESULT_OK, intent);
	        finish();
		} else { // move forwards to next report section
			// This screen is not finished, so Back from Part5 can return here.
			Intent intent = new Intent(RecoveryReportActivityPart4.this, RecoveryReportActivityPart5.class);
			intent.putExtra("READ_ONLY_FLAG", true);
	        startActivity(intent);
		}
	}
}

/*
 * Lets the user pick a vehicle inspection template from a spinner, preselecting either the given
 * template id or the manager's default template. Confirm disables itself, waits the resource
 * delay, calls the caller's listener with a null view, then dismisses and re-enables. Close only
 * dismisses after the same wait. Read getSelectedVehicleTemplate inside the listener, because the
 * dialog closes right after it.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateManager;

import java.util.List;

public class DailyVehCheckTemplateDialog extends Dialog
{
	private final Spinner spinner;
	private View.OnClickListener onYesClickListener = null;

	public DailyVehCheckTemplateDialog(final Activity activity, List<VehicleInspectionTemplateEntity> allTemplates, String bodyMsg, Short templateId)
	{
		super(activity);
		//Retrieve the animation delay from the resource values
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		final RelativeLayout dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.vehicle_check_template_dialog, null);
		spinner = (Spinner) dialogView.findViewById(R.id.vctd_spinner);
		//set body text
		TextView txt = (TextView) dialogView.findViewById(R.id.vctd_body_txt);
		txt.setText(bodyMsg);
		//populate spinner with vehicle template list
		ArrayAdapter <VehicleInspectionTemplateEntity> vehicleTemplateAdapter = new ArrayAdapter <>(activity, R.layout.spinner_layout, allTemplates);
		spinner.setAdapter(vehicleTemplateAdapter);
		//set up ok button with action
		final Button yesBtn = (Button) dialogView.findViewById(R.id.vctd_ok_btn);
		yesBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				yesBtn.setEnabled(false);
				dialogView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The listener runs before dismiss, so it can still read the spinner's
						// selection.
						if (onYesClickListener != null)
							onYesClickListener.onClick(null);

						dismiss();
						yesBtn.setEnabled(true);
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		//set up close button with action
		final Button noBtn = (Button) dialogView.findViewById(R.id.vctd_close_btn);
		noBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						dismiss();

					}
				}, BUTTON_CLICK_DELAY);
			}
		});

		// This runs after the adapter is set, so the spinner already has items to search.
		setInspectionSpinnerTemplate(templateId);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogView);
		setCancelable(false); // disable backpressed cancellation
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	//if incoming value is null, set spinner to default vehicle template
	private void setInspectionSpinnerTemplate(Short templateId){
		VehicleInspectionTemplateEntity templateEntity;
		// The value -1 remains when there is no id and no default template, so no item matches
		// unless a template has id -1, and the spinner keeps its initial position.
		Short _templateToSet = -1;
		if (templateId != null) _templateToSet = templateId;
		else {
			templateEntity = VehicleInspectionTemplateManager.getInstance().getDefaultInspectionTemplate();
			if (templateEntity != null) _templateToSet = templateEntity.getTemplateId();
		}

		// A linear scan selects the first item whose id equals the target. For example, with ids
		// 4, 7 and 9 and templateId 7, position 1 is selected; an id absent from the list leaves
		// the selection unchanged.
		for (int i=0;i<spinner.getCount();i++){
			templateEntity = (VehicleInspectionTemplateEntity) spinner.getItemAtPosition(i);
			// The ids are compared as primitive short values, so the identity of boxed Short
			// objects plays no part.
			if (templateEntity.getTemplateId() == _templateToSet.shortValue()){
				spinner.setSelection(i);
				break;
			}
		}
	}

	public void setOnYesClickListener(View.OnClickListener listener)
	{
		onYesClickListener = listener;
	}
	public void dismissDialog()
	{
		dismiss();
	}
	/**
	 * Returns the selected VehicleInspectionTemplateEntity, or null when the template list was
	 * empty.
	 */
	public Object getSelectedVehicleTemplate(){
		return spinner.getSelectedItem();
	}
}

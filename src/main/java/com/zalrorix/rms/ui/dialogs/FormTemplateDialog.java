/*
 * Offers a spinner of form templates with a confirm and a close button. Confirm disables itself,
 * waits the resource delay, calls the caller's listener with a null view, dismisses and
 * re-enables. Close only dismisses after the wait. Read getSelectedTemplate inside the listener,
 * because the dialog closes right after it.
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

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.FormTemplateEntity;

import java.util.List;

public class FormTemplateDialog extends Dialog
{
	private final Spinner templateSpinner;
	private View.OnClickListener onYesClickListener = null;

	public FormTemplateDialog(final Activity activity, List<FormTemplateEntity> formTemplateEntityList)
	{
		super(activity);
		//Retrieve the animation delay from the resource values
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		final RelativeLayout templateDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.select_form_template_dialog, null);

		//get form template spinner in layout
		templateSpinner = (Spinner) templateDialogView.findViewById(R.id.ftd_spinner);
		//populate spinner with form template list
		ArrayAdapter <FormTemplateEntity> inspectionTemplateAdapter = new ArrayAdapter<>(activity,R.layout.spinner_layout, formTemplateEntityList);
		// Rows show each FormTemplateEntity's toString() text.
		templateSpinner.setAdapter(inspectionTemplateAdapter);

		//set up ok button with action
		final Button yesBtn = (Button) templateDialogView.findViewById(R.id.ftd_ok_btn);
		yesBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabling the button keeps a second tap within the delay from firing the
				// listener twice.
				yesBtn.setEnabled(false);
				templateDialogView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (onYesClickListener != null)
							onYesClickListener.onClick(null);

						dismiss();
						yesBtn.setEnabled(true);
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		//set up close button with action
		final Button noBtn = (Button) templateDialogView.findViewById(R.id.ftd_close_btn);
		// This button is not disabled during its wait; a repeated tap only schedules another
		// dismiss on a dialog that is already closing.
		noBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				templateDialogView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						dismiss();
					}
				}, BUTTON_CLICK_DELAY);
			}
		});

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(templateDialogView);
		// Back presses are ignored, so the two buttons are the only way out.
		setCancelable(false); // disable backpressed cancellation
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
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
	 * Returns a FormTemplateEntity from the given list, or null if that list was empty.
	 */
	public Object getSelectedTemplate(){
		return templateSpinner.getSelectedItem();
	}

}

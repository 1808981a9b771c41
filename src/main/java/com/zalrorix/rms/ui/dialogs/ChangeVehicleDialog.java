/*
 * Shows a non-cancelable dialog with a message and a spinner of vehicles, and reports the user's
 * choice through the confirm button. Both buttons act only after a delay taken from resources;
 * confirm runs the caller's listener first and then dismisses, while close only dismisses. Call
 * setOnYesClickListener before showing, and read getSelectedVehicle inside that listener, because
 * the dialog closes right after it.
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
import com.zalrorix.rms.dbentities.VehicleEntity;

import java.util.List;

public class ChangeVehicleDialog extends Dialog
{
	private final Spinner spinner;
	private View.OnClickListener onYesClickListener = null;

	public ChangeVehicleDialog(final Activity activity, List<VehicleEntity> allVehicles, String bodyMsg)
	{
		super(activity);
		//Retrieve the animation delay from the resource values
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		final RelativeLayout dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.change_vehicle_dialog, null);
		spinner = (Spinner) dialogView.findViewById(R.id.cvd_spinner);
		//set body text
		TextView txt = (TextView) dialogView.findViewById(R.id.cvd_body_txt);
		txt.setText(bodyMsg);
		//populate spinner with vehicle list
		ArrayAdapter <VehicleEntity> vehicleAdapter = new ArrayAdapter <>(activity,R.layout.spinner_layout, allVehicles);
		spinner.setAdapter(vehicleAdapter);
		//set up ok button with action
		final Button yesBtn = (Button) dialogView.findViewById(R.id.cvd_ok_btn);
		yesBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabling the button stops a second tap within the delay from queuing another
				// listener call and dismissal.
				yesBtn.setEnabled(false);
				dialogView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The listener is given a null view, so it must not use its argument.
						if (onYesClickListener != null)
							onYesClickListener.onClick(null);

						dismiss();
						yesBtn.setEnabled(true);
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		//set up close button with action
		final Button noBtn = (Button) dialogView.findViewById(R.id.cvd_close_btn);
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
		// This must run before setContentView, because the platform only accepts window features
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogView);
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
	 * Returns the VehicleEntity from the given list at the spinner position, or null when the list
	 * was empty.
	 */
	public Object getSelectedVehicle(){
		return spinner.getSelectedItem();
	}

}

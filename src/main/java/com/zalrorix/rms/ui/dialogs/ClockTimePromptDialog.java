/*
 * Asks the user for a time of day on a 24-hour picker seeded with the given hour and minute. Both
 * button presses go to caller-set listeners after the resource delay. Confirm never dismisses on
 * its own, so its listener must read getTimePicker() and call dismissDialog(). Cancel dismisses by
 * itself only when no cancel listener is set.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.zalrorix.rms.R;

public class ClockTimePromptDialog extends Dialog
{
	private View.OnClickListener onYesClickListener = null;
	private View.OnClickListener onNoClickListener = null;
	private TimePicker timePicker;

	public ClockTimePromptDialog(final Activity activity, int hour, int minute)
	{
		super(activity);
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);//Retrieve the animation delay from the resource values
		final RelativeLayout clockTimePromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.clock_time_prompt, null);
		timePicker = (TimePicker) clockTimePromptView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
        // setHour takes 0 to 23 whatever the display mode, and setHour and setMinute exist only
        // from API level 23.
        timePicker.setHour(hour);
        timePicker.setMinute(minute);

		final Button yesBtn = (Button) clockTimePromptView.findViewById(R.id.yn_prompt_yes_btn);
		// Each tap schedules its own delayed call, so two quick taps reach the listener twice.
		yesBtn.setOnClickListener(v -> clockTimePromptView.postDelayed(() -> {if (onYesClickListener != null) onYesClickListener.onClick(null); }, BUTTON_CLICK_DELAY));

		final Button noBtn = (Button) clockTimePromptView.findViewById(R.id.yn_prompt_cancel_btn);
		noBtn.setOnClickListener(v -> clockTimePromptView.postDelayed(() -> {
			// A set cancel listener takes over closing, so it must call dismissDialog() itself if
			// the dialog should go away.
			if (onNoClickListener != null)
				onNoClickListener.onClick(null);
			else
				dismissDialog();
		}, BUTTON_CLICK_DELAY));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(clockTimePromptView);
		setCancelable(false); // disable backpressed cancellation
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	public void setOnYesClickListener(View.OnClickListener listener)
	{
		onYesClickListener = listener;
	}

	public void setOnNoClickListener(View.OnClickListener listener)
	{
		onNoClickListener = listener;
	}
	public void dismissDialog()
	{
		dismiss();
	}
	public TimePicker getTimePicker()
	{
		return timePicker;
	}
}

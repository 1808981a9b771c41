/*
 * Asks whether to open the system notification settings for this app. Yes dismisses at once and,
 * after the resource delay, starts the platform's app notification settings screen for this
 * package; no dismisses after the same delay. No result is reported to the caller.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrorix.rms.R;

public class NotificationSettingsDialog extends Dialog
{
	private View.OnClickListener onYesClickListener = null;


	public NotificationSettingsDialog(final Activity activity)
	{
		super(activity);

		//Retrieve the animation delay from the resource values
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		final RelativeLayout yesNoPromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.show_notification_settings_prompt, null);

		final Button yesBtn = (Button) yesNoPromptView.findViewById(R.id.prompt_yes_btn);
		yesBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				yesNoPromptView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The action and the extra are raw strings: the platform's app
						// notification settings action and its app-package extra, filled with this
						// app's package name.
						Intent intent = new Intent();
						intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
						intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
						activity.startActivity(intent);
					}
				}, BUTTON_CLICK_DELAY);
				// This runs immediately, before the delayed runnable, so the dialog closes while
				// the settings screen is still pending.
				dismiss();
			}
		});

		final Button noBtn = (Button) yesNoPromptView.findViewById(R.id.prompt_cancel_btn);
		noBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				yesNoPromptView.postDelayed(new Runnable()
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
		setContentView(yesNoPromptView);
		// Back is ignored, so yes and no are the only ways to close the dialog.
		setCancelable(false); // disable backpressed cancellation
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	public void dismissDialog()
	{
		dismiss();
	}
}

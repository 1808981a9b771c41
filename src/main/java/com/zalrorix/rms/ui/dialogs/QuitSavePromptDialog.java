/*
 * Offers three choices when leaving: save, delete or cancel. Save and delete only forward to
 * caller-set listeners after the resource delay and never dismiss, so each listener must call
 * dismissDialog() if the dialog should close. Cancel dismisses after the same delay. The header
 * falls back to a default prompt title when none is given.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;

public class QuitSavePromptDialog extends Dialog
{
	private View.OnClickListener onSaveClickListener = null;
	private View.OnClickListener onDeleteClickListener = null;

	public QuitSavePromptDialog(final Activity activity, String headerText, String bodyText)
	{
		super(activity);
		//Retrieve the animation delay from the resource values
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		final RelativeLayout quitSavePromptView = (RelativeLayout) getLayoutInflater().inflate(R.layout.quit_save_prompt, null);
		//set title text
		TextView text = (TextView) quitSavePromptView.findViewById(R.id.qs_prompt_titleTxt);
		// TextUtils.isEmpty treats null and "" alike, so either one gives the default title
		// string.
		text.setText(TextUtils.isEmpty(headerText) ? activity.getString(R.string.yes_no_prompt_title) : headerText);
		//set message body text
		text = (TextView) quitSavePromptView.findViewById(R.id.qs_prompt_MsgTxt);
		text.setText(bodyText);
		//set up save button with action
		final Button saveBtn = (Button) quitSavePromptView.findViewById(R.id.qs_prompt_quit_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button is disabled for the delay so a double tap cannot invoke the save
				// listener twice, and it is re-enabled afterwards because the dialog may stay
				// open.
				saveBtn.setEnabled(false);
				quitSavePromptView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Like the other listeners here, this one is called with a null view.
						if (onSaveClickListener != null)
							onSaveClickListener.onClick(null);
						saveBtn.setEnabled(true);
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		//set up delete button
		final Button deleteBtn = (Button) quitSavePromptView.findViewById(R.id.qs_prompt_quit_delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This is the same guard as save; it does not disable the other button, so a save
				// and a delete can both be pending at once.
				deleteBtn.setEnabled(false);
				quitSavePromptView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{

						if (onDeleteClickListener != null)
							onDeleteClickListener.onClick(null);
						deleteBtn.setEnabled(true);
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		//set up cancel button
		final Button cancelBtn = (Button) quitSavePromptView.findViewById(R.id.qs_prompt_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				quitSavePromptView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{

						dismissDialog();
					}
				}, BUTTON_CLICK_DELAY);
			}
		});

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(quitSavePromptView);
		// Back does nothing, so a listener or the cancel button has to close the dialog.
		setCancelable(false); // disable backpressed cancellation
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	public void setOnSaveClickListener(View.OnClickListener listener)
	{
		onSaveClickListener = listener;
	}

	public void setOnDeleteClickListener(View.OnClickListener listener)
	{
		onDeleteClickListener = listener;
	}

	public void dismissDialog()
	{
		dismiss();
	}
}

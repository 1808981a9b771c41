/*
 * Shows a one-button, non-cancelable message with an optional title and a body. Pressing OK waits
 * the resource delay, runs the caller's optional listener with a null view, then dismisses.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.util.StringUtils;
import com.zalrorix.rms.R;

public class DisplayMessageDialog extends Dialog
{
	private View.OnClickListener onOkClickListener = null;
	private TextView titleTxt,bodyTxt;

	public DisplayMessageDialog(Context context, String titleText, String bodyText)
	{
		super(context);
		//retrieve the animation delay from the resource values used to animate button clicks
		final int BUTTON_CLICK_DELAY = context.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		final RelativeLayout displayMsgDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.display_message_prompt, null);
		//set title text
		titleTxt = (TextView) displayMsgDialogView.findViewById(R.id.display_msg_titleTxt);
		// A null or blank title leaves whatever text the layout defines in place.
		if (!StringUtils.isBlank(titleText))
			titleTxt.setText(titleText);
		//set message body text
		bodyTxt = (TextView) displayMsgDialogView.findViewById(R.id.display_msg_MsgTxt);
		bodyTxt.setText(bodyText);
		//set up ok button with action
		Button okBtn = (Button) displayMsgDialogView.findViewById(R.id.display_msg_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The delay is posted on the button itself, and the button is not disabled, so
				// each tap within the delay schedules another listener call and dismissal.
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (onOkClickListener != null)
							onOkClickListener.onClick(null);
						dismiss();
					}
				}, BUTTON_CLICK_DELAY);
			}
		});

		//build the dialog and set member attributes
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(displayMsgDialogView);
		setCancelable(false); // disable backpressed cancellation
		// The decor background is transparent, so only the inflated layout's own drawing shows.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	public void setOnOkClickListener(View.OnClickListener listener)
	{
		onOkClickListener = listener;
	}
}

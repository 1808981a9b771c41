/*
 * Builds a non-cancelable two-button confirmation dialog with a title, a body message and an
 * optional custom label for the negative button. Both buttons run their action after a
 * resource-defined delay. They hand control to listeners registered through setOnYesClickListener
 * and setOnNoClickListener. Only the negative path closes the dialog by itself, and only when no
 * listener is set; otherwise the caller closes it with dismissDialog.
 */
package com.zalrorix.rms.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;

public class YesNoPromptDialog extends Dialog {

	private View.OnClickListener onYesClickListener = null;
	private View.OnClickListener onNoClickListener = null;

	public YesNoPromptDialog(final Activity activity,
							 String headerText,
							 String bodyText,
							 String noBtnText) {

		super(activity);
		final int BUTTON_CLICK_DELAY = activity.getResources().getInteger(R.integer.dialog_medium_actionDelay);
		LayoutInflater inflater = getLayoutInflater();
		final RelativeLayout yesNoPromptView = (RelativeLayout) inflater.inflate(R.layout.yes_no_prompt, null);

		TextView text = (TextView)yesNoPromptView.findViewById(R.id.yn_prompt_titleTxt);
		// A null or empty header falls back to the default prompt title string.
		text.setText(TextUtils.isEmpty(headerText) ? activity.getString(R.string.yes_no_prompt_title) : headerText);
		text = (TextView)yesNoPromptView.findViewById(R.id.yn_prompt_MsgTxt);
		text.setText(bodyText);

		final Button yesBtn = (Button) yesNoPromptView.findViewById(R.id.yn_prompt_yes_btn);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until the delayed callback has run, so repeated taps
				// within the delay cannot queue a second yes callback. It is re-enabled afterwards
				// because the yes path never dismisses the dialog.
				yesBtn.setEnabled(false);
				yesNoPromptView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (onYesClickListener != null){
							onYesClickListener.onClick(null);
						}
						yesBtn.setEnabled(true);
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		Button noBtn = (Button) yesNoPromptView.findViewById(R.id.yn_prompt_cancel_btn);
		// A null or empty label keeps the layout's default button text.
		if (!TextUtils.isEmpty(noBtnText)) noBtn.setText(noBtnText);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yesNoPromptView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A registered no listener replaces the default dismissal, so it must
						// close the dialog itself if that is wanted.
						if (onNoClickListener != null){
							onNoClickListener.onClick(null);
						}
						else{
							dismissDialog();
						}
					}
				}, BUTTON_CLICK_DELAY);
			}
		});
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(yesNoPromptView);
		setCancelable(false);
		this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


	}

	public void setOnYesClickListener(View.OnClickListener listener) {
		onYesClickListener = listener;
	}

	public void setOnNoClickListener(View.OnClickListener listener) {
		onNoClickListener = listener;
	}

	public void dismissDialog(){
		dismiss();
	}

}

/*
 * Collects one part (number, description, quantity, price) for the job whose id arrives in the
 * launching Intent. The add button validates the fields. If the part number is already recorded
 * for that job, a Yes/No prompt appears first. The part is then saved through
 * JobPartsManager.CreateOrUpdateParts, and the activity returns RESULT_OK and closes. Back and the
 * previous button both ask for confirmation before leaving without saving.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.JobPartsEntity;
import com.zalrorix.rms.entityManagers.JobPartsManager;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;

public class JobPartsActivity extends BaseActivity
{
	/**
	 * Intent extra key under which the caller supplies the job id.
	 */
	public static final String	JOB_PART_JOB_ID	= "JobPartsActivity.JOB_PART_JOB_ID";

	private int					jobId;
	EditText					jp_part_no_txt;
	EditText					jp_part_desc_txt;
	EditText					jp_part_qty_txt;
	EditText					jp_part_price_txt;

	public JobPartsActivity()
	{
		super(R.string.job_parts_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_parts);
		// Falls back to -1 when the extra is absent. That value is used unchanged for the
		// duplicate check and the saved entity.
		jobId = getIntent().getIntExtra(JOB_PART_JOB_ID, -1);
		jp_part_no_txt = (EditText) findViewById(R.id.jp_part_no_txt);
		jp_part_desc_txt = (EditText) findViewById(R.id.jp_part_desc_txt);
		jp_part_qty_txt = (EditText) findViewById(R.id.jp_part_qty_txt);
		jp_part_price_txt = (EditText) findViewById(R.id.jp_part_price_txt);
	}

	@Override
	public void onBackPressed()
	{
		finishActivity();
	}

	/**
	 * Rejects a blank part number or description, and a quantity or price that is empty or only
	 * ".", with one general message. A quantity that parses to zero or less gets its own message.
	 * Price has no lower bound. Examples: quantity "0.5" passes, "0" fails with the quantity
	 * message, "." fails with the general one.
	 */
	private boolean validateFuelEntry()
	{
		if ((jp_part_no_txt.getText().length() == 0) || TextUtils.isEmpty(jp_part_no_txt.getText().toString().trim())
				|| TextUtils.isEmpty(jp_part_desc_txt.getText().toString().trim())
				|| (jp_part_desc_txt.getText().length() == 0) || (jp_part_qty_txt.getText().length() == 0)
				|| jp_part_qty_txt.getText().toString().equals(".") || (jp_part_price_txt.getText().length() == 0)
				|| jp_part_price_txt.getText().toString().equals("."))
		{
			showToast(getResources().getString(R.string.job_parts_validation_prompt));
			return false;
		}
		Float enteredQty = Float.valueOf(jp_part_qty_txt.getText().toString());
		if(enteredQty<=0){
			showToast(getResources().getString(R.string.job_parts_error_msg_qty));
			return false;	
		}
		return true;
	}

	public void add_part_btn_click(View v)
	{
		if (validateFuelEntry())
		{
			final String partNo = jp_part_no_txt.getText().toString().trim();
			final JobPartsManager pmngr = JobPartsManager.getInstance();
			// The duplicate check uses the trimmed part number. Only choosing Yes saves the
			// duplicate.
			if (pmngr.hasPartAlreadyAdded(jobId, partNo))
			{
				final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
						this.getString(R.string.job_parts_duplicate_prompt), null);
				yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						addPartAndCloseActivity();
					}
				});
				yesNoPromptDialog.show();
			}
			else
			{
				addPartAndCloseActivity();
			}
		}
	}

	private void addPartAndCloseActivity()
	{
		// The fields are read again here, so the values saved are those present when Yes is
		// tapped.
		final String partNo = jp_part_no_txt.getText().toString().trim();
		try
		{
			JobPartsManager.getInstance().CreateOrUpdateParts(
					new JobPartsEntity(jobId, partNo, jp_part_desc_txt.getText().toString().trim(), Float
							.valueOf(jp_part_qty_txt.getText().toString()), Float.valueOf(jp_part_price_txt.getText()
							.toString())));
		}
		catch (Exception ex)
		{
			// If saving fails, the stack trace is printed and the activity stays open, with no
			// toast and no result set.
			ex.printStackTrace();
			return;
		}
		showToast(getResources().getString(R.string.job_parts_added_msg));
		// hide the keyboard
		View view = (View) this.getCurrentFocus();
		// getCurrentFocus returns null when no view has focus.
		if (view != null)
			hideSoftKeyboard(view);

		// close the activity.
		Intent intent = new Intent();
		// RESULT_OK tells the caller that a part was saved; the empty Intent carries no data.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void finishActivity()
	{
		// Only Yes closes the screen, and any entered values are discarded.
		final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
				JobPartsActivity.this.getString(R.string.job_parts_quit_prompt), null);
		yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// hide the keyboard
				View view = (View) JobPartsActivity.this.getCurrentFocus();
				if (view != null)
					JobPartsActivity.this.hideSoftKeyboard(view);
				yesNoPromptDialog.dismissDialog();
				JobPartsActivity.this.finish();
			}
		});
		yesNoPromptDialog.show();
	}

	@Override
	protected void onPreviousButtonClicked()
	{
		// The previous button behaves the same as back.
		finishActivity();
	}

	@Override
	protected void onNextButtonClicked()
	{
	}
}

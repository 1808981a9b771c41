/*
 * Shows a job cancellation passed in by intent and lets the driver accept it. populateDetails
 * looks up the job by its send ID, fills the placeholder in the layout's label text, and keeps the
 * job and the queued message ID in fields for the accept button. Accepting sends the acceptance,
 * removes the queued message, broadcasts a close request for the job, deletes it locally, cancels
 * the notification and then finishes.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.messages.MessageManager;

import java.sql.SQLException;
import java.util.UUID;

public class CancelledJobActivity extends BaseActivity {

	private TextView label_cancelled_job_details;
	/**
	 * Read once from the layout, so the $JobNumber$ placeholder is still there for later intents.
	 */
	private String detailsTemplate;
	private JobEntity job;
	private String incomingMsgQueueId;
	
	public CancelledJobActivity() {
	    super(R.string.cancelled_job_title, true, true, false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.cancelled_job);
	    
	    LoadViews();
	    populateDetails(getIntent());
	}
	
	
	private void populateDetails(Intent intent) {
		String detailsText = null;
		// An ID of -1 marks a missing extra and leaves the label, job and message ID as they were.
		// An unknown ID sets job to null, and accepting then only stops the sound and closes.
		int jobSendId = intent.getIntExtra("com.zalrorix.rms.ACTION_CANCELLED_JOB_ID", -1);
		if(jobSendId > -1) {
			incomingMsgQueueId = intent.getStringExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID");
			job = jobsManager.getJobByJobSendId(jobSendId);
			if(job != null) {
				detailsText = 
					detailsTemplate.replace("$JobNumber$", job.getJobNumber() + "/" + job.getJobOrderNumber());
				label_cancelled_job_details.setText(detailsText);
				PdaApp.logToLogFile("Cancel Job Notification Running... - JobOrder# " + job.getJobOrderNumber());
			}
		}
	}
	
	@Override
	protected void onPreviousButtonClicked() {
	}
	@Override
	protected void onNextButtonClicked() {
	}
	
	public void button_accept_cancellation_click(View v) {
	
		// The sound is stopped first, so it ends even when no job was found.
		SoundManager.stopSound(NotificationSoundType.JOB_OR_CANCELLATION);
		try {
			if (job != null) {
				PdaApp.logToLogFile("Job Cancellation has been accepted | JobOrder# " + job.getJobOrderNumber() + " | JobSendId: " + job.getJobSendId());
				// If this throws SQLException, the steps after it are skipped, and the queued
				// message and the local job both remain.
				MessageManager.getInstance().SendJobCancellationAcceptance(job);
				deleteIncomingMsgQueueById();
				Intent intent = new Intent("com.zalrorix.rms.ACTION_CLOSE_CURRENT_JOB");
				intent.putExtra("com.zalrorix.rms.ACTION_CLOSE_CURRENT_JOB_ID", job.getJobSendId());
				PdaApp.context.sendBroadcast(intent, null);
				jobsManager.DeleteJob(job);
				// Cancel jobcancellation notification
				NotificationUtils.GetInstance().cancel(-3);
			}
		}
		catch(SQLException sqe) {
			PdaApp.logToLogFile("Job cancellation acceptance failed: " + sqe.getMessage());
			showToast("Cancellation acceptance not sent: " + sqe.getMessage());
		} finally {
			// The screen closes whether or not the cancellation steps succeeded; the notification
			// stays when they did not.
			this.finish();
		}
	}
	
	private void deleteIncomingMsgQueueById()
	{
		// Needs the message ID taken from the same intent as the job, as a UUID string.
		UUID msgId = UUID.fromString(incomingMsgQueueId);
		IncomingMsgQueueEntity incomingMsg = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(msgId);
		IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
	}	
	
	/**
	 * Lets a new cancellation reuse this open screen, replacing the job shown and the job that
	 * will be accepted.
	 */
	@Override
	protected void onNewIntent (Intent intent){
		super.onNewIntent(intent);
		populateDetails(intent);
	}
	
	private void LoadViews() {
		label_cancelled_job_details = (TextView)this.findViewById(R.id.label_cancelled_job_details);
		detailsTemplate = label_cancelled_job_details.getText().toString();
	}
}

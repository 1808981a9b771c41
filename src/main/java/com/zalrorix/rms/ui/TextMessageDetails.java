/*
 * Shows one received text message, found either by a message id or through an incoming-queue entry
 * id taken from the launching intent. populateMessage does the lookup, deletes the matching queue
 * entry, fills the text and header, and on the first viewing marks the message read, saves it and
 * reports the read. onNewIntent runs the same path again, so a reused activity switches to the
 * newly delivered message. The delete and reply buttons act on the message loaded last.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.R;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.utils.DisplayUtils;

import java.sql.SQLException;
import java.util.UUID;

public class TextMessageDetails extends BaseActivity {
	/**
	 * Set only on the queue path, when the intent carries no message id.
	 */
	private String incomingMsgQueueId;
	/**
	 * The message on screen, or null when neither lookup found one; the delete and reply handlers
	 * use it.
	 */
	private TextMessageEntity textMessage;
	private TextView messageText;

	public TextMessageDetails() {
		super(R.string.received_text_message_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_message_details);
		messageText = (TextView) findViewById(R.id.messageText);
		populateMessage(getIntent());
	}

	private void populateMessage(Intent intent) {
		// A missing extra yields -1, which selects the queue path. For example, the list screen
		// passes id 17 and takes the direct lookup, while an intent holding only a queue id goes
		// through the queue entry.
		int msgId = intent.getIntExtra("com.zalrorix.rms.ACTION_NEW_MESSAGE_ID", -1);
		// Reset first so a message from an earlier intent does not remain when a later lookup
		// finds nothing.
		textMessage = null;
		if (msgId < 0) {
			incomingMsgQueueId = intent.getStringExtra("com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID");
			UUID queueMsgId = UUID.fromString(incomingMsgQueueId);
			// The queue entry links to its message through the message's send id.
			IncomingMsgQueueEntity incomingMsg = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(queueMsgId);
			if (incomingMsg != null)
				textMessage = TextMessagesManager.getInstance().getMessageByMsgSendId(incomingMsg.getMsgTextMsgSendId());
		}
		else {
			textMessage = TextMessagesManager.getInstance().getTextMessageById(msgId);
		}
		if (textMessage != null) {
			// Runs on both lookup paths, since the queue entry is found again by the message's
			// send id.
			DeleteFromIncomingMsgQueue();
			messageText.setText(textMessage.getTextMsgText());

			// A job id of 0 means the message has no job. With job 42 the header reads "Received:
			// Job #42", then the date and sender on a second line.
			if (textMessage.getTextMsgJobId() != 0) {
				SetHeaderTitle("Received: Job #" + String.valueOf(textMessage.getTextMsgJobId()) + "\n("
						+ DisplayUtils.formatDateAsDDMMYYHHMM(textMessage.getTextMsgReceivedDateTime()) + " - from: "
						+ textMessage.getTextMsgFromUsername() + ")");
			}
			else { // Fall Back to Normal
				// The string resource carries $DATE$ and $USER$ placeholders, which are replaced
				// here.
				SetHeaderTitle(getString(R.string.received_text_message_title).replace("$DATE$", DisplayUtils.formatDateAsDDMMYYHHMM(textMessage.getTextMsgReceivedDateTime()))
						.replace("$USER$", textMessage.getTextMsgFromUsername()));
			}

			// A null read time means unread, so saving and reporting the read happen only on the
			// first viewing, not on later reopenings.
			if (textMessage.getTextMsgReadDateTime() == null) {
				removeNotification();
				textMessage.markAsRead();
				textMessagesManager.updateTextMessage(textMessage);

				try {
					messageManager.sendTextMessageRead(textMessage);
				} catch (SQLException e) {
				}
			}
		} else {
			SetHeaderTitle("ERROR");
			messageText.setText("Unable to load text message, Please go to Main Menu.");

			// The notification and sound are cleared even when the message cannot be loaded.
			removeNotification();
		}
	}

	private void removeNotification() {
		// Cancels the notification with this fixed id and stops the text-message alert sound.
		NotificationUtils.GetInstance().cancel(-2);
		SoundManager.stopSound(NotificationSoundType.TEXT_MESSAGE);
	}

	private void DeleteFromIncomingMsgQueue() {
		try {
			IncomingMsgQueueEntity incomingMsg = IncomingMsgQueueManager.getInstance().getIncomingMsgByTextMsgSendId(textMessage.getTextMsgSendId());
			if (incomingMsg != null) {
				IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(incomingMsg);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteTextMsgBtnClick(View v) {
		textMessagesManager.deleteTextMessage(textMessage);
		finish();
	}

	public void replyTextMsgBtnClick(View v) {
		Intent intent = new Intent(this, NewTextMessageActivity.class);

		if (textMessage != null) {
			// Job extras are added only when the message has a job and that job is still found
			// locally; the job id is passed as a string, together with the job's send id.
			if (textMessage.getTextMsgJobId() != 0) {
				JobEntity job = JobsManager.getInstance().getJobByJobId(textMessage.getTextMsgJobId());
				if (job != null) {
					intent.putExtra("sendMessageJobId", Integer.toString(textMessage.getTextMsgJobId()));
					intent.putExtra("sendMessageJobSendId", job.getJobSendId());
				}
			}
		}

		startActivity(intent);
		// Closing here means leaving the reply screen does not return to this message.
		finish();
	}

	public void messageTextClick(View v) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		populateMessage(intent);
	}

	@Override
	protected void onPreviousButtonClicked() {
		finish();
	}

	@Override
	protected void onNextButtonClicked() {

	}
}

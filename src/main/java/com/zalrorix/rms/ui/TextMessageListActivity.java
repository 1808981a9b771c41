/*
 * Lists the current driver's text messages as custom row views, rebuilding the list on every
 * resume and whenever a new-message broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it also fires while the screen is paused. listResumed is true only
 * between onResume and onPause. While it is true the receiver aborts the ordered broadcast,
 * keeping lower-priority receivers from handling it. Tapping a row opens TextMessageDetails with
 * that message's id.
 */
package com.zalrorix.rms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.ui.controls.TextMessageListItem;

import java.util.List;

public class TextMessageListActivity extends BaseActivity {
	/**
	 * Comes from the layout; removeAllViews detaches it, and it is added back only when there are
	 * no messages.
	 */
	TextView text_message_list_no_messages_label;
	protected BroadcastReceiver newTextMessageReceiver;
	/**
	 * True from onResume until onPause; the receiver reads it to decide whether to consume the
	 * broadcast.
	 */
	private boolean listResumed;

	public TextMessageListActivity() {
		super(R.string.text_message_list_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_message_list);

		text_message_list_no_messages_label = (TextView) findViewById(R.id.text_message_list_no_messages_label);

		newTextMessageReceiver = new NewTextMessageReceiver();
		IntentFilter filter = new IntentFilter("com.zalrorix.rms.ACTION_NEW_MESSAGE");
		// The high priority makes this receiver run before lower-priority receivers of the ordered
		// broadcast, so it can abort the broadcast before they see it.
		filter.setPriority(1200);

		registerReceiver(newTextMessageReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (newTextMessageReceiver != null) {
			unregisterReceiver(newTextMessageReceiver);
		}
		super.onDestroy();
	}

	private void populateTextMessages() {
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.messageDetailContainer);
		List<TextMessageEntity> messages = textMessagesManager.getAllMessagesForDriver(getDriverId());
		// Clearing first keeps repeated calls from duplicating rows.
		mainLayout.removeAllViews();
		if (messages != null && messages.size() > 0) {
			for (TextMessageEntity textMsg : messages) {
				final TextMessageListItem listItem = new TextMessageListItem(this);
				listItem.SetTextMessageEntity(textMsg);
				mainLayout.addView(listItem);
				final LinearLayout backLayout = (LinearLayout) listItem.findViewById(R.id.message_selector_back_layout);
				final RelativeLayout selectorMainLayout = (RelativeLayout) listItem.findViewById(R.id.message_selector_main_layout);
				// The listener waits for the first layout pass, because the back layout's height
				// is 0 until it has been measured.
				ViewTreeObserver vto = backLayout.getViewTreeObserver();
				// Match the selector's height to the back layout once it has been measured
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backLayout.getHeight());
						if (selectorMainLayout != null && backLayout != null) {
							selectorMainLayout.setLayoutParams(lp);
							// Removing the listener makes the resize run once per row instead of
							// on every later layout pass.
							backLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			}
		} else {
			// Reached for both a null and an empty result.
			mainLayout.addView(text_message_list_no_messages_label);
		}
	}

	public void openTextMessage(View v) {
		// The tapped view sits two levels below the list item, so this cast depends on that row
		// layout.
		TextMessageListItem item = (TextMessageListItem) v.getParent().getParent();
		TextMessageEntity entity = item.GetTextMessageEntity();
		OpenTextMessage(entity.getTextMsgId());
	}

	private void OpenTextMessage(int id) {
		Intent intent = new Intent(this, TextMessageDetails.class);
		// A non-negative id makes TextMessageDetails look the message up directly instead of
		// through the queue.
		intent.putExtra("com.zalrorix.rms.ACTION_NEW_MESSAGE_ID", id);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listResumed = true;
		// Rebuilding on each resume shows messages that were deleted or read in the details
		// screen.
		populateTextMessages();
	}

	@Override
	protected void onPause() {
		listResumed = false;
		super.onPause();
	}

	private class NewTextMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While the list is paused the broadcast continues to other receivers, but the list is
			// still rebuilt either way.
			if (listResumed) {
				abortBroadcast();
			}
			populateTextMessages();
		}
	}

	@Override
	protected void onPreviousButtonClicked() {
		finish();
	}

	@Override
	protected void onNextButtonClicked() {

	}

	/**
	 * Opens the compose screen with no job extras, unlike the reply path in the details screen.
	 */
	public void new_mail_button_click(View v) {
		Intent intent = new Intent(this, NewTextMessageActivity.class);
		startActivity(intent);
	}
}

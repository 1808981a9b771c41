/*
 * Follows one text message through the signed-in app. The dispatch server sends it, the main menu
 * badge shows 1, and a notification with id -2 appears. Opening it from the list shows its text,
 * sends "301" in a type 5 message and removes the notification. A preset reply goes out as a type
 * 4 message. A blank new message is not sent, and Delete leaves the list showing No messages.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;

import org.junit.Test;

import standins.DispatchServer;

public class TextMessagesTest extends AppTest {

    @Test
    public void incomingMessageIsReadRepliedToAndDeleted() throws Exception {
        MainMenuActivity menu = startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();

        String msgId = dispatch.sendText(301, "Control", "Please call the office", 0);
        // The first type 99 message the server receives must carry, in field 0, the id that
        // sendText returned.
        assertEquals(msgId, dispatch.await(99, 15000).field(0));
        TextView badge = menu.findViewById(R.id.mailCountText);
        AppHost.runUntil("unread badge", 15000, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        NotificationManager notifications = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.runUntil("notification", 5000, () -> shadowOf(notifications).getNotification(-2) != null);

        AppHost.tap("Messages");
        TextMessageListActivity list = AppHost.runUntilOnTop(TextMessageListActivity.class, 5000);
        LinearLayout rows = list.findViewById(R.id.messageDetailContainer);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.message_selector_main_layout).performClick();
        TextMessageDetails details = AppHost.runUntilOnTop(TextMessageDetails.class, 5000);
        assertEquals("Please call the office", ((TextView) details.findViewById(R.id.messageText)).getText().toString());
        assertEquals("301", dispatch.await(5, 15000).data);
        assertNull(shadowOf(notifications).getNotification(-2));

        AppHost.tap("Reply");
        NewTextMessageActivity reply = AppHost.runUntilOnTop(NewTextMessageActivity.class, 5000);
        // The spinner is picked by its short label "On my way", while field 2 of the sent message
        // must hold the preset's full text.
        AppHost.pick(reply.findViewById(R.id.preset_msg_spinner), "On my way");
        AppHost.tap("Send");
        DispatchServer.Received sent = dispatch.await(4, 15000);
        // Field 0 of the reply is the signed-in driver, 101.
        assertEquals("101", sent.field(0));
        assertEquals("On my way to the job now", sent.field(2));

        // Back on the list: a blank message is not sent, and the screen closes.
        AppHost.runUntilOnTop(TextMessageListActivity.class, 5000);
        AppHost.tap("New Message");
        NewTextMessageActivity blank = AppHost.runUntilOnTop(NewTextMessageActivity.class, 5000);
        ((EditText) blank.findViewById(R.id.messageText)).setText("   ");
        AppHost.tap("Send");
        AppHost.runUntilOnTop(TextMessageListActivity.class, 5000);
        // A null after waiting three seconds means no further type 4 message reached the server.
        assertNull(dispatch.await(4, 3000));

        rows.getChildAt(0).findViewById(R.id.message_selector_main_layout).performClick();
        AppHost.runUntilOnTop(TextMessageDetails.class, 5000);
        AppHost.tap("Delete");
        AppHost.runUntilOnTop(TextMessageListActivity.class, 5000);
        // rows is still the container found earlier, so the empty text is looked for in that
        // container.
        assertNotNull(AppHost.findByText(rows, "No messages"));
    }
}

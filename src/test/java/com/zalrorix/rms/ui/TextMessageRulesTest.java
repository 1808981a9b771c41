/*
 * Runs without the shared test base. It prepares the device, signs in driver 101, creates the
 * service, and stores a job parsed from DispatchServer.Job(7001, "5001") for that driver. The same
 * text message is then handed to MessageManager twice. Driver 101 must end up with one message and
 * one unread, and driver 102 with none. Opening the message clears its unread count. A typed reply
 * is stored as one SENDMESSAGE entry whose fields name the job.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.response.SendJobResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import standins.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class TextMessageRulesTest {

    @Test
    public void aRepeatedDeliveryIsKeptOnceAndTheReplyIsAboutTheSameJob() throws Exception {
        AppHost.prepareDevice(PdaApp.instance);
        ConfigManager.getInstance().setLoggedInDriverId(PdaApp.context, 101);
        AppHost.createService();
        SendJobResponse offer = new SendJobResponse(new DispatchServer.Job(7001, "5001").toMsgData());
        offer.parse();
        JobEntity job = new JobEntity(offer);
        job.setJobDriverId(101);
        JobsManager.getInstance().UpdateJob(job);

        // The server sends it again when it missed the first acknowledgement.
        deliver("301^~^Control^~^Customer asks for a call^~^5001");
        // The msgData and the send id 301 match the first delivery, and only the random UUID
        // differs. The second copy must therefore be recognised by its content or send id, not by
        // its queue entry.
        deliver("301^~^Control^~^Customer asks for a call^~^5001");
        TextMessagesManager messages = TextMessagesManager.getInstance();
        List<TextMessageEntity> received = messages.getAllMessagesForDriver(101);
        assertEquals(1, received.size());
        assertEquals(1, messages.getUnreadMessagesCountForDriverId(101));
        // The count for driver 102 shows that unread counts are kept per driver.
        assertEquals(0, messages.getUnreadMessagesCountForDriverId(102));

        // The details screen is opened directly with the message's id in its extra, without going
        // through the list.
        Intent open = new Intent().putExtra("com.zalrorix.rms.ACTION_NEW_MESSAGE_ID", received.get(0).getTextMsgId());
        TextMessageDetails details = Robolectric.buildActivity(TextMessageDetails.class, open).setup().get();
        assertEquals(0, messages.getUnreadMessagesCountForDriverId(101));
        AppHost.tap(details.getWindow().getDecorView(), "Reply");
        NewTextMessageActivity reply = Robolectric.buildActivity(NewTextMessageActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertNotNull(AppHost.findByText(reply.getWindow().getDecorView(), "Subject: Job #5001"));
        ((EditText) reply.findViewById(R.id.messageText)).setText("Calling now");
        AppHost.tap(reply.getWindow().getDecorView(), "Send");
        List<PDAMessageEntity> sent = MessageManager.getInstance().getMessagesByType(MessageType.SENDMESSAGE);
        assertEquals(1, sent.size());
        // The split limit -1 keeps trailing empty fields, so indexes stay fixed when the last
        // fields are blank. The ^ is escaped because it is a regex anchor.
        String[] fields = sent.get(0).getMsgData().split("\\^~\\^", -1);
        assertEquals("Calling now", fields[2]);
        assertEquals("5001", fields[3]);
        // Field 3 holds "5001", the last field of the delivered text, and field 4 holds "7001",
        // tying the reply to the job stored above.
        assertEquals("7001", fields[4]);
    }

    private static void deliver(String msgData) throws Exception {
        // Each call builds a new queue entry for driver 101 with a fresh UUID and send id 301.
        // processRepsonse then handles it as an incoming SENDMESSAGE.
        IncomingMsgQueueEntity incoming = new IncomingMsgQueueEntity(UUID.randomUUID(), MessageType.SENDMESSAGE, msgData, 101);
        incoming.setMsgTextMsgSendId(301);
        MessageManager.getInstance().processRepsonse(incoming, PdaApp.context, 101, 201);
    }
}

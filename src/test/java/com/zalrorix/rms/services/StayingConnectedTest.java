package com.zalrorix.rms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.ui.ClockingActivity;
import com.zalrorix.rms.ui.MainMenuActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import standins.DispatchServer;

/**
 * The service's connection check runs every 10 s on its own (real-time) timer: the test runs it
 * at once on that timer's thread instead of waiting for the tick. The minute of idling and the
 * ACK's timeout are not waited for either: the write task's last send and the unacknowledged
 * message's send time are moved back as that time passing would.
 */
public class StayingConnectedTest extends AppTest {

    @Test
    public void heartbeatWhenIdleReconnectAfterMissingAckDroppedLineOrLostNetwork() throws Exception {
        MainMenuActivity menu = startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();
        int firstConnection = received(2, 1000).connection;

        // A minute with nothing sent: the next connection check sends a HEARTBEAT.
        writeTask().lastMessageSendDateTime = System.currentTimeMillis() - 61000;
        checkConnectionNow();
        assertEquals(firstConnection, received(100, 5000).connection);

        // The driver clocks in but dispatch's ACK never comes.
        dispatch.setAcknowledging(false);
        clockInOrOut(menu, "Clock In");
        checkConnectionNow();
        assertEquals(firstConnection, received(107, 5000).connection);

        // Past the ACK's timeout the service reconnects, logs in again and resends the clock-in.
        dispatch.setAcknowledging(true);
        for (PDAMessageEntity m : MessageManager.getInstance().getMessagesByType(MessageType.CLOCK_IN)) {
            m.setSendDateTime(new Date(m.getSendDateTime().getTime() - 5 * 60000 - 1000));
            PdaApp.getDatabaseHelper().getMessagesDao().update(m);
        }
        checkConnectionNow();
        int secondConnection = received(2, 5000).connection;
        assertTrue(secondConnection > firstConnection);
        AppHost.runUntil("LOGIN reply", 5000, () -> AppHost.service().getLoginResponseReceived());
        checkConnectionNow();
        assertEquals(secondConnection, received(107, 5000).connection);
        AppHost.runUntil("clock-in acknowledged", 10000, () -> messages(MessageType.CLOCK_IN) == 0);

        // The line drops: the service reconnects and logs in again.
        dispatch.dropConnection();
        AppHost.run(1000);
        checkConnectionNow();
        int thirdConnection = received(2, 5000).connection;
        assertTrue(thirdConnection > secondConnection);

        // The network goes: the service waits for it, and a clock-out stays queued until it is back.
        ConnectivityManager cm = (ConnectivityManager) PdaApp.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        checkConnectionNow();
        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Disconnected-No Internet", shadowOf(nm).getNotification(-105).extras.getString(Notification.EXTRA_TEXT));
        AppHost.runUntil("connection closed", 5000, () -> !dispatch.isLoggedIn());
        clockInOrOut(menu, "Clock Out");
        checkConnectionNow();
        assertEquals(1, messages(MessageType.CLOCK_OUT));
        shadowOf(cm).setActiveNetworkInfo(network);
        checkConnectionNow();
        int fourthConnection = received(2, 5000).connection;
        assertTrue(fourthConnection > thirdConnection);
        AppHost.runUntil("LOGIN reply", 5000, () -> AppHost.service().getLoginResponseReceived());
        checkConnectionNow();
        assertEquals(fourthConnection, received(108, 5000).connection);
    }

    private static void clockInOrOut(MainMenuActivity menu, String button) throws Exception {
        ((View) AppHost.findByText(menu.getWindow().getDecorView(), "Clock In / Out").getParent()).performClick();
        AppHost.runUntilOnTop(ClockingActivity.class, 5000);
        AppHost.tap(button);
    }

    /** The service's connection check, run now on its timer's thread as the 10-second tick runs it. */
    private static void checkConnectionNow() throws Exception {
        Method check = MessageManagerService.class.getDeclaredMethod("checkConnection");
        check.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        MessageManagerService.connectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!MessageManagerService.isStopping) check.invoke(AppHost.service());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    done.countDown();
                }
            }
        }, 0);
        AppHost.runUntil("connection check", 15000, () -> done.getCount() == 0);
    }

    /** The next message of the type from the app, while the app runs. */
    private static DispatchServer.Received received(int type, long millis) throws Exception {
        DispatchServer.Received[] r = new DispatchServer.Received[1];
        AppHost.runUntil("message type " + type, millis, () -> (r[0] = standIns.getDispatch().await(type, 0)) != null);
        return r[0];
    }

    private static int messages(MessageType type) {
        try {
            return MessageManager.getInstance().getMessagesByType(type).size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static MessageManagerWriteTask writeTask() throws Exception {
        Field f = MessageManagerService.class.getDeclaredField("writeTask");
        f.setAccessible(true);
        return (MessageManagerWriteTask) f.get(AppHost.service());
    }
}

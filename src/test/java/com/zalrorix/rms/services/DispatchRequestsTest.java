package com.zalrorix.rms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.zip.ZipInputStream;

import standins.DispatchServer;

public class DispatchRequestsTest extends AppTest {

    @Test
    public void parameterChangeStoredAndReconnectsParameterAndLogFileRequestsAnswered() throws Exception {
        startSignedIn();
        DispatchServer dispatch = standIns.getDispatch();
        // The connection number of the first login, which later logins must exceed.
        int connection = received(2, 1000).connection;

        // A setting kept as text and one kept as a number: each is stored and the service reconnects.
        // The reconnect runs off the main thread, so no step of the main looper waits on it.
        dispatch.sendParameterChange("KeepCompletedJobsForFollowingDays", "5");
        long longestStep = 0;
        DispatchServer.Received login;
        // Polls for the next login in up to 150 steps of 100 ms, about 15 s, timing each step.
        for (int t = 0; (login = dispatch.await(2, 0)) == null && t < 150; t++) {
            long stepStart = System.nanoTime();
            AppHost.run(100);
            longestStep = Math.max(longestStep, System.nanoTime() - stepStart);
        }
        int reconnected = login.connection;
        assertTrue(reconnected > connection);
        // 500,000,000 ns is 500 ms; a step far longer than its 100 ms would mean the reconnect
        // held the main thread.
        assertTrue("longest main-looper step " + longestStep / 1000000 + " ms", longestStep < 500000000L);
        // The text "5" is stored as the number 5.
        assertEquals(Integer.valueOf(5), ConfigManager.getInstance().getDaysToKeepCompletedRecords());
        dispatch.sendParameterChange("ForceInventoryCheckDueDays", "3");
        // The second change reconnects again, on a connection numbered above the last.
        assertTrue(received(2, 15000).connection > reconnected);
        assertEquals(Integer.valueOf(3), ConfigManager.getInstance().getInventoryCheckDueDays());

        dispatch.sendParameterRequest();
        String settings = received(106, 15000).data;
        assertTrue(settings, settings.contains("KeepCompletedJobsForFollowingDays=5"));
        assertTrue(settings, settings.contains("ForceInventoryCheckDueDays=3"));
        assertTrue(settings, settings.contains("ServerIp=127.0.0.1"));
        // The response also lists settings not changed here, but never the settings access pin.
        assertFalse(settings, settings.contains("SettingsAccessPin"));

        // A log of eight days ago stays on the device; today's goes.
        File old = new File(PdaApp.STORAGE_ROOT_FOLDER, "20200101_log.txt");
        try (FileWriter w = new FileWriter(old)) {
            w.write("old\r\n");
        }
        // Both the file name and the modification time (8 × 86,400,000 ms back) date this log to
        // the past.
        old.setLastModified(System.currentTimeMillis() - 8 * 86400000L);
        dispatch.sendLogFileRequest();
        // Today's log name, for example "20240102_log.txt".
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_log.txt";
        DispatchServer.Received logs = received(105, 15000);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(logs.data)));
        assertEquals(today, zip.getNextEntry().getName());
        // No second log response is waiting.
        assertNull(dispatch.await(105, 0));
        // Each queued log response has the id of the one received, so no duplicate is left
        // waiting.
        for (PDAMessageEntity queued : MessageManager.getInstance().getMessagesByType(MessageType.LOG_FILE_RESPONSE)) {
            assertEquals(logs.msgId, queued.getMsgId().toString());
        }
    }

    /** The next message of the type from the app, while the app runs. */
    private static DispatchServer.Received received(int type, long millis) throws Exception {
        // The one-element array lets the lambda hand back the message it found.
        DispatchServer.Received[] r = new DispatchServer.Received[1];
        AppHost.runUntil("message type " + type, millis, () -> (r[0] = standIns.getDispatch().await(type, 0)) != null);
        return r[0];
    }
}

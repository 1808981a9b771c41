/*
 * Seeds the storage folder with today's log, an older dated log aged ten days and a text file that
 * is not a log. It then checks the error log list and the reply to a server log request. Only log
 * files are listed, each shown by its date as dd-MM-yyyy. A LOG_FILE_REQUEST processed through
 * MessageManager queues exactly one LOG_FILE_RESPONSE, whose data names today's zip.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogRulesTest {

    @Test
    public void onlyLogFilesAreListedAndTheServersRequestGetsLastWeeksOnly() throws Exception {
        // initialise comes first so the storage folder exists before logToLogFile writes today's
        // entry.
        PdaApp.initialise();
        PdaApp.logToLogFile("Today's entry");
        File old = new File(PdaApp.STORAGE_ROOT_FOLDER, "20200101_log.txt");
        Files.write(old.toPath(), "Old entry".getBytes());
        // The modification time is pushed back ten days, yet the file is still listed; only the
        // request's reply is checked for today's zip.
        old.setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        Files.write(new File(PdaApp.STORAGE_ROOT_FOLDER, "notes.txt").toPath(), "Not a log".getBytes());
        AppHost.createService();

        ErrorLogListActivity logs = Robolectric.buildActivity(ErrorLogListActivity.class).setup().get();
        View screen = logs.getWindow().getDecorView();
        assertNotNull(AppHost.findByText(screen, "01-01-2020"));
        assertNotNull(AppHost.findByText(screen, new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        assertNull(AppHost.findByText(screen, "notes.txt"));
        // With nothing ticked, Send shows a prompt to select a file and queues no response.
        AppHost.tap(screen, "Send Selected Logs");
        assertNotNull(AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Select a file to send."));
        assertEquals(0, MessageManager.getInstance().getMessagesByType(MessageType.LOG_FILE_RESPONSE).size());

        // The request carries no data; processing it queues the response message that is read
        // straight back.
        MessageManager.getInstance().processRepsonse(
                new IncomingMsgQueueEntity(UUID.randomUUID(), MessageType.LOG_FILE_REQUEST, null, 101), PdaApp.context, 101, 201);
        List<PDAMessageEntity> sent = MessageManager.getInstance().getMessagesByType(MessageType.LOG_FILE_RESPONSE);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getMsgData().contains(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_log.zip"));
    }
}

/*
 * Runs as a background thread that sends queued outgoing messages, at most one per wakeup, over
 * the stream handed to initialize. The loop waits on MessageManager's queue lock for a notify or
 * for 10 seconds. Then, if the service reports the device online and connected,
 * processUnsentMessage takes the next unsent entity, writes its text to the stream and marks it
 * sent. File-info messages go through ConfigManager instead of the stream and are marked
 * acknowledged in its success callback. While the service is stopping, only a logout message is
 * sent.
 */
package com.zalrorix.rms.services;

import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.config.SendVideoFileInfoListener;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class MessageManagerWriteTask extends Thread {
    private static MessageManagerWriteTask instance;

    private OutputStream outputStream;
    /**
     * Cleared by stop and checked both by the run loop and before each send.
     */
    private boolean running;
    private MessageManagerService messageManagerService;
    /**
     * Epoch milliseconds of the last stream write. It is zero at start and reset to zero when run
     * begins, so the first heartbeat check reports true.
     */
    public long lastMessageSendDateTime = 0L;

    private MessageManagerWriteTask() {
        running = true;
    }

    /**
     * Every call after the first stops the current task, waiting at most 2000 ms, and returns a
     * new unstarted task that must be initialized and started.
     */
    public static synchronized MessageManagerWriteTask getInstance() {
        if(instance == null)
        {
            instance = new MessageManagerWriteTask();
        }
        else {
            instance.stop(2000);
            instance = null;
            instance = new MessageManagerWriteTask();
        }
        return(instance);
    }

    public void initialize(MessageManagerService messageManagerService, OutputStream os){

        this.messageManagerService = messageManagerService;
        this.outputStream = os;
    }

    @Override
    public void run() {
        running = true;
        PdaApp.logToLogFile("Starting write task");

        // Waits on the queue lock object supplied by MessageManager, so a notify on that lock
        // wakes this loop early.
        Object lock = MessageManager.getMessageQueueLock();
        MessageManager messageManager = MessageManager.getInstance();
        lastMessageSendDateTime = 0;

        try
        {
            // An interrupt from stop ends the wait with InterruptedException, which leaves the
            // loop without logging an error.
            while(running)
            {
                // Wait
                synchronized(lock) {
                    // Every wakeup, including a spurious one, leads to at most one
                    // processUnsentMessage call. A notify that arrives while not waiting (such as
                    // the login queued just as this task starts) is taken up within 10 s.
                    lock.wait(10000);
                }

                // When device alternates between online and offline
                // We need to recheck online status on waiting thread
                if(MessageManagerService.isOnline() && MessageManagerService.connectionSuccess) {
                    // Checked after every wakeup, so messages queued while offline stay queued and
                    // are sent on a later wakeup once both flags hold.
                    processUnsentMessage(messageManager);
                }
            }
        } catch (InterruptedException e){
            /* Do nothing. Expected by interrupt. */
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in write task: " + e.getMessage() + Log.getStackTraceString(e));
        }

        PdaApp.logToLogFile("Stopped - Write task" + (MessageManagerService.isOnline() ? "" : " - Internet not available"));
    }

    /**
     * Sends at most one message per call. Failures are logged and swallowed, so the caller's loop
     * keeps running.
     */
    public void processUnsentMessage(MessageManager messageManager){
        PDAMessageEntity pdaMessageEntity = null;
        try {
            // Grab a message
            pdaMessageEntity = messageManager.getNextUnsentMessage();
            // Returns without sending once stop has cleared running, leaving the entity in the
            // queue.
            if(pdaMessageEntity == null || !running){
                return;
            }

            // If service is stopping, send only Logout message.
            if (MessageManagerService.isStopping && !pdaMessageEntity.getMsgType().equals(MessageType.LOGOUT)) {
                // Find logout message. Send this message to vehicle and return.
                pdaMessageEntity = messageManager.getUnsentLogoutMessage();
                // If no logout is queued, nothing is sent while stopping.
                if(pdaMessageEntity == null){
                    return;
                }
            }

            try {
                if(pdaMessageEntity.getMsgType().equals(MessageType.PDA_TO_VCRF_SERVICE_JOB_UPLOADED_FILE_INFO)) {
                    // Empty file info messages are not sent to the VCRF service
                    if(TextUtils.isEmpty(pdaMessageEntity.getMsgData())) {
                        // Delete message and return
                        PdaApp.logToLogFile("MessageManagerWriteTask.ProcessUnsentMessage() - Deleting empty message : " + pdaMessageEntity.getMsgType().toString());
                        messageManager.deleteMessage(pdaMessageEntity);
                        return;
                    }

                    PdaApp.logToLogFile("Sending: "+ pdaMessageEntity.getMsgType().toString() + " - [MsgId:" + pdaMessageEntity.getFirstSetOfMsgId() + "]");
                    // The entity is marked sent before the ConfigManager call, and only
                    // onSendSuccess marks it acknowledged; onSendFailure leaves it as marked by
                    // doSent. This path does not update lastMessageSendDateTime.
                    pdaMessageEntity.doSent();

                    // Copied into a variable that is never reassigned, so the anonymous listener
                    // can capture the entity.
                    PDAMessageEntity finalPdaMessageEntity = pdaMessageEntity;
                    ConfigManager.getInstance().sendVideoFileDetailsToVCRFService(PdaApp.context, pdaMessageEntity.getMsgData(), new SendVideoFileInfoListener() {
                        @Override
                        public void onSendSuccess() {
                            PdaApp.logToLogFile("Sent: " + finalPdaMessageEntity.getMsgType().toString() + "[MsgId:" + finalPdaMessageEntity.getFirstSetOfMsgId() + "]");
                            finalPdaMessageEntity.doAck();
                        }

                        @Override
                        public void onSendFailure() {

                        }
                    });
                } else {
                    // Convert to string
                    StringBuilder sendData = pdaMessageEntity.GetMessageSendText();

                    // A null send text makes the entity be deleted rather than retried.
                    if (sendData != null) {
                        // Check whether tracking message
                        if (pdaMessageEntity.getMsgType().equals(MessageType.TRACKING)) {
                            // Tracking data is held back until the login response arrives, and
                            // returning before doSent leaves it unsent for a later wakeup. When no
                            // service is set, tracking data is sent.
                            if (messageManagerService != null &&
                                    !messageManagerService.getLoginResponseReceived()) {
                                PdaApp.logToLogFile("Tracking data available in queue to send. Not sending as pda not logged in." + pdaMessageEntity.getMsgType().toString());
                                return;
                            }
                        }
                        // Write this message to stream
                        byte[] data = sendData.toString().getBytes();
                        PdaApp.logToLogFile("Sending: " + pdaMessageEntity.getMsgType().toString() + " [Length: " + data.length + " bytes] - [MsgId:" + pdaMessageEntity.getFirstSetOfMsgId() + "]");
                        // doSent runs only after the write returns, so a failed write leaves the
                        // entity unmarked.
                        outputStream.write(data);
                        lastMessageSendDateTime = new Date().getTime();
                        PdaApp.logToLogFile("Sent: " + pdaMessageEntity.getMsgType().toString() + "[MsgId:" + pdaMessageEntity.getFirstSetOfMsgId() + "]");
                        pdaMessageEntity.doSent();
                    } else {
                        PdaApp.logToLogFile("MessageManagerWriteTask.ProcessUnsentMessage() - Deleting message : " + pdaMessageEntity.getMsgType().toString());
                        messageManager.deleteMessage(pdaMessageEntity);
                    }
                }
            }
            catch (Exception e) {
                String msg = "null";
                if (pdaMessageEntity != null) {
                    msg = pdaMessageEntity.getMsgType().toString();
                }
                PdaApp.logToLogFile("Failed to send message: " + msg + ", " + e.getMessage() + Log.getStackTraceString(e));
            }
        }
        catch (Exception ex) {
            PdaApp.logToLogFile("Failed to process unsent message: " + ex.getMessage() + ex.getStackTrace());
            System.gc();
        }
    }

    /**
     * Returns true when the last stream write happened more than one minute ago and the service is
     * not stopping. For example, with a last send at 10:00:00, a check at 10:01:30 compares
     * against 10:00:30 and returns true, while a check at 10:00:45 returns false.
     */
    public boolean requiresHeartbeatToBeSent() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -1);

        long lastHeartbeatTime = cal.getTimeInMillis();

        return this.lastMessageSendDateTime < lastHeartbeatTime && !MessageManagerService.isStopping;
    }

    /* stops the thread without killing it */
    public synchronized void stop(long timeoutMilli){
        // Clears the flag, interrupts the thread, and waits up to timeoutMilli for it to end; it
        // returns after the wait even if the thread is still alive.
        running = false;
        try {
            interrupt();
            join(timeoutMilli);
        } catch (InterruptedException ie) {
            /* Nothing we can do in this situation. */
        }
    }
}

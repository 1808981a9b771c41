/*
 * Runs as a background thread that reads the stream handed to initialize, decodes it as UTF-8 and
 * cuts it into XML frames bounded by <PdaMsg> and </PdaMsg>. Each complete frame is deserialized
 * into a BasePDAMessage and passed to processResponse. processResponse sends an acknowledgement
 * when one is required, stores the message in the incoming queue with the current driver id, and
 * handles login responses directly by saving settings and broadcasting the outcome. initialize
 * must be called before start because run reads from the stream it stores, and setDriverId should
 * come before messages arrive. The loop ends on end of stream, on a read error, or when stop()
 * clears the shared running flag.
 */
package com.zalrorix.rms.services;

import android.content.Intent;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.BasePDAMessage;
import com.zalrorix.rms.remote.MessageAckType;
import com.zalrorix.rms.remote.response.LoginResponse;
import com.zalrorix.rms.remote.response.SendJobCancellationResponse;
import com.zalrorix.rms.remote.response.SendJobResponse;
import com.zalrorix.rms.remote.response.SendTextMessageResponse;
import com.zalrorix.rms.serialize.DefaultSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;
import java.util.UUID;

public class MessageManagerReadTask extends Thread {
    /**
     * Most recently created task; it is replaced on every getInstance call after the first.
     */
    private static MessageManagerReadTask instance;

    private InputStream inputStream;
    /**
     * Volatile so that a stop() call from another thread is seen by the read loop on its next
     * pass; run also sets it back to true when it begins.
     */
    public volatile boolean running;

    /**
     * Both ids default to -1 until set; driverId is copied into every incoming queue entity built
     * by processResponse.
     */
    private Integer driverId = -1;
    private Integer vehicleId = -1;

    private MessageManagerService messageManagerService;
    public boolean IgnoreNonAckMessages = false;
    /**
     * Epoch milliseconds of the last frame that deserialized successfully; zero until then.
     */
    private long lastMessageReceivedDateTime = 0L;

    private MessageManagerReadTask() {
        running = true;
    }

    /**
     * Every call after the first stops the current task, waiting at most 2000 ms for its thread,
     * and returns a new unstarted task, so callers must initialize and start each returned
     * instance. The old thread may still be alive if it has not ended within that wait.
     */
    public static synchronized MessageManagerReadTask getInstance() {
        if(instance == null)
        {
            instance = new MessageManagerReadTask();
        }
        else {
            instance.stop(2000);
            instance = null;
            instance = new MessageManagerReadTask();
        }
        return(instance);
    }

    /**
     * Stores the service used for login callbacks, which may be null, and the stream that run
     * reads from.
     */
    public void initialize(MessageManagerService messageManagerService, InputStream inputStream)
    {
        this.messageManagerService = messageManagerService;
        this.inputStream = inputStream;
    }

    public void setDriverId(Integer drvId)
    {
        driverId = drvId;
    }

    public void setVehicleId(Integer value)
    {
        vehicleId = value;
    }

    @Override
    public void run() {
        running = true;
        PdaApp.logToLogFile("Starting read task");
        int bytesRead;
        String inputStringBuffer;

        try
        {
            DefaultSerializer serializer = new DefaultSerializer();

            StringBuilder messageBuilder = new StringBuilder(1024);
            // Raw bytes land in inputByteBuffer through the wrapping byteBuf, whose position marks
            // where the undecoded bytes end. charBuf has the same 1024 capacity, and because UTF-8
            // never yields more chars than bytes, one decode call always fits.
            byte[] inputByteBuffer = new byte[1024];
            ByteBuffer byteBuf = ByteBuffer.wrap(inputByteBuffer);
            CharBuffer charBuf = CharBuffer.allocate(1024);
            // REPLACE turns malformed bytes into replacement characters instead of throwing, so
            // one bad byte does not end the read loop.
            CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
            BasePDAMessage xmlMessage;

            int idxEndMsg;
            int idxStartMsg;

            while(running) {
                // A read timeout lands in the SocketTimeoutException handler and simply repeats
                // the loop, which lets a stop() request be noticed between reads; any other
                // exception ends the loop.
                try {
                    // Reads in after any bytes left over from the last decode, filling at most the
                    // space that remains in the 1024-byte array.
                    bytesRead = inputStream.read(inputByteBuffer, byteBuf.position(), byteBuf.remaining());

                    if(bytesRead > 0) {
                        byteBuf.position(byteBuf.position() + bytesRead);
                        byteBuf.flip();
                        // With endOfInput false, a multi-byte UTF-8 sequence split across reads
                        // stays in byteBuf; compact then moves those leftover bytes to the start,
                        // so the next read appends the rest of the sequence behind them.
                        decoder.decode(byteBuf, charBuf, false);
                        byteBuf.compact();
                        charBuf.flip();
                        inputStringBuffer = charBuf.toString();
                        charBuf.clear();
                        messageBuilder.append(inputStringBuffer);

                        // Loops so that several frames arriving in one read are all handled. For
                        // example, a builder holding <PdaMsg>A</PdaMsg><PdaMsg>B parses A, keeps
                        // <PdaMsg>B, finds no end tag and waits for more input.
                        idxEndMsg = messageBuilder.indexOf("</PdaMsg>");
                        while (idxEndMsg != -1) {
                            idxEndMsg += "</PdaMsg>".length();
                            inputStringBuffer = messageBuilder.substring(idxEndMsg);

                            //Extract complete XML out of our inputStringBuffer and parse it
                            idxStartMsg = messageBuilder.indexOf("<PdaMsg>");
                            // Parses from the first start tag up to just past the first end tag;
                            // any text before that start tag is dropped when the builder is reset
                            // below.
                            ByteArrayInputStream bais = new ByteArrayInputStream(messageBuilder.substring(idxStartMsg,idxEndMsg).getBytes());
                            // A frame that fails to parse or to process is logged and skipped, and
                            // the loop continues with the text that follows it.
                            try {
                                xmlMessage = serializer.read(BasePDAMessage.class, bais);
                                PdaApp.logToLogFile("Received: " +xmlMessage.getMsgType().toString() + " [MsgId:" + xmlMessage.getFirstSetOfMsgId() + "]");
                                lastMessageReceivedDateTime = new Date().getTime();
                                processResponse(xmlMessage);
                            } catch (Exception e) {
                                PdaApp.logToLogFile("Error processing: " + Log.getStackTraceString(e));
                            }

                            // Replaces the builder with the text after the consumed end tag, then
                            // searches that same text for the next end tag.
                            messageBuilder.setLength(0);
                            idxEndMsg = inputStringBuffer.indexOf("</PdaMsg>");

                            messageBuilder.append(inputStringBuffer);
                        }
                    }

                    // A return of -1 means the peer closed the stream, so the task ends.
                    if(bytesRead == -1){
                        running = false;
                        PdaApp.logToLogFile("Failed to read: socket is dead.");
                    }
                } catch (SocketTimeoutException ste) {
                    /* Nothing to do here. */
                } catch (Exception e) {
                    /* error */
                    running = false;
                    PdaApp.logToLogFile("Error reading from socket: " + e.getMessage());
                }
            }
        }
        catch(Exception ex)
        {
            PdaApp.logToLogFile("Error in message read thread");
        }
        // Reached however the loop exits, and notes whether the network was also unavailable.
        PdaApp.logToLogFile("Stopped - Read task" + (MessageManagerService.isOnline() ? "" : " | Internet not available"));
    }

    /* stops the thread without killing it */
    public synchronized void stop(long timeoutMilli){
        // Clears the flag, interrupts the thread, then waits up to timeoutMilli for it to finish.
        // It returns after the wait even if the thread is still running, and join returns at once
        // on a thread that was never started.
        running = false;
        try {
            interrupt();
            join(timeoutMilli);
        } catch (InterruptedException ie) {
            /* Nothing we can do in this situation. */
        }
    }

    /**
     * Runs on the read thread for each parsed frame; an exception thrown here is caught and logged
     * by run, and reading continues with the next frame.
     */
    private void processResponse(BasePDAMessage receivedMessage) throws Exception
    {
        UUID ackMsgId;

        // If service is stopping, ignore every received message except for Ack.
        if (MessageManagerService.isStopping && !receivedMessage.getMsgType().equals(MessageType.ACK)) {
            return;
        }

        // The acknowledgement is sent before the message is stored. Its ack type depends on the
        // message kind: text messages, job messages and cancellations each map as below, and every
        // other kind uses the outgoing-queue type.
        if (receivedMessage.getRequiresAck()) {
            String _msg = "Ack [MsgId:";
            switch (receivedMessage.getMsgType()) {
                case SENDMESSAGE:
                    ackMsgId = MessageManager.getInstance().sendAckResponse
                            (receivedMessage.getMsgId().toString(), MessageAckType.TEXT_MESSAGE);
                    break;
                case SENDANSJOB:
                case SENDCANCEL:
                case SENDJOB:
                    ackMsgId = MessageManager.getInstance().sendAckResponse
                            (receivedMessage.getMsgId().toString(), MessageAckType.JOB_RELATED);
                    break;
                default:
                    ackMsgId = MessageManager.getInstance().sendAckResponse
                            (receivedMessage.getMsgId().toString(), MessageAckType.OUTGOING_QUEUE);
                    break;
            }

            // Logs only the first 8 characters of the ack UUID; a null id leaves the brackets
            // empty.
            _msg += (ackMsgId != null && ackMsgId.toString().length() > 8) ? ackMsgId.toString().substring(0, 8) : "";
            PdaApp.logToLogFile(_msg + "] - for[" + receivedMessage.getMsgType().toString() + "]");
        }

        //Prepare IncomingMessage Object to be stored into DB.
        IncomingMsgQueueEntity incomingMsg = new IncomingMsgQueueEntity(
                receivedMessage.getMsgId(), receivedMessage.getMsgType(), receivedMessage.getMsgData(), driverId);

        SendTextMessageResponse msgResp;
        SendJobResponse jobResp;

        // LOGIN is handled entirely here and is not written to the incoming queue. Every other
        // case stores the entity, and only the VALIDATE to LOG_FILE_REQUEST group and
        // REDEPLOYEDJOBUPDATE also wake threads waiting on the shared incoming lock.
        switch (receivedMessage.getMsgType()){
            case SENDMESSAGE:
                //Parse MsgData and store message into DB
                msgResp = new SendTextMessageResponse(receivedMessage.getMsgData());
                msgResp.parse();
                // The parsed send id is recorded on the entity before it is written.
                incomingMsg.setMsgTextMsgSendId(msgResp.getMessageSendId());
                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsg);

                PdaApp.logToLogFile("MessageSendId " + String.valueOf(msgResp.getMessageSendId()) +
                        " has been received. -" + receivedMessage.getMsgType().toString());
                break;
            case SENDANSJOB:
            case SENDJOB:
                //Parse MsgData and store job into DB
                jobResp = new SendJobResponse(receivedMessage.getMsgData());
                jobResp.parse();
                incomingMsg.setMsgJobSendId(jobResp.getJobSendId());
                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsg);

                PdaApp.logToLogFile("Received | JobOrder# " + String.valueOf(jobResp.getJobOrderNumber()) +
                                " | JobSendId: " + String.valueOf(jobResp.getJobSendId()) + " | " + receivedMessage.getMsgType().toString());
                break;
            case SENDCANCEL:
                //Parse MsgData and store job into DB
                SendJobCancellationResponse jobRespC = new SendJobCancellationResponse(receivedMessage.getMsgData());
                jobRespC.parse();
                incomingMsg.setMsgJobSendId(jobRespC.getJobSendId());
                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsg);

                PdaApp.logToLogFile("JobSendId " + String.valueOf(jobRespC.getJobSendId()) +
                        " has been received. -" + receivedMessage.getMsgType().toString());
                break;
            case LOGIN:  // Login Response

                LoginResponse loginResponse = new LoginResponse(receivedMessage.getMsgData());
                loginResponse.parse();

                // The due dates and employee GUID are saved before the service flags are set and
                // the broadcast is sent below.
                ConfigManager.getInstance().setVehDailyCheckDueDt(PdaApp.context, loginResponse.getVehicleDailyCheckDueDt(), true);
                ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, loginResponse.getVehicleInventoryCheckDueDt(), true);
                ConfigManager.getInstance().setEmployeeGUID(PdaApp.context, loginResponse.getEmployeeGUID());
                if(messageManagerService != null) {
                    messageManagerService.setLoginResponseReceived(true);
                    // The inspection check runs here only when the extra parameters have not
                    // arrived yet.
                    if(!messageManagerService.isExtraParamReceived()) {
                        messageManagerService.checkDailyInspectionOverdue();
                    }
                }
                // Clears messages of the LOGIN type held by MessageManager.
                MessageManager.getInstance().clearMessageByType(receivedMessage.getMsgType());
                // Exactly one broadcast is sent: a valid PDA means success, and otherwise the
                // update-required flag picks between the two failure actions.
                if (loginResponse.getPdaValid()) {
                    PdaApp.context.sendBroadcast(new Intent(MessageManager.ACTION_LOGIN_SUCCESS));
                } else if (loginResponse.getSoftUpdateRequire()) {
                    PdaApp.context.sendBroadcast(new Intent(MessageManager.ACTION_LOGIN_FAIL_UPD_REQUIRE));
                } else {
                    PdaApp.context.sendBroadcast(new Intent(MessageManager.ACTION_LOGIN_FAIL));
                }
                break;
            case VALIDATE:
            case PARAMS:
            case EXTRA_PARAMS:
            case ACK:
            case PARAMETER_REQUEST:
            case PARAMETER_CHANGE:
            case LOG_FILE_REQUEST:

                //Only the latest log file request is kept.
                if (receivedMessage.getMsgType().equals(MessageType.LOG_FILE_REQUEST)){
                    IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueueByType(receivedMessage.getMsgType());
                }

                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsg);
                //Notify the Incoming Msg Processor task.
                synchronized (MessageManagerService.getIncomingMsgLock()) {
                    // notifyAll wakes every thread waiting on the shared incoming lock, so a
                    // processor waiting there can pick up the new entry.
                    MessageManagerService.getIncomingMsgLock().notifyAll();
                }
                break;
            case REDEPLOYEDJOBUPDATE:
                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsg);
                synchronized (MessageManagerService.getIncomingMsgLock()) {
                    MessageManagerService.getIncomingMsgLock().notifyAll();
                }
                break;

            default:
                //Prepare IncomingMessage Object to be stored into DB.
                IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(incomingMsg);
                break;

        }

    }
}

package com.zalrorix.rms.services;

import android.content.Context;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;

import java.util.List;

/**
 * Background thread that handles one queued incoming message each time the shared incoming-message
 * lock wakes it.
 */
public class IncomingMsgQueueProcessTask extends Thread
{
    private static IncomingMsgQueueProcessTask instance;
    
    private Context context;
    private boolean running = true;
    // driver and vehicleId used in processRepsonse(); -1 until set
    private Integer driverId = -1;
    private Integer vehicleId = -1;

    private IncomingMsgQueueProcessTask()
    {
    }
    
    /**
     * Returns a new task instance, stopping any previously created one
     */
    public synchronized static IncomingMsgQueueProcessTask getInstance()
    {
        // The returned thread is not started. A fresh object is needed because a stopped Thread
        // cannot be started again; the old one gets up to 2 seconds to end.
        if (instance == null)
        {
        	instance = new IncomingMsgQueueProcessTask();
        }
        else
        {
           	instance.stop(2000);
           	instance = null;
           	instance = new IncomingMsgQueueProcessTask();
        }
        
        return instance;
    }
    
	/**
	 * A null id keeps the current value, which is -1 until set.
	 */
	public void initialize(MessageManagerService service, Context context, Integer driverId, Integer vehicleId)
    {
		this.context = context;
		
		if(driverId != null)
		{			
			this.driverId = driverId;
		}
		
		if(vehicleId != null)
		{
			this.vehicleId = vehicleId;
		}
    }
	/**
	 * Unlike initialize(), this stores null as given.
	 */
	public void setDriverId(Integer  driverId)
	{
		this.driverId = driverId;
	}
	@Override
	public void run()
	{
		running = true;
		PdaApp.logToLogFile("Starting Incoming Message processing task");  
		Object lock = MessageManagerService.getIncomingMsgLock();
		MessageManager messageManager = MessageManager.getInstance();
		
		try
        {
			// Make any active messages left over inactive
			List<IncomingMsgQueueEntity> activeMsgList = IncomingMsgQueueManager.getInstance().getIncomingMsgInProcess();
			
			// Clears the in-process flag on messages left from an earlier run so they can be
			// picked up again.
			if(activeMsgList!=null && activeMsgList.size() > 0)
			{
				for(IncomingMsgQueueEntity Imqe: activeMsgList)
				{
					Imqe.setMsgInProcess(false);
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(Imqe);
				}
			}
			
			while (running)
			{				
				synchronized (lock)
		        {
					// Only one message is handled per wake-up, so a backlog drains only as fast as
					// notifications arrive.
					lock.wait();
				}
				
				processIncomingMsgQueue(messageManager);
			}
        }
        catch(InterruptedException e)
        {
        	// Do nothing.  Thrown when stop() interrupts this thread while waiting.
        }
        catch (Exception e)
        {
        	// Any other error ends the thread after logging; the loop does not resume.
        	PdaApp.logToLogFile("Error in processIncomingMsgQueue()");
        }
	}
	
	public void processIncomingMsgQueue(MessageManager messageManager)
	{		
		try
		{
			IncomingMsgQueueEntity nextMsg = IncomingMsgQueueManager.getInstance().getNextIncomingMsg(driverId);
			
			if(nextMsg != null)
			{
				// While the service is stopping, only ACK messages are still processed.
				if (MessageManagerService.isStopping && !nextMsg.getMsgType().equals(MessageType.ACK))
				{
					return;
				}
				
				
				// If there is already a notification in progress, don't
                // process any new messages that require an incoming message notification
				switch(nextMsg.getMsgType())
				{
				    case SENDCANCEL:
					case SENDANSJOB:
					case SENDJOB:
				    case SENDMESSAGE:
					    // Returns without changing the message's queue state.
					    if (SoundManager.isPlayingAnyIncomingQueueNotificationSound())
		                {
							PdaApp.logToLogFile( "Ignored queue [" + nextMsg.getMsgType().toString() + "] - already a notification running");
		                    return;
		                }
					    break;
					    
					default:
						break;
				}
								
				PdaApp.logToLogFile( "Incoming: " + nextMsg.getMsgType().toString() + " [MsgId:" + nextMsg.getFirstSetOfMsgId()+"]");
				
				// We need to refesh the record here to make sure it hasn't been processed already
				IncomingMsgQueueEntity queuedMsg = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(nextMsg.getMsgId());
				
				if (queuedMsg != null)
				{
					
					// Flagged and saved before processing; run() clears this flag at startup for
					// messages left flagged.
					nextMsg.setMsgInProcess(true);
					IncomingMsgQueueManager.getInstance().CreateOrUpdateIncomingMsgQueue(nextMsg);
					
					// Process the message based on its MsgType
					messageManager.processRepsonse(nextMsg, context, this.driverId ,this.vehicleId);
					
					PdaApp.logToLogFile( "Processed:" + nextMsg.getMsgType().toString() + " [MsgId:" + nextMsg.getFirstSetOfMsgId()+"]");
				}
				else
				{
					// If the message wasn't found, we probably already processed it
					PdaApp.logToLogFile("Incoming message not exists");
				}
			}
		}
		catch (Exception e)
		{
			// The failure is logged, and the next message waits for the next wake-up.
			PdaApp.logToLogFile("Failed to process incoming message queue: " + e.getMessage()+Log.getStackTraceString(e));
			System.gc();
		}
		
	}

    /**
     * Stop the thread task and wait for the thread to end
     * @param timeoutMilli timeout in milli seconds
     */
    public synchronized void stop(long timeoutMilli)
    {
    	// Setting running to false alone does not end a thread blocked in wait(); interrupt()
    	// does.
    	running = false;
    	
    	try
		{
    		// Stop the thread if it is blocked
			interrupt();
			
			// Wait until the thread is ended
			join(timeoutMilli);
		}
		catch (InterruptedException e)
		{
			// Do nothing.  This is thrown in the calling thread.
		}
    }
}

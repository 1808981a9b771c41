/*
 * Holds one queued incoming message as a row of the incomingMsgQueueEntity table through ORMLite,
 * keyed by a UUID. The four-argument constructor stamps the receive time, clears the in-process
 * flag and then derives a priority from the message type, so the type must be set before
 * setPriority runs. The string constants name columns for queries against the table, and
 * getFirstSetOfMsgId gives a short prefix of the id.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.enums.MessageType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents an Incoming Message in the Message Queue
 *
 */
@DatabaseTable(tableName="incomingMsgQueueEntity")
public class IncomingMsgQueueEntity
{
    /**
     * Fields without a columnName are stored under their field name by ORMLite, so these constants
     * must match those field names exactly.
     */
    public static final String FIELD_MSG_TEXT_MSG_SEND_ID = "MsgTextMsgSendId";
    public static final String FIELD_MSG_TYPE = "MsgType";
    public static final String FIELD_MSG_RECEIVED_DATE = "MsgReceivedDateTime";
    public static final String FIELD_MSG_DRIVER_ID = "MsgDriverId";
    public static final String FIELD_MSG_IN_PROCESS = "MsgInProcess";
    public static final String FIELD_MSG_JOB_SEND_ID = "MsgJobSendId";
    public static final String FIELD_MSG_PRIORITY = "MsgPriority";


    /**
     * UUID primary key; saving two entities with the same id targets the same row.
     */
    @DatabaseField(canBeNull = false, id = true)
    private UUID MsgId;
    @DatabaseField(canBeNull = true)
    private int  MsgJobSendId;
    @DatabaseField(canBeNull = true)
    private int MsgTextMsgSendId;
    /**
     * Stored as the enum constant's name, so renaming a MessageType constant stops stored rows of
     * that type from being read back.
     */
    @DatabaseField(canBeNull = true, columnName=FIELD_MSG_TYPE, dataType= DataType.ENUM_STRING)
    private MessageType MsgType;
    @DatabaseField(canBeNull = true, columnName=FIELD_MSG_DRIVER_ID)
    private int MsgDriverId;
    @DatabaseField(canBeNull = true)
    private Date MsgReceivedDateTime;
    @DatabaseField(canBeNull = true, columnName=FIELD_MSG_PRIORITY)
    private int MsgPriority;
    @DatabaseField(canBeNull = true)
    private String MsgData;
    @DatabaseField(canBeNull = true)
    private boolean MsgInProcess;



    /**
     * ORMLite needs a no-argument constructor to build entities from rows; every field keeps its
     * default here.
     */
    public IncomingMsgQueueEntity()
    {

    }

    /**
     * Sets only the id, leaving type null, priority 0 and no receive time.
     */
    public IncomingMsgQueueEntity (UUID MsgId)
    {
        this.MsgId = MsgId;

    }

    /**
     * setPriority must run after MsgType is assigned because it switches on it.
     */
    public IncomingMsgQueueEntity(UUID MsgId, MessageType MsgType, String msgData, int msgDriverId)
    {
        this.MsgId = MsgId;
        this.MsgType = MsgType;
        this.MsgData = msgData;
        this.MsgDriverId = msgDriverId;
        // Receive time comes from the clock at construction.
        this.MsgReceivedDateTime = new Date();
        this.MsgInProcess = false;
        this.setPriority();
    }


    /**
     * Strips the dashes and keeps the first 8 hex digits, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 gives 123e4567; a null id gives an empty string. A
     * non-null UUID's string is always 36 characters, so the length check always passes then.
     */
    public String getFirstSetOfMsgId()
    {
        String firstSetOfGuid = "";
        if (MsgId != null)
        {
            if (MsgId.toString().length() > 9)
            {
                firstSetOfGuid = MsgId.toString().replace("-", "").substring(0,8);
            }
        }

        return firstSetOfGuid;
    }

    public UUID getMsgId()
    {
        return MsgId;
    }

    public void setMsgId(UUID MsgId)
    {
        this.MsgId = MsgId;
    }

    public MessageType getMsgType()
    {
        return MsgType;
    }

    public void setMsgType(MessageType MsgType)
    {
        this.MsgType = MsgType;
    }

    public void setMsgData(String MsgData)
    {
        this.MsgData = MsgData;
    }

    public String getMsgData()
    {
       return this.MsgData;
    }

    public void setMsgJobSendId(int id)
    {
        this.MsgJobSendId = id;
    }

    public int getMsgJobSendId() { return  this.MsgJobSendId; }

    public void setMsgTextMsgSendId(int id) { this.MsgTextMsgSendId = id;}

    public int getMsgTextMsgSendId() { return this.MsgTextMsgSendId; }

    public void setMsgInProcess(boolean MsgInProcess)
    {
        this.MsgInProcess = MsgInProcess;
    }

    public boolean isMsgInProcess()
    {
        return MsgInProcess;
    }

    public void setMsgPriority(int MsgPriority)
    {
        this.MsgPriority = MsgPriority;
    }

    public int getMsgPriority()
    {
        return MsgPriority;
    }

    public void setMsgDriverId(int driverId)
    {
        this.MsgDriverId = driverId;
    }

    public int getMsgDriverId()
    {
        return this.MsgDriverId;
    }

    public void setMsgReceivedDateTime(Date MsgReceivedDateTime)
    {
        this.MsgReceivedDateTime = MsgReceivedDateTime;
    }

    public Date getMsgReceivedDateTime() {return this.MsgReceivedDateTime;}


    /**
     * Maps each message type to a fixed number, e.g. PARAMS and EXTRA_PARAMS both get 2 and
     * SENDJOB, SENDANSJOB and SENDCANCEL all get 6; no type gets 5, and any type not listed keeps
     * 99.
     */
    private void setPriority()
    {
        int priority = 99;


        // Switching on a null MsgType throws NullPointerException, so the four-argument
        // constructor fails when given a null type.
        switch (this.getMsgType())
        {
            case VALIDATE:
                priority = 1;
                break;

            case PARAMS:
                //fall down
            case EXTRA_PARAMS:
                priority = 2;
                break;

            case LOGIN:
                priority = 3;
                break;

            case ACK:
                priority = 4;
                break;

            case SENDJOB:
                //fall down
            case SENDANSJOB:
                //fall down
            case SENDCANCEL:
                priority = 6;
                break;

            case SENDMESSAGE:
                priority = 7;
                break;

            case LOG_FILE_REQUEST:
                priority = 8;
                break;

            case PARAMETER_CHANGE:
                priority = 9;
                break;

            case SOFTWARE_UPDATE:
                priority = 11;
                break;

            case PARAMETER_REQUEST:
                priority = 12;
                break;
            // Both vehicle-check types get 10, which lies between PARAMETER_CHANGE at 9 and
            // SOFTWARE_UPDATE at 11, though it comes after them in the code.
            case DAILYVEHICLECHECK:
                //fall down
            case VEHICLE_CHECK:
                priority=10;
                break;
            case REDEPLOYEDJOBUPDATE:
                priority=13;
                break;
            // Types not listed above leave priority at 99.
            default:
                break;
        }


        // Overwrites any earlier value; setMsgPriority can still change it afterwards.
        this.MsgPriority = priority;
    }
}

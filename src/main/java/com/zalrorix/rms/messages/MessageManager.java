/*
 * Queues outgoing device messages as PDAMessageEntity rows in a local database and handles
 * incoming messages taken from a separate incoming queue. Each send method builds a payload with
 * RequestDataFormatter, wraps it in an entity (usually with a random UUID) and inserts it through
 * addMessageToQueue. That method can call notifyAll on a static lock so that a thread waiting on
 * it wakes and sends. processRepsonse switches on the type of a received message, parses it,
 * updates jobs, parameters or text messages, raises broadcasts or notifications, and then deletes
 * the incoming row, except for job, cancellation and text-message types. The single instance comes
 * from getInstance, and the inherited dbHelper must be set before any method that reaches the
 * database.
 */
package com.zalrorix.rms.messages;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.SoundManager;
import com.zalrorix.rms.autoupdater.AutoUpdater;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.GpsLocationEntity;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.entities.CustomerWaiverReportEntity;
import com.zalrorix.rms.entities.DeliveryReportEntity;
import com.zalrorix.rms.entities.JobRiskAssessmentEntity;
import com.zalrorix.rms.entities.RoadsideReportEntity;
import com.zalrorix.rms.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.entityManagers.TextMessagesManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.enums.JobRefusalCode;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.enums.NotificationSoundType;
import com.zalrorix.rms.location.LocationUpdateReceiver;
import com.zalrorix.rms.observers.RedeployedJobUpdateObserver;
import com.zalrorix.rms.remote.MessageAckType;
import com.zalrorix.rms.remote.MessageException;
import com.zalrorix.rms.remote.request.RequestDataFormatter;
import com.zalrorix.rms.remote.response.ACKResponse;
import com.zalrorix.rms.remote.response.ParamChangeResponse;
import com.zalrorix.rms.remote.response.ParamsResponse;
import com.zalrorix.rms.remote.response.RedeployedJobUpdateResponse;
import com.zalrorix.rms.remote.response.SendJobCancellationResponse;
import com.zalrorix.rms.remote.response.SendJobResponse;
import com.zalrorix.rms.remote.response.SendTextMessageResponse;
import com.zalrorix.rms.remote.response.ValidateResponse;
import com.zalrorix.rms.services.MessageManagerService;
import com.zalrorix.rms.ui.BaseActivity;
import com.zalrorix.rms.utils.FileUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Extends DatabaseHelperAccess to use its dbHelper field, through which every DAO lookup in this
 * class goes.
 */
public class MessageManager extends DatabaseHelperAccess {

    /**
     * Action strings for Context.sendBroadcast. This class itself sends only the VALIDATE,
     * PARAMS_UPDATE, EXTRA_PARAMS_UPDATE and PARAMETER_CHANGE actions; the rest are declared here
     * but not sent by any method below.
     */
    public static final String ACTION_VALIDATE_SUCCESS = "com.zalrorix.rms.ACTION_VALIDATE_SUCCESS";
    public static final String ACTION_VALIDATE_FAIL = "com.zalrorix.rms.ACTION_VALIDATE_FAIL";
    public static final String ACTION_VALIDATE_FAIL_UPD_REQUIRE = "com.zalrorix.rms.ACTION_VALIDATE_FAIL_UPD_REQUIRE";
    public static final String ACTION_LOGIN_SUCCESS = "com.zalrorix.rms.ACTION_LOGIN_SUCCESS";
    public static final String ACTION_LOGIN_FAIL = "com.zalrorix.rms.ACTION_LOGIN_FAIL";
    public static final String ACTION_LOGIN_FAIL_UPD_REQUIRE = "com.zalrorix.rms.ACTION_LOGIN_FAIL_UPD_REQUIRE";
    public static final String ACTION_PARAMS_UPDATE = "com.zalrorix.rms.ACTION_PARAMS_UPDATE";
    public static final String ACTION_EXTRA_PARAMS_UPDATE = "com.zalrorix.rms.ACTION_EXTRA_PARAMS_UPDATE";
    public static final String ACTION_SOFT_DOWNLOAD_SUCCESS = "com.zalrorix.rms.ACTION_SOFT_DOWNLOAD_SUCCESS";
    public static final String ACTION_SOFT_DOWNLOAD_FAIL = "com.zalrorix.rms.ACTION_SOFT_DOWNLOAD_FAIL";
    public static final String ACTION_NEW_JOB = "com.zalrorix.rms.ACTION_NEW_JOB";
    public static final String ACTION_NEW_JOB_SEND_ID = "com.zalrorix.rms.ACTION_NEW_JOB_SEND_ID";
    public static final String ACTION_CANCELLED_JOB = "com.zalrorix.rms.ACTION_CANCELLED_JOB";
    public static final String ACTION_CANCELLED_JOB_ID = "com.zalrorix.rms.ACTION_CANCELLED_JOB_ID";
    public static final String ACTION_NEW_MESSAGE = "com.zalrorix.rms.ACTION_NEW_MESSAGE";
    public static final String ACTION_NEW_MESSAGE_ID = "com.zalrorix.rms.ACTION_NEW_MESSAGE_ID";
    public static final String ACTION_PARAMETER_CHANGE = "com.zalrorix.rms.ACTION_PARAMETER_CHANGE";
    /**
     * This value is the platform's own time-set broadcast action rather than an app-specific
     * string, so a filter built from it matches the system broadcast sent when the clock is
     * changed.
     */
    public static final String ACTION_SYSTEM_TIME_CHANGED = "android.intent.action.TIME_SET";
    public static final String ACTION_INCOMING_MSG_QUEUE_ID = "com.zalrorix.rms.ACTION_INCOMING_MSG_QUEUE_ID";
    public static final String ACTION_VALIDATE_API_LEVEL_EXPIRES_IN_2MONTHS = "com.zalrorix.rms.ACTION_VALIDATE_API_LEVEL_EXPIRES_IN_2MONTHS";
    public static final String ACTION_VALIDATE_API_LEVEL_EXPIRED = "com.zalrorix.rms.ACTION_VALIDATE_API_LEVEL_EXPIRED";
    public static final String ACTION_UPDATE_CURRENT_JOB = "com.zalrorix.rms.ACTION_UPDATE_CURRENT_JOB";
    public static final String ACTION_UPDATE_CURRENT_JOB_ID = "com.zalrorix.rms.ACTION_UPDATE_CURRENT_JOB_ID";
    public static final String ACTION_CLOSE_CURRENT_JOB = "com.zalrorix.rms.ACTION_CLOSE_CURRENT_JOB";
    public static final String ACTION_CLOSE_CURRENT_JOB_ID = "com.zalrorix.rms.ACTION_CLOSE_CURRENT_JOB_ID";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static MessageManager instance;
    /**
     * Static monitor shared by every caller. addMessageToQueue calls notifyAll on it after an
     * insert when asked to, and getMessageQueueLock hands the same object out so another thread
     * can wait on it.
     */
    private static Object messageQueueLock = new Object();
    /**
     * A single slot, so at most one observer is registered at any time.
     */
    private RedeployedJobUpdateObserver observer = null;

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private MessageManager() {
    }

    /**
     * Synchronized on the class so that two threads making the first call at the same moment
     * cannot each create their own instance.
     */
    public synchronized static MessageManager getInstance() {
        if (instance == null)
            instance = new MessageManager();
        return instance;
    }

    /**
     * Overwrites any observer registered earlier; the previous one is no longer called.
     */
    public void registerRedeployedJobUpdateObserver(RedeployedJobUpdateObserver obs) {
        observer = obs;
    }

    /**
     * Clears the slot whichever observer set it, so one caller can unregister another caller's
     * observer.
     */
    public void unregisterRedeployedJobUpdateObserver() {
        observer = null;
    }

    public void notifyRedeployedJobUpdateObserver() {
        // Reads the field once into a local variable so that a concurrent unregister between the
        // null check and the call cannot turn the call into a NullPointerException.
        RedeployedJobUpdateObserver obs = observer;
        if (obs != null)
            obs.onRedeployedJobUpdate();
    }

    /**
     * Callers that wait on this object are woken only by inserts made with the notify flag set to
     * true in addMessageToQueue.
     */
    public static Object getMessageQueueLock() {
        return messageQueueLock;
    }

    /**
     * Only delegates to the base class; the override adds no behaviour.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }


    /////////////////////
    /// PDA Entity Specific Operations
    ///////////////
    public PDAMessageEntity getById(UUID id) {
        // Primary-key lookup. A SQLException is printed and turned into null, so a null result
        // means either that no row has the id or that the query failed.
        try {
            Dao<PDAMessageEntity, UUID> dao = dbHelper.getMessagesDao();
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getById, lets a SQLException reach the caller.
     */
    public List<PDAMessageEntity> getAllMessages() throws SQLException {
        Dao<PDAMessageEntity, UUID> dao = dbHelper.getMessagesDao();
        return dao.queryForAll();
    }

    /**
     * Counts rows of every type except HEARTBEAT and LOGIN, whether or not they have been sent, by
     * loading the full list and taking its size. On a SQL error it logs and reports 0.
     */
    public int getAllOutgoingMessagesCount() {
        try {
            Dao<PDAMessageEntity, UUID> dao = dbHelper.getMessagesDao();
            QueryBuilder<PDAMessageEntity, UUID> qb = dao.queryBuilder();
            Where where = qb.where();
            where.notIn("msgType",MessageType.HEARTBEAT,MessageType.LOGIN);
            PreparedQuery<PDAMessageEntity> pq = qb.prepare();
            List<PDAMessageEntity> l = dao.query(pq);
            return l.size();
        } catch (SQLException e) {
            PdaApp.logToLogFile("Exception in MessageManager.getAllOutgoingMessagesCount() " + e.getMessage());
        }
        return 0;
    }

    /**
     * True when any LOGOUT row exists, sent or unsent. A query failure is printed and reported as
     * false.
     */
    public boolean hasLogoutMessageWaiting()
    {
        boolean res = false;
        try {
            Dao<PDAMessageEntity, UUID> dao = dbHelper.getMessagesDao();
            QueryBuilder<PDAMessageEntity, UUID> qb = dao.queryBuilder();
            Where where = qb.where();
            where.eq("msgType", MessageType.LOGOUT);
            PreparedQuery<PDAMessageEntity> pq = qb.prepare();
            List<PDAMessageEntity> l = dao.query(pq);
            res = l.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the first unsent LOGOUT row, or null if there is none. sendLogoutRequest deletes
     * earlier LOGOUT rows before inserting, so that path leaves at most one to find.
     */
    public PDAMessageEntity getUnsentLogoutMessage() throws SQLException {
        Dao<PDAMessageEntity, UUID> dao = dbHelper.getMessagesDao();
        QueryBuilder<PDAMessageEntity, UUID> qb = dao.queryBuilder();
        Where where = qb.where();
        where.eq("sent", false);
        where.and();
        where.eq("msgType", MessageType.LOGOUT);
        // Ascending order, so the smallest msgPriority value comes first.
        qb.orderBy("msgPriority", true);
        PreparedQuery<PDAMessageEntity> pq = qb.prepare();
        List<PDAMessageEntity> l = dao.query(pq);
        if (l.size() > 0)
            return l.get(0);
        return null;
    }

    /**
     * Gets the next message that hasn't been sent yet, based on priority and created time.
     */
    public PDAMessageEntity getNextUnsentMessage() throws SQLException {
        // Filters to unsent rows and sorts by msgPriority, then createdDateTime, both ascending.
        // Example: A (priority 1, created 10:05), B (priority 0, 10:10) and C (priority 1, 10:00)
        // come out as B, C, A, so B is returned.
        Dao<PDAMessageEntity, UUID> dao = dbHelper.getMessagesDao();
        QueryBuilder<PDAMessageEntity, UUID> qb = dao.queryBuilder();
        Where where = qb.where();
        where.eq("sent", false);
        qb.orderBy("msgPriority", true);
        qb.orderBy("createdDateTime", true);

        PreparedQuery<PDAMessageEntity> pq = qb.prepare();
        List<PDAMessageEntity> l = dao.query(pq);
        // An empty result, meaning nothing is waiting, gives null. sendHeartbeat relies on this to
        // decide whether the queue is idle.
        if (l.size() > 0)
            return l.get(0);
        return null;
    }


    /////////////////
    /// Request message sending operations
    /// ////////////
    public void requestValidate(String deviceId, String softwareVersion) throws SQLException {
        // Deletes every earlier VALIDATE row, sent or unsent, before inserting, so repeated calls
        // leave a single VALIDATE row. PARAMS, EXTRA_PARAMS, LOGIN, LOGOUT, HEARTBEAT and ACK
        // requests follow the same clear-then-insert pattern.
        clearMessageByType(MessageType.VALIDATE);
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getValidateRequestMessageData(deviceId, softwareVersion);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.VALIDATE, false, msgData);
        // True wakes any thread waiting on messageQueueLock as soon as the row is stored.
        addMessageToQueue(message, true);
    }

    public void requestParamsData(String deviceId) throws SQLException {
        clearMessageByType(MessageType.PARAMS);
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getParamsRequestMessageData(deviceId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.PARAMS, false, msgData);
        addMessageToQueue(message, true);
    }

    public void requestExtraParamsData(String deviceId) throws SQLException {
        clearMessageByType(MessageType.EXTRA_PARAMS);
        UUID uuid = UUID.randomUUID();
        // Builds the same payload as requestParamsData. Only the queued message type differs.
        String msgData = RequestDataFormatter.getParamsRequestMessageData(deviceId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.EXTRA_PARAMS, false, msgData);
        addMessageToQueue(message, true);
    }


    /**
     * The extra-params flag goes only into the payload; nothing else here depends on it.
     */
    public void sendLoginRequest(String deviceId, int driverId, int vehicleId, boolean requiresExtraParamResponse) throws SQLException {
        clearMessageByType(MessageType.LOGIN);
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getLoginRequestMessageData(deviceId, driverId, vehicleId, requiresExtraParamResponse);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.LOGIN, false, msgData);
        addMessageToQueue(message, true);
    }


    public void sendLogoutRequest(String deviceId, int driverId, int vehicleId) throws SQLException {
        clearMessageByType(MessageType.LOGOUT);
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getLogoutRequestMessageData(deviceId, driverId, vehicleId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.LOGOUT, false, msgData);
        addMessageToQueue(message, true);
    }

    public void sendHeartbeat() throws SQLException {
        // A heartbeat is queued only when no unsent message of any type is waiting, so any pending
        // outgoing message takes its place. A SQLException from the check reaches the caller
        // before anything is cleared.
        if (getNextUnsentMessage() == null) {
            // Removes earlier heartbeat rows, including ones already marked sent that are still in
            // the table.
            clearMessageByType(MessageType.HEARTBEAT);
            UUID uuid = UUID.randomUUID();
            String msgData = RequestDataFormatter.getHeartbeatRequestMessageData();
            PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.HEARTBEAT, true, msgData);
            addMessageToQueue(message, true);
        }
    }

    public void sendVehicleInspectionReport(VehicleInspectionEntity inspection) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getVehicleInspectionMessageData(inspection);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.VEHICLE_CHECK, true, msgData);
        // Passes false, like every insert in this method, so queuing an inspection and its images
        // never calls notifyAll on messageQueueLock.
        addMessageToQueue(message, false);

        //now send images
        List<VehicleInspectionItemEntity> items = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(inspection.getVehInsId());
        for (VehicleInspectionItemEntity item : items) {
            if (item.getVehInsItemHasPhoto()) {
                // Tries photo indexes 1 to 15 for every item that has a photo. Example: an item
                // whose formatter returns data only for indexes 1 and 2 gets two
                // VEHICLE_CHECK_IMAGE rows, and the other 13 indexes queue nothing.
                for (int idx = 1; idx <= 15; idx++) {
                    msgData = RequestDataFormatter.getVehicleInspectionItemImage(inspection, item, idx);
                    // An empty payload means nothing is queued for that index.
                    if (msgData.length() > 0 && !msgData.equals("")) {
                        uuid = UUID.randomUUID();
                        message = new PDAMessageEntity(uuid, MessageType.VEHICLE_CHECK_IMAGE, true, msgData);
                        addMessageToQueue(message, false);
                    }
                }

            }
        }
    }

    public void sendVehicleInventoryReport(VehicleInventoryCheckEntity check, String imageprefix) throws SQLException {
        UUID uuid = UUID.randomUUID();
        // Passes the check's total image count into the main report payload before any image row
        // is queued.
        String msgData = RequestDataFormatter.getVehicleInventoryCheckMessageData(check, check.getVehInvCheckTotalImages());
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.VEHICLE_INVENTORY_CHECK, true, msgData);
        addMessageToQueue(message, false);

        // Keeps only names ending in ".jpg" compared in lower case, so "front.JPG" is accepted and
        // "front.png" is not.
        final File[] listfile = check.getImageStorageFolder().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        });

        // File.listFiles returns null when the folder is missing, is not a directory or cannot be
        // read. In that case only the main report is queued.
        if (listfile != null) {
            for (File imagefile : listfile) {
                // Strips the folder path plus "/" and then every occurrence of imageprefix.
                // Example: folder /data/inv, file /data/inv/CHK_front.jpg and prefix "CHK_" give
                // "front.jpg". The files are not sorted, so the images are queued in whatever
                // order listFiles returns them.
                String filename = imagefile.toString().replace(check.getImageStorageFolder().toString() + "/", "");
                filename = filename.replace(imageprefix, "");
                msgData = RequestDataFormatter.getVehicleInventoryImages(check, imagefile, filename);
                if (msgData.length() > 0 && !msgData.equals("")) {
                    uuid = UUID.randomUUID();
                    message = new PDAMessageEntity(uuid, MessageType.VEHICLE_INVENTORYCHECK_IMAGE, true, msgData);
                    addMessageToQueue(message, false);
                }
            }
        }
    }

    /**
     * Driver activity, text messages and read receipts all notify the lock straight away and never
     * clear earlier rows, so every call adds a new row.
     */
    public void sendDriverActivityMessage(DriverActivityEntity entity) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getDriverActivityMessageData(entity);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.DRIVER_ACTIVITY, true, msgData);
        addMessageToQueue(message, true);
    }

    public void sendTextMessage(TextMessageEntity entity) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getTextMessageMessageData(entity);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.SENDMESSAGE, true, msgData);
        addMessageToQueue(message, true);
    }

    public void sendTextMessageRead(TextMessageEntity entity) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getTextMessageReadMessageData(entity);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.DOMESSAGEREAD, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Deletes every earlier ACK row, sent or unsent, before inserting, so an older acknowledgement
     * still in the table is replaced by this one. Returns the id of the new row.
     */
    public UUID sendAckResponse(String uniqueId, MessageAckType ackType) throws SQLException {
        clearMessageByType(MessageType.ACK);
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getAckMessageData(uniqueId, ackType);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.ACK, false, msgData);
        addMessageToQueue(message, true);
        return uuid;
    }

    /**
     * Queues a redeploy of the job to the given driver, with notes, and wakes the writer.
     */
    public void SendJobRedeploy(JobEntity job, Integer driverId, String notes) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobRedeployMessageData(job, driverId, notes);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.REDEPLOYJOB, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Writes the full payload to the app log file before queuing it.
     */
    public void sendJobFileUploadedInfoToVCRFService(AmazonS3UploadEntity entity)throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobFileUploadedInfoToVCRFServiceMsgData(entity);
        PdaApp.logToLogFile(msgData);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.PDA_TO_VCRF_SERVICE_JOB_UPLOADED_FILE_INFO, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Same steps as the VCRF variant above, but with the driver id in the payload and a message
     * type aimed at RMS.
     */
    public void sendJobFileUploadedInfoToRMS(AmazonS3UploadEntity entity, Integer driverId) throws SQLException {
            UUID uuid = UUID.randomUUID();
            String msgData = RequestDataFormatter.getJobFileUploadedInfoMessageData(entity, driverId);
            PdaApp.logToLogFile(msgData);
            PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_JOB_UPLOADED_FILE_INFO, true, msgData);
            addMessageToQueue(message, true);
    }

    public void sendAdditionalDriverAddedToJob(Integer currentPDADriverId, JobEntity job, Integer newAddedDriverId, String notes) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getAdditionalDriverAddedToJobMessageData(currentPDADriverId, job, newAddedDriverId, notes);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.ADDITIONAL_DRIVER_ADDED_TO_JOB, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Queues a take-back of the job for the given driver and vehicle and wakes the writer.
     */
    public void SendJobTakeBack(JobEntity job, Integer driverId, Integer vehicleId) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobTakeBackMessageData(job, driverId, vehicleId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.TAKEBACKJOB, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Takes the last known location at the moment of the call and stores it in the payload, not at
     * the moment the message is sent.
     */
    public void SendJobAcceptance(JobEntity job, Integer ETA, Integer driverId, String notes) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobAcceptanceMessageData(job, ETA, driverId, notes, LocationUpdateReceiver.GetLastKnownLocation());
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.ACCEPTJOB, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Rejection and cancellation acceptance both wake the writer at once.
     */
    public void SendJobRejection(JobEntity job, JobRefusalCode refusalCode) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobRejectionMessageData(job, refusalCode);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.REJECT_JOB, true, msgData);
        addMessageToQueue(message, true);
    }

    public void SendJobCancellationAcceptance(JobEntity job) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobCancellationAcceptanceMessageData(job);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.ACCEPT_CANCEL, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * OnRoute, AtScene, Clear and Complete all capture the last known location and insert without
     * notifying the lock.
     */
    public void SendJobOnRoute(JobEntity job, Date onRouteDateTime) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobOnRouteMessageData(job, onRouteDateTime, LocationUpdateReceiver.GetLastKnownLocation());
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.ONROUTE, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendJobAtScene(JobEntity job, Date atSceneDateTime) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobAtSceneMessageData(job, atSceneDateTime, LocationUpdateReceiver.GetLastKnownLocation());
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.ATSCENE, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendJobClear(JobEntity job, Date clearDateTime) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobClearMessageData(job, clearDateTime, LocationUpdateReceiver.GetLastKnownLocation());
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.CLEAR, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendJobComplete(JobEntity job, Date completeDateTime) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobCompleteMessageData(job, completeDateTime, LocationUpdateReceiver.GetLastKnownLocation());
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.COMPLETE, true, msgData);
        addMessageToQueue(message, false);
    }

    /**
     * Inserted without notifying the lock, like the condition reports below.
     */
    public void SendJobRiskAssessment(JobRiskAssessmentEntity jra) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobRiskAssessmentMessageData(jra);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.JOB_RISK_ASSESMENT, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendJobRoadsideConditionReport(RoadsideReportEntity rra) throws SQLException {
        String msgData = RequestDataFormatter.getJobRoadsideReportMessageData(rra);
        // Uses the report's own id as the message primary key instead of a random UUID, so getById
        // with the report id finds this queued row.
        PDAMessageEntity message = new PDAMessageEntity(rra.getRoadsideReportId(), MessageType.ROADSIDEREPORT, true, msgData);
        addMessageToQueue(message, false);
    }

    /**
     * Queued as a WAIVERREPORT message, with the driver id in the payload, and without notifying
     * the lock.
     */
    public void SendJobCustomerWaiverReport(CustomerWaiverReportEntity rra, Integer driverId) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobCustomerWaiverReportMessageData(rra, driverId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.WAIVERREPORT, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendJobRecoveryConditionReport(RecoveryReportEntity rra) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobRecoveryReportMessageData(rra);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.RECOVERYCONDITION, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendJobDeliveryConditionReport(DeliveryReportEntity rra) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobDeliveryReportMessageData(rra);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.DELIVERYCONDITION, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendErrorLogFiles(String filePath) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getErrorLogsMessageData(filePath);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.LOG_FILE_RESPONSE, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Queues an update only for a non-null job with at least one of speedo, outcome or notes set.
     * A job where all three are null queues nothing. Empty strings count as set.
     */
    public void SendJobUpdate(JobEntity job) throws SQLException {
        if (job != null) {
            String speedo = job.getJobSpeedo();
            String outcome = job.getJobOutcome();
            String notes = job.getJobOutcomeNotes();
            // Checks only for null, not for content, so a job whose outcome is "" still produces
            // an UPDATE row.
            if (speedo != null || outcome != null || notes != null) {
                UUID uuid = UUID.randomUUID();
                String msgData = RequestDataFormatter.getJobUpdateMessageData(job);
                PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.UPDATE, true, msgData);
                addMessageToQueue(message, true);
            }
        }
    }

    /**
     * The job must be non-null, because its send id is read to build the payload.
     */
    public void SendImage(JobEntity job, int driverId, String imgFilename, Date dateTaken) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getJobImageMessageData(job.getJobSendId(), imgFilename, dateTaken, driverId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.JOBIMAGE, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Fuel entries are inserted without notifying the lock.
     */
    public void SendFuelEntry(int vehicleId, int driverId, String mileage, String litres, String amt, String location, String imgFilename) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getFuelEntryMessageData(vehicleId, driverId, mileage, litres, amt, location, imgFilename);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.FUEL_ENTRY, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendCompletedForm(FormTemplateCompletedEntity completedForm, String emailAddress, Integer jobSendId) throws SQLException {
        String msgData = RequestDataFormatter.getCompletedFormMessageData(completedForm, emailAddress, jobSendId);
        PDAMessageEntity message = new PDAMessageEntity(UUID.randomUUID(), MessageType.SEND_COMPLETED_FORMS, true, msgData);
        // The form row itself does not notify, but each image queued next does. The form is
        // therefore signalled at the latest with its first image, and not at all when it has no
        // images.
        addMessageToQueue(message, false);
        SendCompletedFormImages(completedForm);
    }

    /**
     * Queues one SEND_COMPLETED_FORM_IMAGES row per ".jpg" in the form's image folder, ordered
     * from oldest to newest modification time, and notifies the lock after each insert.
     */
    public void SendCompletedFormImages(FormTemplateCompletedEntity completedForm) throws SQLException {

        final File[] listfile = completedForm.getImageStorageFolder().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        });

        if (listfile != null) {
            // Sorting is skipped for zero or one file, where order cannot matter.
            if (listfile.length > 1) {
                // Ascending by lastModified. Example: a.jpg modified at 08:00 and b.jpg at 09:00
                // are queued as a, then b, whatever order listFiles returned them in.
                Arrays.sort(listfile, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                });
            }
            for (File imagefile : listfile) {
                // Only the folder path and "/" are removed. No prefix is stripped here, unlike the
                // inventory images.
                String filename = imagefile.toString().replace(completedForm.getImageStorageFolder().toString() + "/", "");
                String msgData = RequestDataFormatter.getCompletedFormImageMsgData(completedForm, imagefile, filename);
                if (msgData.length() > 0 && !msgData.equals("")) {
                    PDAMessageEntity message = new PDAMessageEntity(UUID.randomUUID(), MessageType.SEND_COMPLETED_FORM_IMAGES, true, msgData);
                    addMessageToQueue(message, true);
                }
            }
        }
    }

    /**
     * Clock-in, clock-out, red-lamp and holiday messages are all inserted without notifying the
     * lock.
     */
    public void SendClockIn(int driverId) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getClockInRequestMessageData(driverId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.CLOCK_IN, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendClockOut(int driverId) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getClockOutRequestMessageData(driverId);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.CLOCK_OUT, true, msgData);
        addMessageToQueue(message, false);
    }

    /**
     * Writes the payload to the app log before queuing it.
     */
    public void SendRedLampInfo(ConfigManager.RedLampInfo redLampInfo) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getRedLampInfoRequestMessageData(redLampInfo);
        PdaApp.logToLogFile("Red lamp info:" + msgData);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.PDA_TO_RMS_RED_LAMP_INFO, true, msgData);
        addMessageToQueue(message, false);
    }

    public void SendHolidayRequest(int driverId, Date startDt, Date endDt, double totDays, String notes) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getHolidayRequestMessageData(driverId, startDt, endDt, totDays, notes);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.HOLIDAY_REQUEST, true, msgData);
        addMessageToQueue(message, false);
    }

    /**
     * Packs the whole array of locations into one TRACKING message and wakes the writer.
     */
    public void sendTrackingData(GpsLocationEntity[] locations) throws SQLException {
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getTrackingRequestMessageData(locations);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.TRACKING, true, msgData);
        addMessageToQueue(message, true);
    }

    /**
     * Inserts the row, then, if asked, wakes every thread waiting on messageQueueLock. If the
     * insert throws, the exception leaves before the notify, so no thread is woken for a row that
     * was never stored.
     */
    private void addMessageToQueue(PDAMessageEntity message, boolean notifyNewMessageToWriteThread) throws SQLException {
        dbHelper.getMessagesDao().create(message);
        if (notifyNewMessageToWriteThread) {
            // notifyAll may only be called while holding the object's monitor, otherwise Java
            // throws IllegalMonitorStateException, so the call sits inside this block.
            synchronized (messageQueueLock) {
                messageQueueLock.notifyAll();
            }
        }
    }


    /////
    ///
    //// Response message processing operations
    ///
    ///////
    public void processRepsonse(IncomingMsgQueueEntity receivedMessage, Context context, Integer driverId, Integer vehicleId) throws SQLException, MessageException {
        // Types with no case below do nothing in the switch and then reach the deletion step at
        // the end, unless they are one of the four kept types.
        switch (receivedMessage.getMsgType()) {
            case VALIDATE:

                ValidateResponse validateResponse = new ValidateResponse(receivedMessage.getMsgData());
                // Parse errors are not caught in this case, so a MessageException leaves the
                // method before the incoming row is deleted. The expiry values are then copied to
                // static fields of BaseActivity, and the boolean flags only when true, so this
                // path never resets them to false.
                validateResponse.parse();

                //Store api level expiry date info
                if (validateResponse.getApiLevelExpiryDate() != null)
                    BaseActivity.ApilevelExpiryDate = validateResponse.getApiLevelExpiryDate();

                //Store Expired status
                if (validateResponse.getApiLevelExpired())
                    BaseActivity.ApilevelExpired = validateResponse.getApiLevelExpired();

                // Store expire in 2 months status
                if (validateResponse.getApiLevelExpiresIn2Months())
                    BaseActivity.ApilevelExpiresIn2Months = validateResponse.getApiLevelExpiresIn2Months();

                // A valid result wins, then update-required, then plain failure. Example: valid
                // false and update-required true broadcast ACTION_VALIDATE_FAIL_UPD_REQUIRE.
                if (validateResponse.getPdaValid()) {
                    context.sendBroadcast(new Intent(ACTION_VALIDATE_SUCCESS));
                } else if (validateResponse.getSoftUpdateRequire()) {
                    context.sendBroadcast(new Intent(ACTION_VALIDATE_FAIL_UPD_REQUIRE));
                } else {
                    context.sendBroadcast(new Intent(ACTION_VALIDATE_FAIL));
                }

                // Removes the outgoing VALIDATE rows now that a reply has arrived. The incoming
                // row is deleted later, after the switch.
                clearMessageByType(receivedMessage.getMsgType());
                break;
            case PARAMS:
                ParamsResponse paramsResponseData = new ParamsResponse(receivedMessage.getMsgData());
                paramsResponseData.parse();
                // Parameters are stored before the broadcast so that receivers reading them see
                // the new values.
                ParamsManager.getInstance().updateParameters(paramsResponseData);
                context.sendBroadcast(new Intent(ACTION_PARAMS_UPDATE));
                clearMessageByType(receivedMessage.getMsgType());
                break;

            case EXTRA_PARAMS:
                ParamsResponse extraParamsResponseData = new ParamsResponse(receivedMessage.getMsgData());
                extraParamsResponseData.parse();
                // Same as PARAMS, but stored as extra parameters and announced with the
                // EXTRA_PARAMS action.
                ParamsManager.getInstance().updateExtraParameters(extraParamsResponseData);
                context.sendBroadcast(new Intent(ACTION_EXTRA_PARAMS_UPDATE));
                clearMessageByType(receivedMessage.getMsgType());
                break;

            // A LOGIN reply only removes the outgoing LOGIN rows; nothing in it is parsed.
            case LOGIN:
                clearMessageByType(receivedMessage.getMsgType());
                break;

            // Both job types follow the same path and differ only in the ansJob flag set below.
            case SENDJOB:
            case SENDANSJOB:
                try {
                    SendJobResponse resp = new SendJobResponse(receivedMessage.getMsgData());
                    resp.parse();

                    JobEntity jobEntity = JobsManager.getInstance().getJobByJobSendId(resp.getJobSendId());
                    // An unknown job, or one still NEW, is rebuilt from the response. A COMPLETE
                    // job is dropped. Any other status has the response merged into the existing
                    // entity.
                    if (jobEntity == null || jobEntity.getJobStatus().equals(JobStatus.NEW)) {
                        jobEntity = new JobEntity(resp);
                    } else {
                        if (jobEntity.getJobStatus().equals(JobStatus.COMPLETE)) {
                            PdaApp.logToLogFile("Job already completed - JobOrder# " + resp.getJobOrderNumber() + " - " + receivedMessage.getMsgType().toString() + " - DELETED");
                            IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(receivedMessage);
                            // Returns early, so the deletion step after the switch is skipped,
                            // because the incoming row has just been deleted here.
                            return;
                        } else {
                            jobEntity.updateJobEntity(resp);
                            PdaApp.logToLogFile("Job Update | JobOrder# " + resp.getJobOrderNumber() + "JobSendId: " + resp.getJobSendId() + " | " + receivedMessage.getMsgType().toString());
                        }
                    }

                    // True only for SENDANSJOB.
                    jobEntity.setAnsJob(receivedMessage.getMsgType().equals(MessageType.SENDANSJOB));
                    // Whatever the existing job held, the job is assigned to the driver passed
                    // into this call.
                    jobEntity.setJobDriverId(driverId);

                    Dao<JobEntity, Integer> tempDao = dbHelper.getJobsDao();
                    // createOrUpdate inserts a new job or updates the stored one with the same id.
                    tempDao.createOrUpdate(jobEntity);

                    String logText = "Notification of JobOrder# " + resp.getJobOrderNumber() + " - " + receivedMessage.getMsgType().toString();
                    NotificationUtils.GetInstance().ShowJobNotification(resp.getJobSendId(), receivedMessage.getMsgId().toString(), logText); // Show job notification.
                } catch (MessageException e) {
                    // A parse failure is only logged. Because SENDJOB and SENDANSJOB are excluded
                    // from the final deletion, the incoming row is left in the queue.
                    PdaApp.logToLogFile("Unable to parse job: " + receivedMessage.getMsgType().toString());
                }
                break;

            case SENDCANCEL:
                try {

                    SendJobCancellationResponse resp = new SendJobCancellationResponse(receivedMessage.getMsgData());
                    resp.parse();

                    JobEntity jobEntity = JobsManager.getInstance().getJobByJobSendId(resp.getJobSendId());
                    // A known job is marked CANCELLED, stored and announced, and its incoming row
                    // stays queued. An unknown job has nothing to cancel, so its incoming row is
                    // deleted at once.
                    if (jobEntity != null) {
                        jobEntity.setJobStatus(JobStatus.CANCELLED);
                        Dao<JobEntity, Integer> tempDao = dbHelper.getJobsDao();
                        tempDao.createOrUpdate(jobEntity);

                        String logText = "Notification of JobOrder# " + jobEntity.getJobOrderNumber() + " -" + receivedMessage.getMsgType().toString();
                        NotificationUtils.GetInstance().ShowCancelledJobNotification(resp.getJobSendId(), receivedMessage.getMsgId().toString(), logText); // Show job notification.
                    } else
                        IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(receivedMessage);

                } catch (MessageException e1) {
                    PdaApp.logToLogFile("Unable to parse job cancellation: " + receivedMessage.getMsgType().toString());
                }
                break;

            case SENDMESSAGE:

                // Parse errors are not caught in this case and leave the method, and the incoming
                // row stays queued.
                SendTextMessageResponse resp = new SendTextMessageResponse(receivedMessage.getMsgData());
                resp.parse();
                // Looks up the message by the text send id stored on the incoming row, not by the
                // parsed response. A new entity is created only when none exists, so a repeated
                // delivery adds no duplicate row but still raises a notification.
                TextMessageEntity textMessageEntity = TextMessagesManager.getInstance().getMessageByMsgSendId(receivedMessage.getMsgTextMsgSendId());
                if (textMessageEntity == null) {
                    textMessageEntity = new TextMessageEntity(resp);
                    Dao<TextMessageEntity, Integer> tempDao = dbHelper.getTextMessageDao();
                    textMessageEntity.setTextMsgDriverId(driverId);
                    tempDao.createOrUpdate(textMessageEntity);
                }

                String logText = "Text Message Notification of MsgSendId# " + textMessageEntity.getTextMsgSendId() + " - " + receivedMessage.getMsgType().toString();
                NotificationUtils.GetInstance().ShowNewMessageNotification(receivedMessage.getMsgId().toString(), logText); // Show notification of newly received message.
                break;


            case ACK:
                // Finds the outgoing row named by the acknowledged message id and calls doAck on
                // it. An id with no matching row is ignored.
                ACKResponse ackResponseData = new ACKResponse(receivedMessage.getMsgData());
                ackResponseData.parse();
                PdaApp.logToLogFile("Processing ACK for [MsgId:" + ackResponseData.getFirstSetOfMsgId() + "]");
                PDAMessageEntity entity =  getInstance().getById(ackResponseData.getAckMessageId());
                if(entity != null) {
                    entity.doAck();
                }
                break;
            case LOG_FILE_REQUEST:
                PdaApp.logToLogFile("Processing LOG_FILE_REQUEST message - MessageManager.java");
                // Replies by zipping and queuing recent log files; see SendErrorLogs.
                SendErrorLogs();
                break;
            case PARAMETER_CHANGE:
                ParamChangeResponse pcResp = new ParamChangeResponse(receivedMessage.getMsgData());
                pcResp.parse();

                // An empty key is ignored, with no change and no broadcast. The broadcast goes
                // through PdaApp.context rather than the context passed into this method.
                if (!pcResp.getParamKey().equals("")) {
                    // Apply the new key - value and let listeners know.
                    PdaApp.logToLogFile("Parameter Change: Key: " + pcResp.getParamKey() + ", Value: " + pcResp.getParamValue());
                    ConfigManager.getInstance().SetParameter(pcResp.getParamKey(), pcResp.getParamValue());
                    Intent intent = new Intent(ACTION_PARAMETER_CHANGE);
                    PdaApp.context.sendBroadcast(intent);
                }

                break;
            case SOFTWARE_UPDATE:
                PdaApp.logToLogFile("Force update check from server.");
                // When offline, the check is skipped and only logged. When online, AsyncTask runs
                // CheckForSoftwareUpdate on a background thread, and onPostExecute logs on the
                // main thread when it returns false.
                if (MessageManagerService.isOnline()) {
                    AsyncTask<Void, Integer, Boolean> ck = new AsyncTask<Void, Integer, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return AutoUpdater.getInstance().CheckForSoftwareUpdate();
                        }

                        @Override
                        protected void onPostExecute(Boolean res) {
                            if (!res)
                                PdaApp.logToLogFile("processRepsonse() - No update is available...");
                        }
                    };
                    ck.execute();
                }
                else
                    PdaApp.logToLogFile("processRepsonse() - No internet connection, cannot check for update.");
                break;
            // Both inspection request types raise the same daily inspection notification for the
            // given driver and vehicle.
            case DAILYVEHICLECHECK:
            case VEHICLE_CHECK:
                // Show Vehicle insepction request notification
                NotificationUtils.GetInstance().showDailyInspectionNotification(driverId,vehicleId);
                break;
            case VEHICLE_INVENTORY_CHECK:
                // Show Vehicle Inventory Check request notification
                NotificationUtils.GetInstance().showVehicleInventoryCheckNotification(driverId,vehicleId);
                break;
            case PARAMETER_REQUEST:
                // Replies by queuing the device's current configuration values.
                SendParameterList();
                break;
            case REDEPLOYEDJOBUPDATE:
                try {
                    RedeployedJobUpdateResponse redResp = new RedeployedJobUpdateResponse(receivedMessage.getMsgData());
                    redResp.parse();

                    JobEntity jobEntity = JobsManager.getInstance().getJobByJobSendId(redResp.getJobSendId());
                    if (jobEntity != null) {
                        // The status is saved before any change so that the comparison below can
                        // tell whether this update moved the job.
                        JobStatus oldStatus = jobEntity.getJobStatus();
                        // The checks run in order, and each later non-null date overrides the
                        // status set before it. Example: accepted true, with on-route and at-scene
                        // dates and no clear or complete dates, ends as AT_SCENE with both dates
                        // stored.
                        if (redResp.getJobAcceptedByDriver()) {
                            jobEntity.setJobStatus(JobStatus.ACCEPTED);
                        }
                        if (redResp.getJobOnRouteDateTime() != null) {
                            jobEntity.setJobOnRouteDateTime(redResp.getJobOnRouteDateTime());
                            jobEntity.setJobStatus(JobStatus.ON_ROUTE);
                        }
                        if (redResp.getJobAtSceneDateTime() != null) {
                            jobEntity.setJobAtSceneDateTime(redResp.getJobAtSceneDateTime());
                            jobEntity.setJobStatus(JobStatus.AT_SCENE);
                        }
                        if (redResp.getJobClearDateTime() != null) {
                            jobEntity.setJobClearDateTime(redResp.getJobClearDateTime());
                            jobEntity.setJobStatus(JobStatus.CLEAR);
                        }
                        if (redResp.getJobCompleteDateTime() != null) {
                            jobEntity.setJobCompleteDateTime(redResp.getJobCompleteDateTime());
                            jobEntity.setJobStatus(JobStatus.COMPLETE);
                        }
                        // Outcome, notes and speedo are overwritten only by non-empty values, so
                        // an empty field in the response keeps the local value.
                        if (redResp.getJobOutcomeCode() != null && !redResp.getJobOutcomeCode().isEmpty())
                            jobEntity.setJobOutcome(redResp.getJobOutcomeCode());
                        if (redResp.getJobOutcomeNotes() != null && !redResp.getJobOutcomeNotes().isEmpty())
                            jobEntity.setJobOutcomeNotes(redResp.getJobOutcomeNotes());
                        if (redResp.GetJobSpeedoReading() != null && !redResp.GetJobSpeedoReading().isEmpty())
                            jobEntity.setJobSpeedo(redResp.GetJobSpeedoReading());
                        Dao<JobEntity, Integer> redJob = dbHelper.getJobsDao();
                        redJob.createOrUpdate(jobEntity);
                        // The sound and notification happen only when the status changed, and the
                        // sound also needs the redeployed-job setting to be enabled.
                        if (oldStatus != jobEntity.getJobStatus()) {
                            if (ConfigManager.getInstance().isRedeployedJobNotificationsEnabled(PdaApp.context))
                                SoundManager.playSound(NotificationSoundType.REDEPLOYED_JOB_UPDATE);
                            NotificationUtils.GetInstance().ShowRedeployedJobUpdateNotification(jobEntity);
                        }

                        PdaApp.logToLogFile("Redeployed job update applied - JobOrder#:" + jobEntity.getJobOrderNumber() + " | JobId:" + jobEntity.getJobNumber());
                        // The observer is told about every update applied to a known job, even
                        // when the status did not change. An unknown job triggers nothing, and its
                        // row is deleted after the switch.
                        notifyRedeployedJobUpdateObserver();

                    }

                } catch (MessageException e1) {
                    PdaApp.logToLogFile("Unable to parse Redeployed job update - " + receivedMessage.getMsgType().toString());
                }
                break;
        }//switch

        // Job, cancellation and text messages stay queued until handled elsewhere
        int msgTypeId = receivedMessage.getMsgType().getMessageTypeId();
        // Reached only when no exception left the switch. The types are compared by their numeric
        // ids.
        if (msgTypeId != MessageType.SENDANSJOB.getMessageTypeId() &&
                msgTypeId != MessageType.SENDJOB.getMessageTypeId() &&
                msgTypeId != MessageType.SENDCANCEL.getMessageTypeId() &&
                msgTypeId != MessageType.SENDMESSAGE.getMessageTypeId())
            IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(receivedMessage);
    }


    /**
     * Queues the full configuration as a PARAMETER_REQUEST message. A SQLException is swallowed,
     * so a failed insert leaves the request with no reply and no log entry.
     */
    private void SendParameterList() {
        String configValues = ConfigManager.getInstance().GetAllConfigValues(PdaApp.context);
        UUID uuid = UUID.randomUUID();
        String msgData = RequestDataFormatter.getParamRequestMessageData(configValues);
        PDAMessageEntity message = new PDAMessageEntity(uuid, MessageType.PARAMETER_REQUEST, true, msgData);
        try {
            addMessageToQueue(message, true);
        } catch (SQLException throwables) {
            //Ignore
        }
    }


    private void SendErrorLogs() {
        Calendar c = Calendar.getInstance();
        // Cutoff is seven days before now. Example: a log modified three days ago passes the
        // filter, one modified ten days ago does not.
        c.add(Calendar.DATE, -7);
        final Date lastWeek = new Date(c.getTimeInMillis());
        // Keeps files in the storage root whose name ends in "_log.txt" in lower case and whose
        // modification time is after the cutoff.
        final File[] errorLogFiles = PdaApp.STORAGE_ROOT_FOLDER.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File fi = new File(dir,name);
                Date lastModified = new Date(fi.lastModified());
                return name.toLowerCase().endsWith("_log.txt") && lastModified.after(lastWeek);
            }
        });

        // listFiles can return null when the folder cannot be read. Both null and an empty array
        // queue nothing.
        if (errorLogFiles != null && errorLogFiles.length > 0) {
            for (int i = 0; i < errorLogFiles.length; i++) {
                // Each log is zipped through FileUtils, and only a zip that exists is queued. A
                // SQLException is logged per file and the loop continues, so one failed insert
                // does not stop the remaining logs.
                File zipFile = FileUtils.GetZipFileFromLogFile(errorLogFiles[i]);
                if (zipFile != null && zipFile.exists()) {
                    PdaApp.logToLogFile("Queued to send zip file: " + zipFile.getPath());
                    try {
                        SendErrorLogFiles(zipFile.getPath());
                    } catch (SQLException throwables) {
                        PdaApp.logToLogFile("MessageManager.SendErrorLogs() - " + Log.getStackTraceString(throwables));
                    }
                }
            }
        }

    }

    /**
     * Returns every row of the type, sent and unsent alike.
     */
    public List<PDAMessageEntity> getMessagesByType(MessageType messageType) throws SQLException {

        Dao<PDAMessageEntity, UUID> messageDao = dbHelper.getMessagesDao();
        List<PDAMessageEntity> currentMessages = messageDao.queryForEq("msgType", messageType);
        return currentMessages;
    }

    /**
     * Deletes every row of the type one by one, whether sent or not. An empty match deletes
     * nothing, and a SQLException part way through leaves the rows after it in place.
     */
    public void clearMessageByType(MessageType messageType) throws SQLException {
        Dao<PDAMessageEntity, UUID> messageDao = dbHelper.getMessagesDao();
        List<PDAMessageEntity> currentMessages = messageDao.queryForEq("msgType", messageType);
        for (PDAMessageEntity currentMessage : currentMessages) {
            messageDao.delete(currentMessage);
        }
    }

    /**
     * Deletes by primary key only. A SQLException is printed and swallowed, so the caller cannot
     * tell whether the row was removed.
     */
    public void deleteMessage(PDAMessageEntity message) {
        try {
            Dao<PDAMessageEntity, UUID> messageDao = dbHelper.getMessagesDao();
            messageDao.deleteById(message.getMsgId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}

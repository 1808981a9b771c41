/*
 * Holds one dispatched job as an ORMLite row in the "jobs" table. The row is built from a
 * SendJobResponse and refreshed by updateJobEntity, which copies only the server-supplied fields.
 * Locally driven state (status, driver and redeploy ids, outcome text, report flags, timestamps,
 * job type, the ANS flag and the RMS job type) is therefore never overwritten by a resend. Gate
 * methods combine jobStatus with the report-done flags, WaiverManager lookups and a ConfigManager
 * setting to decide which condition and waiver reports may or must be done. The entity also finds
 * its own storage folder and .jpg images, and serialises its parts from JobPartsManager into JSON
 * array text.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.entityManagers.JobPartsManager;
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.enums.JobFuelType;
import com.zalrorix.rms.enums.JobGearboxType;
import com.zalrorix.rms.enums.JobStatus;
import com.zalrorix.rms.enums.JobType;
import com.zalrorix.rms.enums.PdaWaiverType;
import com.zalrorix.rms.enums.RMSJobType;
import com.zalrorix.rms.remote.response.SendJobResponse;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "jobs")
public class JobEntity {

    /**
     * These column-name constants match the names ORMLite uses for the annotated fields, either
     * the field name itself or an explicit columnName, so query code can refer to columns without
     * repeating raw strings.
     */
    public static final String FIELD_JOB_DATE_TIME = "currentDateTime";
    public static final String FIELD_JOB_IS_ANS_JOB = "isAnsJob";
    public static final String FIELD_JOB_STATUS = "jobStatus";
    public static final String FIELD_JOB_DRIVER_ID = "jobDriverId";
    public static final String FIELD_JOB_REDEPLOYED_DRIVER_ID = "jobRedeployedDriverId";

    /**
     * This is the primary key, and ORMLite uses the value as given rather than generating one.
     * Every row therefore needs a jobSendId set before it is created, either from the response or
     * through the int constructor.
     */
    @DatabaseField(id = true)
    private int jobSendId;

    @DatabaseField(canBeNull = true)
    private String vehicleOwnerName;

    @DatabaseField(canBeNull = true)
    private String vehicleLocation;

    @DatabaseField(canBeNull = true)
    private String vehicleDetails;

    @DatabaseField(canBeNull = true)
    private Date currentDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobsETA;

    @DatabaseField(canBeNull = true)
    private String jobOrderNumber;

    @DatabaseField(canBeNull = true)
    private String jobNotes;

    @DatabaseField(canBeNull = true)
    private String faultDetails;

    @DatabaseField(canBeNull = true)
    private String vehicleDestination;

    /**
     * The field is a primitive, so it defaults to 0 in Java when never set, even though the column
     * is declared nullable.
     */
    @DatabaseField(canBeNull = true)
    private int damageImageId;

    /**
     * getFuelTypeStr maps this numeric id to a name through JobFuelType.parse.
     */
    @DatabaseField(canBeNull = true)
    private int fuelTypeId;

    /**
     * getGearboxTypeStr maps this numeric id to a name through JobGearboxType.parse.
     */
    @DatabaseField(canBeNull = true)
    private int transmissionTypeId;

    @DatabaseField(canBeNull = true)
    private String passengerCount;

    @DatabaseField(canBeNull = true)
    private String accountName;

    @DatabaseField(canBeNull = true)
    private String jobNumber;

    @DatabaseField(canBeNull = true)
    private String ownerPhoneNumber;

    @DatabaseField(canBeNull = true)
    private String ownerAltPhoneNumber;

    @DatabaseField(canBeNull = true)
    private String jobOwnerMemberNo;

    // Our GPS Location
    @DatabaseField(canBeNull = true)
    private Float jobGpsLat;

    @DatabaseField(canBeNull = true)
    private Float jobGpsLong;

    /**
     * The status is stored as the enum constant's name (ENUM_STRING), so renaming a JobStatus
     * constant would stop existing rows from mapping back. The column is non-null, and the
     * response constructor always starts the status at NEW.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_JOB_STATUS, dataType = DataType.ENUM_STRING)
    private JobStatus jobStatus;

    /**
     * This is boxed so the column can hold null, and isFaultOutcomeAnsStandard reads null as
     * false.
     */
    @DatabaseField(canBeNull = true)
    private Boolean isFaultOutcomeAnsStandard;

    @DatabaseField(canBeNull = false)
    private boolean imagesRequired;

    @DatabaseField(canBeNull = false)
    private boolean canSendToOtherPda;

    @DatabaseField(canBeNull = true)
    private int ringOnApproachMinutes;

    /**
     * The value -1 means not redeployed, and isJobRedeployed tests for exactly that value. Only
     * the SendJobResponse constructor sets -1. An entity built another way starts at 0, which
     * isJobRedeployed counts as redeployed until a value is set or loaded.
     */
    @DatabaseField(canBeNull = true)
    private int jobRedeployedDriverId;

    /**
     * The job counts as pre-booked only when both this and jobBookLatestDateTime are non-null.
     */
    @DatabaseField(canBeNull = true)
    private Date jobBookEarliestDateTime;

    @DatabaseField(canBeNull = true)
    private Date jobBookLatestDateTime;

    @DatabaseField(canBeNull = true)
    private String jobContractCode;

    /**
     * This holds a semicolon-separated list of addresses, which getJobEmailReportRecipientList
     * splits.
     */
    @DatabaseField(canBeNull = true)
    private String jobEmailReportRecipients;

    @DatabaseField(canBeNull = true)
    private Float jobDestGpsLat;

    @DatabaseField(canBeNull = true)
    private Float jobDestGpsLong;

    @DatabaseField(canBeNull = true)
    private String jobSendVehicleBuddyNo;

    @DatabaseField(canBeNull = true, dataType = DataType.ENUM_STRING)
    private JobType jobType;

    @DatabaseField(canBeNull = true, columnName = FIELD_JOB_IS_ANS_JOB)
    private boolean isAnsJob;

    @DatabaseField(canBeNull = true, dataType = DataType.ENUM_STRING)
    private RMSJobType jobRMSJobType;

    /**
     * The three report flags are boxed and may be null in stored rows. Their getters turn null
     * into false, so callers never see null.
     */
    @DatabaseField(canBeNull = true)
    private Boolean roadsideReportDone;

    @DatabaseField(canBeNull = true)
    private Boolean deliveryConditionReportDone;

    @DatabaseField(canBeNull = true)
    private Boolean recoveryConditionReportDone;

    /**
     * This column is non-null, but neither constructor fills it from the response, so it stays 0
     * until setJobDriverId is called.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_JOB_DRIVER_ID)
    private int jobDriverId;

    /**
     * A non-null value is one of the two conditions CanCaptureVideo checks.
     */
    @DatabaseField(canBeNull = true)
    private Integer jobVcrfAccountId;

    @DatabaseField(canBeNull = true)
    private String jobVehicleReg;

    @DatabaseField(canBeNull = false)
    private boolean hasTrailerDetails;

    @DatabaseField(canBeNull = true)
    private String jobOutcome;

    @DatabaseField(canBeNull = true)
    private String jobFaultCode;

    @DatabaseField(canBeNull = true)
    private String jobOutcomeNotes;

    @DatabaseField(canBeNull = true)
    private String jobSpeedo;

    // Dates
    @DatabaseField(canBeNull = true)
    private Date jobOnRouteDateTime;  // Job Driver On Route to Vehicle DateTime

    @DatabaseField(canBeNull = true)
    private Date jobAtSceneDateTime;  // Job Driver On Scene with Vehicle DateTime

    @DatabaseField(canBeNull = true)
    private Date jobClearDateTime;   // Job Driver Clear Vehicle DateTime

    @DatabaseField(canBeNull = true)
    private Date jobCompleteDateTime; // Job Driver Complete Job DateTime

    public JobEntity() {
    }

    /**
     * Creates an entity that carries only its key, with every other field at the Java default:
     * null, 0 or false.
     */
    public JobEntity(int jobId) {
        this.jobSendId = jobId;
    }

    /**
     * Copies the server fields and sets the local starting state: status NEW and redeploy id -1.
     * jobType, isAnsJob, jobDriverId, outcomes, report flags and progress timestamps are left at
     * their defaults for later setters.
     */
    public JobEntity(SendJobResponse job) {
        this.jobSendId = job.getJobSendId();
        this.vehicleOwnerName = job.getVehicleOwnerName();
        this.vehicleLocation = job.getVehicleLocation();
        this.vehicleDetails = job.getVehicleDetails();
        this.currentDateTime = job.getCurrentDateTime();
        this.jobsETA = job.getJobsETA();
        this.jobOrderNumber = job.getJobOrderNumber();
        this.jobNotes = job.getJobNotes();
        this.faultDetails = job.getFaultDetails();
        this.vehicleDestination = job.getVehicleDestination();
        this.damageImageId = job.getDamageImageId();
        this.fuelTypeId = job.getFuelTypeId();
        this.transmissionTypeId = job.getTransmissionTypeId();
        this.passengerCount = job.getPassengerCount();
        this.accountName = job.getAccountName();
        this.jobNumber = job.getJobNumber();
        this.ownerPhoneNumber = job.getOwnerPhoneNumber();
        this.ownerAltPhoneNumber = job.getOwnerAltPhoneNumber();
        this.jobOwnerMemberNo = job.getJobOwnerMemberNo();
        this.jobGpsLat = job.getJobGpsLat();
        this.jobGpsLong = job.getJobGpsLong();
        this.jobStatus = JobStatus.NEW;
        this.isFaultOutcomeAnsStandard = job.getIsFaultOutcomeAnsStandard();
        this.imagesRequired = job.getIsImagesRequired();
        this.canSendToOtherPda = job.getCanSendToOtherPda();
        this.ringOnApproachMinutes = job.getRingOnApproachMinutes();
        this.jobRedeployedDriverId = -1; // if -1 then it hasn't been redeployed
        this.jobBookEarliestDateTime = job.getJobBookEarliestDateTime();
        this.jobBookLatestDateTime = job.getJobBookLatestDateTime();
        this.jobContractCode = job.getJobContractCode();
        this.jobEmailReportRecipients = job.getVcrfEmailAddress();
        this.jobDestGpsLat = job.getJobDestGpsLat();
        this.jobDestGpsLong = job.getJobDestGpsLong();
        this.jobSendVehicleBuddyNo = job.getJobSendVehicleBuddyNo();
        // The response carries the RMS job type in raw form, and RMSJobType.parse turns it into
        // the enum stored here.
        this.jobRMSJobType = RMSJobType.parse(job.getJobRMSJobType());
        this.jobVcrfAccountId = job.getJobVCRFAccountId();
        this.jobVehicleReg = job.getJobVehicleReg();
        this.hasTrailerDetails = job.isHasTrailerDetails();
    }

    /**
     * Refreshes the server-supplied fields of an existing row. It does not touch jobSendId,
     * jobStatus, the redeploy and driver ids, jobRMSJobType or any field set during the job's
     * progress. A resent job therefore keeps its local progress instead of falling back to NEW.
     */
    public void updateJobEntity(SendJobResponse job) {
        this.vehicleOwnerName = job.getVehicleOwnerName();
        this.vehicleLocation = job.getVehicleLocation();
        this.vehicleDetails = job.getVehicleDetails();
        this.currentDateTime = job.getCurrentDateTime();
        this.jobsETA = job.getJobsETA();
        this.jobOrderNumber = job.getJobOrderNumber();
        this.jobNotes = job.getJobNotes();
        this.faultDetails = job.getFaultDetails();
        this.vehicleDestination = job.getVehicleDestination();
        this.damageImageId = job.getDamageImageId();
        this.fuelTypeId = job.getFuelTypeId();
        this.transmissionTypeId = job.getTransmissionTypeId();
        this.passengerCount = job.getPassengerCount();
        this.accountName = job.getAccountName();
        this.jobNumber = job.getJobNumber();
        this.ownerPhoneNumber = job.getOwnerPhoneNumber();
        this.ownerAltPhoneNumber = job.getOwnerAltPhoneNumber();
        this.jobOwnerMemberNo = job.getJobOwnerMemberNo();
        this.jobGpsLat = job.getJobGpsLat();
        this.jobGpsLong = job.getJobGpsLong();
        this.isFaultOutcomeAnsStandard = job.getIsFaultOutcomeAnsStandard();
        this.imagesRequired = job.getIsImagesRequired();
        this.canSendToOtherPda = job.getCanSendToOtherPda();
        this.ringOnApproachMinutes = job.getRingOnApproachMinutes();
        this.jobBookEarliestDateTime = job.getJobBookEarliestDateTime();
        this.jobBookLatestDateTime = job.getJobBookLatestDateTime();
        this.jobContractCode = job.getJobContractCode();
        this.jobEmailReportRecipients = job.getVcrfEmailAddress();
        this.jobDestGpsLat = job.getJobDestGpsLat();
        this.jobDestGpsLong = job.getJobDestGpsLong();
        this.jobSendVehicleBuddyNo = job.getJobSendVehicleBuddyNo();
        this.jobVcrfAccountId = job.getJobVCRFAccountId();
        this.jobVehicleReg = job.getJobVehicleReg();
        this.hasTrailerDetails = job.isHasTrailerDetails();
    }

    public boolean isHasTrailerDetails() {
        return hasTrailerDetails;
    }

    public void setHasTrailerDetails(boolean hasTrailerDetails) {
        this.hasTrailerDetails = hasTrailerDetails;
    }

    public Integer getJobVcrfAccountId() {
        return this.jobVcrfAccountId;
    }

    public String getJobVehicleReg() {
        return this.jobVehicleReg;
    }

    public void setJobVehicleReg(String reg) {
        this.jobVehicleReg = reg;
    }
    public int getJobSendId() {
        return jobSendId;
    }

    public String getjobSendVehicleBuddyNo() {
        return jobSendVehicleBuddyNo;
    }

    public String getVehicleOwnerName() {
        return vehicleOwnerName;
    }

    public String getVehicleLocation() {
        return vehicleLocation;
    }

    public String getVehicleDetails() {
        return vehicleDetails;
    }

    public Date getJobDateTime() {
        return currentDateTime;
    }

    public Date getJobBookEarliestDateTime() {
        return jobBookEarliestDateTime;
    }

    /**
     * Both booking bounds must be present; a job with only one of them set returns false.
     */
    public boolean isJobPreBooked() {
        return jobBookEarliestDateTime != null && jobBookLatestDateTime != null;
    }

    public Date getJobBookLatestDateTime() {
        return jobBookLatestDateTime;
    }

    public Date getJobOnRouteDateTime() { return jobOnRouteDateTime; }

    public Date getJobAtSceneDateTime() { return jobAtSceneDateTime; }

    public Date getJobClearDateTime() { return jobClearDateTime; }

    public Date getJobCompleteDateTime() { return jobCompleteDateTime; }

    public Date getJobsETA() {
        return jobsETA;
    }

    public String getJobOrderNumber() {
        return jobOrderNumber;
    }

    public String getJobNotes() {
        return jobNotes;
    }

    public void setJobNotes(String value) { jobNotes = value; }

    public String getJobContractCode() {
        return jobContractCode;
    }

    public String getFaultDetails() {
        return faultDetails;
    }

    public String getVehicleDestination() {
        return vehicleDestination;
    }

    public int getDamageImageId() {
        return damageImageId;
    }

    public void setRedeployedDriverId(int driverId) {
        this.jobRedeployedDriverId = driverId;
    }

    public void setDamageImageId(int imageId) {
        this.damageImageId = imageId;
    }

    /**
     * This returns true for any value other than the -1 sentinel, including 0.
     */
    public boolean isJobRedeployed() {
        return jobRedeployedDriverId != -1;
    }

    public int getFuelTypeId() {
        return this.fuelTypeId;
    }

    public int getTransmissionTypeId() {
        return this.transmissionTypeId;
    }

    public String getPassengerCount() {
        return passengerCount;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getRedeployedDriverId() {
        return jobRedeployedDriverId;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getOwnerPhoneNumber() {
        return ownerPhoneNumber;
    }

    public String getOwnerAltPhoneNumber() {
        return ownerAltPhoneNumber;
    }

    /**
     * Unboxes safely: a null stored value gives false instead of a NullPointerException.
     */
    public boolean isFaultOutcomeAnsStandard() {
        return isFaultOutcomeAnsStandard != null && isFaultOutcomeAnsStandard;
    }

    public JobStatus getJobStatus() {
        return jobStatus;
    }
    public void setJobStatus(JobStatus value) { jobStatus = value; }

    /**
     * The outcome, fault code, outcome notes and speedo getters all return "" for null. Callers
     * can then concatenate or compare them without null checks, although the setters still accept
     * null.
     */
    public String getJobOutcome() {
        return jobOutcome == null? "": jobOutcome;
    }

    public String getJobFaultCode() {
        return jobFaultCode == null? "": jobFaultCode;
    }

    public void setJobOutcome(String value) {
        jobOutcome = value;
    }

    public void setJobFaultCode(String value)  { jobFaultCode = value; }

    public String getJobOutcomeNotes() { return jobOutcomeNotes == null? "": jobOutcomeNotes; }

    public void setJobOutcomeNotes(String value) {
        jobOutcomeNotes = value;
    }

    public String getJobSpeedo() {
        return jobSpeedo == null? "": jobSpeedo;
    }

    public void setJobSpeedo(String value) {
        jobSpeedo = value;
    }

    public String getFuelTypeStr() {
        // Converts the stored id with JobFuelType.parse and returns the enum's toString.
        return JobFuelType.parse(this.fuelTypeId).toString();
    }

    public String getGearboxTypeStr() {
        // Underscores in the enum's text become spaces, so a constant named A_B is displayed as "A
        // B".
        return JobGearboxType.parse(this.transmissionTypeId).toString().replace("_", " ");
    }

    public RMSJobType getJobRMSJobType() {
        return jobRMSJobType;
    }

    public void setJobRMSJobType(RMSJobType jobRMSJobType) {
        this.jobRMSJobType = jobRMSJobType;
    }

    public JobType getJobType() {
        return jobType;
    }
    public void setJobType(JobType jobType)
    {
        this.jobType = jobType;
    }

    public boolean isAnsJob() {
        return isAnsJob;
    }
    public void setAnsJob(boolean value) { isAnsJob = value; }

    /**
     * Despite the "is" prefix, this returns the driver id itself, which is 0 until it is set.
     */
    public int isJobDriverId() {
        return jobDriverId;
    }
    public void setJobDriverId(int driverId) {
        this.jobDriverId = driverId;
    }

    // Our GPS location
    public Float getJobGpsLat() { return jobGpsLat; }
    public void setJobGpsLat(Float val) { jobGpsLat = val; }
    public Float getJobGpsLong() { return jobGpsLong; }
    public void setJobGpsLong(Float val) { jobGpsLong = val; }
    public void setJobOnRouteDateTime(Date date) { jobOnRouteDateTime = date; }

    // Destination GPS
    public Float getJobDestGpsLat() { return jobDestGpsLat; }
    public void setJobDestGpsLat(Float val) { jobDestGpsLat = val; }
    public Float getJobDestGpsLong() { return jobDestGpsLong; }
    public void setJobDestGpsLong(Float val) { jobDestGpsLong = val; }


    public void setJobAtSceneDateTime(Date date) { jobAtSceneDateTime = date; }

    public void setJobClearDateTime(Date date) { jobClearDateTime = date; }

    public void setJobCompleteDateTime(Date date) { jobCompleteDateTime = date; }

    public String getJobOwnerMemberNo() {
        return jobOwnerMemberNo;
    }

    public void setJobOwnerMemberNo(String value) {
        jobOwnerMemberNo = value;
    }

    /**
     * Although the return type is boxed, the result is never null, because a missing value reads
     * as false.
     */
    public  Boolean getRoadsideReportDone() {
        return roadsideReportDone != null ? roadsideReportDone : false;
    }

    public void setRoadsideReportDone(Boolean done) {
        roadsideReportDone = done;
    }

    public  boolean getRecoveryConditionReportDone() {
        return recoveryConditionReportDone != null ? recoveryConditionReportDone : false;
    }

    public void setRecoveryConditionReportDone(Boolean done) {
        recoveryConditionReportDone = done;
    }

    public  Boolean getDeliveryConditionReportDone() {
        return deliveryConditionReportDone != null ? deliveryConditionReportDone : false;
    }

    public void setDeliveryConditionReportDone(Boolean done) {
        deliveryConditionReportDone = done;
    }

    public String getJobEmailReportRecipient() { return jobEmailReportRecipients; }

    /**
     * For "a;b" this returns ["a", "b"]. Null or "" gives an empty ArrayList. Otherwise the result
     * comes from Arrays.asList, which is fixed-size, so calling add on it throws
     * UnsupportedOperationException. split drops trailing empty pieces, so "a;b;" also gives two
     * entries, while "a;;b" keeps an empty middle entry.
     */
    public List<String> getJobEmailReportRecipientList(){
        List<String> emails = new ArrayList<>();
        if (jobEmailReportRecipients!=null && !jobEmailReportRecipients.equals(""))
            emails = Arrays.asList(jobEmailReportRecipients.split(";"));
        return  emails;
    }

    public void setJobEmailReportRecipient(String value) {
        jobEmailReportRecipients = value;
    }

    /**
     * A waiver report is allowed in every status except ACCEPTED, including NEW.
     */
    public boolean CanDoWaiverReport(){
        return getJobStatus() != JobStatus.ACCEPTED;
    }

    /**
     * This is allowed only while the driver is ON_ROUTE or AT_SCENE and neither a roadside nor a
     * recovery report is done yet. Once either report is marked done, it returns false for the
     * rest of the job.
     */
    public boolean CanDoRoadsideOrRecoveryReport() {

        if (     !getRecoveryConditionReportDone()
              && !getRoadsideReportDone()
              && (getJobStatus() == JobStatus.ON_ROUTE || getJobStatus() == JobStatus.AT_SCENE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false until the roadside report is done. After that it returns true only when
     * WaiverManager reports that a Roadside waiver type exists and that the customer has not yet
     * done one for this jobSendId. The recovery and delivery variants below follow the same
     * pattern with their own flag and waiver type.
     */
    public boolean MustDoRoadsideWaiverReport(){

        if(!getRoadsideReportDone()) return false;
        return (WaiverManager.getInstance().doesWaiverExistsByWaiverType(PdaWaiverType.Roadside))
                && !(WaiverManager.getInstance().hasCustomerWaiverDoneByWaiverType(jobSendId,PdaWaiverType.Roadside));
    }

    public boolean MustDoRecoveryWaiverReport(){

        if(!getRecoveryConditionReportDone()) return false;
        return (WaiverManager.getInstance().doesWaiverExistsByWaiverType(PdaWaiverType.Recovery))
                && !(WaiverManager.getInstance().hasCustomerWaiverDoneByWaiverType(jobSendId,PdaWaiverType.Recovery));
    }

    public boolean MustDoDeliveryWaiverReport(){

        if(!getDeliveryConditionReportDone()) return false;
        return (WaiverManager.getInstance().doesWaiverExistsByWaiverType(PdaWaiverType.Delivery))
                && !(WaiverManager.getInstance().hasCustomerWaiverDoneByWaiverType(jobSendId,PdaWaiverType.Delivery));
    }

    public boolean getRoadsideWaiverReportDone(){return false;}

    /**
     * Turns the permission into an obligation only when ConfigManager reports that forced
     * condition reports are enabled for PdaApp.context. With the setting off, this always returns
     * false.
     */
    public boolean MustDoRoadsideOrRecoveryReport() {
        return CanDoRoadsideOrRecoveryReport()
                && ConfigManager.getInstance().isForceConditionReportsEnabled(PdaApp.context);
    }

    /**
     * A delivery report is allowed only after a recovery report is done, while the status is CLEAR
     * and before any delivery report exists. For example, with the recovery report done, status
     * CLEAR and no delivery report, this returns true. After setDeliveryConditionReportDone(true),
     * it returns false.
     */
    public boolean CanDoDeliveryReport() {

        if (    !getDeliveryConditionReportDone()
                && getRecoveryConditionReportDone()
                && getJobStatus() == JobStatus.CLEAR) {
            return true;
        }
        return false;
    }

    /**
     * Unlike MustDoRoadsideOrRecoveryReport, no configuration setting is consulted here, so the
     * delivery report is required whenever it is allowed.
     */
    public boolean MustDoDeliveryReport() {
        return CanDoDeliveryReport() && getJobStatus() == JobStatus.CLEAR;
    }

    public int GetRingOnApproachMinutes() {
        return ringOnApproachMinutes;
    }

    public boolean GetImagesRequired() {
        return imagesRequired;
    }

    /**
     * Video needs a non-null jobVcrfAccountId and a status of AT_SCENE or CLEAR. Either condition
     * alone is not enough.
     */
    public boolean CanCaptureVideo() {

        return     (   getJobVcrfAccountId() != null
                    && (getJobStatus() == JobStatus.AT_SCENE || getJobStatus() == JobStatus.CLEAR));
    }

    public boolean GetCanSendToOtherPda() {
        return canSendToOtherPda;
    }

    /**
     * The folder name joins the send id and job number with a hyphen, so send id 42 with job
     * number "J7" gives "42-J7". A null job number gives "42-null" through string concatenation.
     * The folder is only named here, not created.
     */
    public File getJobStorageFolder() {
        return new File(PdaApp.STORAGE_ROOT_FOLDER, String.valueOf(getJobSendId()) + "-" + getJobNumber());
    }

    /**
     * The match is case-sensitive and looks only at the name's ending, so ".JPG" files are
     * skipped. listFiles returns null when the folder does not exist or cannot be read.
     */
    public File[] getImageFiles() {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.endsWith(".jpg"));
            }
        };
        return getJobStorageFolder().listFiles(filter);
    }

    /**
     * This guards the null from listFiles, so a missing folder counts as 0 images.
     */
    public int getTotalImageFiles() {
        File[] list = getImageFiles();
        return list != null ? list.length : 0;
    }

    /**
     * Builds the JSON array text by string concatenation, with one object per part and a comma
     * after each. With no parts, the result is "[]".
     */
    public String getJobPartsMsgJSON() {

        String jsonMsg = "[";

        // Parts are looked up by the job number parsed as an integer rather than by jobSendId. A
        // job number that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException before the try block is entered.
        List<JobPartsEntity> jobParts = JobPartsManager.getInstance().getByJobId(Integer.valueOf(getJobNumber()));

        try {

            for (JobPartsEntity jobPart : jobParts) {

                JSONObject json = new JSONObject()
                        .put("PartNo", jobPart.getJobPartNumber())
                        .put("PartDesc", jobPart.getJobPartDesc())
                        .put("PartQty", String.valueOf(jobPart.getJobPartQty()))
                        .put("PartPrice", String.valueOf(jobPart.getJobPartPrice()))
                        .put("PartJobId", jobPart.getJobPartJobId());

                jsonMsg += json.toString() + ",";
            }

            jsonMsg += "]";

        } catch (JSONException e) {
            // If a put fails, the trace is printed and the text built so far is returned without
            // the closing bracket.
            e.printStackTrace();
        }

        return jsonMsg;

    }

}

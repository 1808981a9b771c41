/*
 * Turns the fields of a job send message into typed job details that the getters then expose.
 * setMembers reads the fields at fixed positions 0 to 33. Plain text fields are stored as they
 * are. Dates and booleans go through ParseUtils, and numbers, coordinates and booking times go
 * through the private helpers. The helpers absorb bad input with a default, a null or a log entry.
 * The direct Integer.parseInt calls for fields 0, 10 and 20 instead throw, which stops setMembers
 * at that point.
 */
package com.zalrorix.rms.remote.response;

import android.text.TextUtils;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.remote.BaseMessageData;
import com.zalrorix.rms.remote.ParseUtils;

import java.util.Date;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class SendJobResponse extends BaseMessageData {

    private int jobSendId;
    private String vehicleOwnerName;
    private Date jobBookEarliestDateTime;
    private Date jobBookLatestDateTime;
    private String vehicleLocation;
    private String vehicleDetails;
    private Date currentDateTime;
    private Date jobETA;
    private String jobOrderNumber;
    private String jobNotes;
    private String faultDetails;
    private String vehicleDestination;
    private int damageImageId;
    private int fuelTypeId;
    private int transmissionTypeId;
    private String passengerCount;

    private String accountName;
    private String jobNumber;
    private String ownerPhoneNumber;
    // Boxed so that both coordinates can stay null when field 17 does not hold a valid "lat,long"
    // pair.
    private Float jobGpsLat;
    private Float jobGpsLong;
    private String jobOwnerMemberNo;
    private boolean isFaultOutcomeAnsStandard;
    private boolean imagesRequired;
    private int ringOnApproachMinutes;
    private String jobContractCode;
    private boolean canSendToOtherPda;
    private String vcrfEmailAddress;
    private Float jobDestGpsLat;
    private Float jobDestGpsLong;
    private String jobSendVehicleBuddyNo;
    private String ownerAltPhoneNumber;
    private int jobRMSJobType;
    // Boxed so that it can stay null when field 31 is empty or not a number.
    private Integer jobVCRFAccountId;
    private String jobVehicleReg;

    // Stays false unless the message carries a field 33.
    private boolean hasTrailerDetails;

    public SendJobResponse(String messageData) {
        super(16, messageData);
    }


    // Positions are fixed, so adding or moving a field in the message means updating every index
    // after it. The fields before a failing parse keep their values, and the ones after it keep
    // their Java defaults.
    @Override
    protected void setMembers() {
        // Empty or non-numeric text throws NumberFormatException here, so no other field gets set.
        jobSendId = Integer.parseInt(messageDataFields[0]);
        vehicleOwnerName = messageDataFields[1];
        vehicleLocation = messageDataFields[2];
        vehicleDetails = messageDataFields[3];
        currentDateTime = ParseUtils.parseDateTime(messageDataFields[4]);
        jobETA = ParseUtils.parseDateTime(messageDataFields[5]);
        jobOrderNumber = messageDataFields[6];
        jobNotes = messageDataFields[7];
        faultDetails = messageDataFields[8];
        vehicleDestination = messageDataFields[9];
        damageImageId = Integer.parseInt(messageDataFields[10]);
        // Non-numeric fuel and transmission values become 99 instead of failing the whole message.
        setFuelTypeId(messageDataFields[11]);
        setTransmissionTypeId(messageDataFields[12]);
        passengerCount = messageDataFields[13];
        accountName = messageDataFields[14];
        jobNumber = messageDataFields[15];
        ownerPhoneNumber = messageDataFields[16];
        // For example, "51.5,-0.12" gives latitude 51.5 and longitude -0.12. A null result leaves
        // both fields null.
        Float[] jobGps = parseLatLong(messageDataFields[17]);
        if (jobGps != null) {
            jobGpsLat = jobGps[0];
            jobGpsLong = jobGps[1];
        }
        jobOwnerMemberNo = messageDataFields[18];
        isFaultOutcomeAnsStandard = ParseUtils.parseBoolean(messageDataFields[19]);
        // Unlike fields 11 and 12, a non-numeric value here throws and ends parsing.
        ringOnApproachMinutes = Integer.parseInt(messageDataFields[20]);
        imagesRequired = ParseUtils.parseBoolean(messageDataFields[21]);
        canSendToOtherPda = ParseUtils.parseBoolean(messageDataFields[22]);
        // Fields 23 and 24 are parsed as a pair, so the booking window is either complete or
        // absent.
        setBookingDateTime(messageDataFields[23], messageDataFields[24]);
        jobContractCode = messageDataFields[25];
        vcrfEmailAddress = messageDataFields[26];
        Float[] jobDestGps = parseLatLong(messageDataFields[27]);
        if (jobDestGps != null) {
            jobDestGpsLat = jobDestGps[0];
            jobDestGpsLong = jobDestGps[1];
        }
        jobSendVehicleBuddyNo = messageDataFields[28];
        ownerAltPhoneNumber = messageDataFields[29];
        setJobType(messageDataFields[30]);
        setJobVCRFAccountId(messageDataFields[31]);
        jobVehicleReg = messageDataFields[32];
        // Must run last because it is the only read that checks the field count first.
        setHasTrailerDetails();
    }

    // For example, "3" gives 3, while "" or "auto" gives 99.
    private void setTransmissionTypeId(String value) {
        try {
            transmissionTypeId = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            transmissionTypeId = 99;
        }
    }

    private void setFuelTypeId(String value) {
        try {
            fuelTypeId = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            fuelTypeId = 99;
        }
    }

    // Returns a two-element array of latitude and longitude, or null. Null is returned for empty
    // text, text without a comma, or a split that does not give exactly two parts: "1,2,3" gives
    // three parts and so returns null. Number errors are logged before the null is returned.
    private Float[] parseLatLong(String latLongString) {
        if (!TextUtils.isEmpty(latLongString) && latLongString.contains(",")) {
            String[] latLong = latLongString.split(",");
            if (latLong.length == 2) {
                try {
                    Float lat = Float.parseFloat(latLong[0]);
                    Float lon = Float.parseFloat(latLong[1]);
                    return new Float[]{lat, lon};
                } catch (NumberFormatException e) {
                    PdaApp.logToLogFile(Log.getStackTraceString(e));
                }
            }
        }
        return null;
    }

    // If either bound is empty, both dates stay null, so a caller never sees a one-sided window
    // from these fields.
    private void setBookingDateTime(String JobBookEarliestDateTime, String JobBookLatestDateTime) {
        if (TextUtils.isEmpty(JobBookEarliestDateTime) || TextUtils.isEmpty(JobBookLatestDateTime)) return;

        this.jobBookEarliestDateTime = ParseUtils.parseDateTime(JobBookEarliestDateTime);
        this.jobBookLatestDateTime = ParseUtils.parseDateTime(JobBookLatestDateTime);
    }

    // Empty text leaves the default 0 without logging. Non-numeric text also gives 0 but writes
    // the stack trace to the log file.
    private void setJobType(String value) {
        if (TextUtils.isEmpty(value)) return;

        try {
            jobRMSJobType = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            jobRMSJobType = 0;
            PdaApp.logToLogFile(Log.getStackTraceString(ex));
        }
    }

    // On empty or non-numeric text the id stays null, and only the non-numeric case is logged.
    private void setJobVCRFAccountId(String value) {
        if (TextUtils.isEmpty(value)) return;

        try {
            jobVCRFAccountId = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            PdaApp.logToLogFile(Log.getStackTraceString(ex));
        }
    }

    // A message with 33 or fewer fields leaves the flag false rather than indexing past the array.
    private void setHasTrailerDetails() {
        if (messageDataFields.length > 33)
            hasTrailerDetails = ParseUtils.parseBoolean(messageDataFields[33]);
    }

    public boolean isHasTrailerDetails() {
        return hasTrailerDetails;
    }

    public String getJobVehicleReg() {
        return jobVehicleReg;
    }

    public Integer getJobVCRFAccountId() {
        return jobVCRFAccountId;
    }

    public int getJobRMSJobType() {
        return jobRMSJobType;
    }

    public int getJobSendId() {
        return jobSendId;
    }

    public String getJobSendVehicleBuddyNo() {
        return jobSendVehicleBuddyNo;
    }

    public String getJobContractCode() {
        // A null contract code is returned as an empty string, so callers can use the result
        // without a null check.
        return jobContractCode == null ? "" : jobContractCode;
    }

    public String getVehicleOwnerName() {
        return vehicleOwnerName;
    }

    public Date getJobBookEarliestDateTime() {
        return jobBookEarliestDateTime;
    }

    public Date getJobBookLatestDateTime() {
        return jobBookLatestDateTime;
    }

    public String getVehicleLocation() {
        return vehicleLocation;
    }

    public String getVehicleDetails() {
        return vehicleDetails;
    }

    public Date getCurrentDateTime() {
        return currentDateTime;
    }

    public Date getJobsETA() {
        return jobETA;
    }

    public String getJobOrderNumber() {
        return jobOrderNumber;
    }

    public String getJobNotes() {
        return jobNotes;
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

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public int getTransmissionTypeId() {
        return transmissionTypeId;
    }

    public String getPassengerCount() {
        return passengerCount;
    }

    public String getAccountName() {
        return accountName;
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

    // Null when field 17 was empty or not a valid pair. The same holds for the longitude getter.
    public Float getJobGpsLat() {
        return jobGpsLat;
    }

    public Float getJobGpsLong() {
        return jobGpsLong;
    }

    public String getJobOwnerMemberNo() {
        return jobOwnerMemberNo;
    }

    public boolean getIsFaultOutcomeAnsStandard() {
        return isFaultOutcomeAnsStandard;
    }

    public boolean getIsImagesRequired() {
        return imagesRequired;
    }

    public boolean getCanSendToOtherPda() {
        return canSendToOtherPda;
    }

    public int getRingOnApproachMinutes() {
        return ringOnApproachMinutes;
    }

    public String getVcrfEmailAddress() {
        return vcrfEmailAddress;
    }

    // Null when field 27 was empty or not a valid pair. The same holds for the longitude getter.
    public Float getJobDestGpsLat() {
        return jobDestGpsLat;
    }

    public Float getJobDestGpsLong() {
        return jobDestGpsLong;
    }
}

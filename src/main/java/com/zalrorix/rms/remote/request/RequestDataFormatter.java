/*
 * Builds the payload strings the device sends to the server for each kind of request: login and
 * session, GPS tracking, job lifecycle steps, reports, vehicle inspections and inventory checks,
 * forms, text messages and acknowledgements. Most methods read values from entities, parameters,
 * device build info or the current clock, and join them in a fixed order with the ^~^ token, so
 * the receiver reads fields by position. Optional values become an empty field or a default rather
 * than being dropped, which keeps later fields in place. Lists nested inside one field use their
 * own separators, and file references appear as a path or name wrapped in $BEGINIMGFILENAME$ and
 * $ENDIMGFILENAME$. A few payloads are JSON objects, and some methods query manager singletons for
 * child rows while formatting.
 */
package com.zalrorix.rms.remote.request;

import android.location.Location;
import android.os.Build;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.GpsLocationEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.rms.entities.CustomerWaiverReportEntity;
import com.zalrorix.rms.entities.DeliveryReportEntity;
import com.zalrorix.rms.entities.JobRiskAssessmentEntity;
import com.zalrorix.rms.entities.RoadsideReportEntity;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.entityManagers.WaiverManager;
import com.zalrorix.rms.enums.JobRefusalCode;
import com.zalrorix.rms.remote.MessageAckType;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.utils.DisplayUtils;
import com.zalrorix.rms.utils.ImageUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants, with no instance state. Each result depends on the
 * arguments, the clock, Build fields and what the app and manager singletons return at call time.
 */
public class RequestDataFormatter {

    /**
     * One-character separator that closes each item in the inventory-check and inspection item
     * lists, so that a single ^~^ field can carry many items.
     */
    public static final String VALUE_MARKER_1 = Character.toString('\u00fc');
    /**
     * One-character separator between the values inside one list item. Together with marker 1, an
     * inventory item is written as id, marker 2, name, marker 2, expected, marker 2, actual,
     * marker 1.
     */
    public static final String VALUE_MARKER_2 = Character.toString('\u00fd');
    /**
     * Field separator for every delimited payload. The order of the appends in each method is the
     * wire format, so reordering or dropping a field shifts every later position the receiver
     * reads.
     */
    public static final String MESSAGE_DATA_TOKEN = "^~^";

    // Requests...

    public static String getValidateRequestMessageData(String imei, String appVersion) {
        // example: imei^~^appVersion^~^brand^~^model^~^release^~^sdkInt

        return imei + MESSAGE_DATA_TOKEN + appVersion + MESSAGE_DATA_TOKEN + Build.BRAND + MESSAGE_DATA_TOKEN + Build.MODEL + MESSAGE_DATA_TOKEN + Build.VERSION.RELEASE + MESSAGE_DATA_TOKEN + Build.VERSION.SDK_INT;
    }

    /**
     * Appends a trailing token after the IMEI, so the payload ends with an empty second field.
     */
    public static String getParamsRequestMessageData(String imei) {
        // example: imei^~^

        return imei + MESSAGE_DATA_TOKEN;
    }

    /**
     * Writes three fields: imei, driverId and vehicleId. When requiresExtraParamResponse is true,
     * two more follow (the formatted true flag and the app version), which gives five fields
     * instead of three.
     */
    public static String getLoginRequestMessageData(String imei, int driverId, int vehicleId, boolean requiresExtraParamResponse) {
        StringBuilder sb = new StringBuilder();
        sb.append(imei);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(driverId);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(vehicleId);

        // The flag is never written as false. Leaving out both extra fields is the only way false
        // is expressed.
        if(requiresExtraParamResponse){
            sb.append(MESSAGE_DATA_TOKEN);
            sb.append(ParseUtils.formatBoolean(true));
            sb.append(MESSAGE_DATA_TOKEN);
            sb.append(PdaApp.getApplicationVersion());
        }

        return sb.toString();
    }

    public static String getLogoutRequestMessageData(String pdaImei, int driverId, int vehicleId) {
        // example: imei^~^driverId^~^vehicleId

        return pdaImei + MESSAGE_DATA_TOKEN + driverId + MESSAGE_DATA_TOKEN + vehicleId;
    }

    /**
     * The timestamp comes from the device clock when this string is built, not from any stored
     * clock-in record.
     */
    public static String getClockInRequestMessageData(int driverId) {
        // example: dateTime^~^driverId

        return ParseUtils.formatDateTime(new Date()) + MESSAGE_DATA_TOKEN + driverId;
    }

    /**
     * Produces exactly the same layout as the clock-in payload: the current time, then the driver
     * id.
     */
    public static String getClockOutRequestMessageData(int driverId) {
        // example: dateTime^~^driverId

        return ParseUtils.formatDateTime(new Date()) + MESSAGE_DATA_TOKEN + driverId;
    }

    /**
     * Writes one record per location, with "|" between records and commas inside each one. Each
     * record holds lat, lon, mph, bearing and time. An empty array gives an empty string.
     */
    public static String getTrackingRequestMessageData(GpsLocationEntity[] gpsLocationEntity) {
        StringBuilder sb = new StringBuilder();
        for (GpsLocationEntity l : gpsLocationEntity) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            // A record's fields are written only when both latitude and longitude are real
            // numbers. A NaN in either coordinate skips that location's values.
            boolean hasLat = !Double.isNaN(l.getLattitude());
            boolean hasLon = !Double.isNaN(l.getLongitude());
            if (hasLat & hasLon) {
                sb.append(l.getLattitude() + "," + l.getLongitude());
                sb.append(",");
                // speed converted from m/s to mph
                Float mph = l.getSpeed() * 2.23693629f;
                // Worked example: 10 m/s times 2.23693629 is 22.369, and Math.round writes 22.
                sb.append(mph != null ? Math.round(mph) : "");
                sb.append(",");
                // Bearing is rounded to a whole number, so 181.6 is written as 182.
                sb.append(Math.round(l.getBearing()));
                // getTimestamp is treated as epoch milliseconds when it is wrapped in a Date.
                sb.append("," + ParseUtils.formatDateTime(new Date(l.getTimestamp())));
            }
        }

        return sb.toString();
    }

    /**
     * Serialises the red-lamp record as a JSON object with fixed key names, then adds a trailing
     * token. If put throws a JSONException, the error is logged and the object built so far is
     * still sent. Keys after the failing one would then be absent.
     */
    public static String getRedLampInfoRequestMessageData(ConfigManager.RedLampInfo redLampInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uuid", redLampInfo.getUuid());
            obj.put("vehicleId", redLampInfo.getVehicleId());
            obj.put("driverId", redLampInfo.getDriverId());
            obj.put("activateDateTime", redLampInfo.getActivateDateTime());
            obj.put("reason", redLampInfo.getReason());
            obj.put("deActivateDateTime", redLampInfo.getDeActivateDateTime());
            obj.put("reasonNote", redLampInfo.getReasonNote());
        } catch (JSONException jsone) {
            PdaApp.logToLogFile("Exception: getRedLampInfoRequestMessageData() - " + jsone.getMessage());
        }

        obj.toString();

        final StringBuilder sb = new StringBuilder();
        // example: json_string^~^

        sb.append(obj.toString());
        sb.append(MESSAGE_DATA_TOKEN);

        return sb.toString();
    }


    /**
     * Wraps the file name in begin and end markers so it stands apart from the other fields. The
     * payload has four fields: send id, wrapped name, date taken and driver id.
     */
    public static String getJobImageMessageData(int jobSendId, String imageFileName, Date dateTimeTaken, int driverId) {
        // example: jobSendId^~^$BEGINIMGFILENAME$fileName$ENDIMGFILENAME$^~^dateTaken^~^driverId

        String imageFileData = "$BEGINIMGFILENAME$" + imageFileName + "$ENDIMGFILENAME$";

        return Integer.toString(jobSendId) + MESSAGE_DATA_TOKEN + imageFileData + MESSAGE_DATA_TOKEN + ParseUtils.formatDateTime(dateTimeTaken) + MESSAGE_DATA_TOKEN + Integer.toString(driverId);
    }

    /**
     * Writes five fields in fixed order. Only the fault code is null-guarded, and it becomes an
     * empty field when null.
     */
    public static String getJobUpdateMessageData(JobEntity job) {
        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobSpeedo());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobOutcomeNotes());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobOutcome());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobFaultCode() != null ? job.getJobFaultCode() : "");

        return sb.toString();
    }

    /**
     * Writes eight fields plus a trailing token. The signature bytes go through
     * ParseUtils.formatByteArray whether or not isSignatureRefused is true. The waiver report
     * below handles this differently and omits the signature when it is refused.
     */
    public static String getJobRoadsideReportMessageData(RoadsideReportEntity roadsideReportEntity) {

        return roadsideReportEntity.getJobSendId() + MESSAGE_DATA_TOKEN +
                roadsideReportEntity.getAcceptanceValues() + MESSAGE_DATA_TOKEN +
                roadsideReportEntity.getCustomerName() + MESSAGE_DATA_TOKEN +
                ParseUtils.formatByteArray(roadsideReportEntity.getCustomerSignature()) + MESSAGE_DATA_TOKEN +
                ParseUtils.formatDateTime(roadsideReportEntity.getDatetime()) + MESSAGE_DATA_TOKEN +
                roadsideReportEntity.getCustomerEmailAddress() + MESSAGE_DATA_TOKEN +
                ParseUtils.formatBoolean(roadsideReportEntity.isSignatureRefused()) + MESSAGE_DATA_TOKEN +
                roadsideReportEntity.getComments() + MESSAGE_DATA_TOKEN;
    }

    /**
     * Writes six header fields, then one field holding every waiver item, then the signature only
     * when it was not refused, then a trailing token. A refused waiver therefore has one fewer
     * field than a signed one.
     */
    public static String getJobCustomerWaiverReportMessageData(CustomerWaiverReportEntity cwr, Integer pdaDriverId) {
        final StringBuilder sb = new StringBuilder();
        sb.append(cwr.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cwr.getWaiverId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cwr.getCustomerName());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(cwr.getDatetime()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatBoolean(cwr.isSignatureRefused()));
        sb.append(MESSAGE_DATA_TOKEN);
        // A null driver id becomes an empty field, so the items field stays in the seventh
        // position.
        sb.append((pdaDriverId != null) ? pdaDriverId : "");
        sb.append(MESSAGE_DATA_TOKEN);

        // Items are taken from the waiver's full definition list looked up by waiver id, not from
        // the ticked list. Unticked items are sent as well, each with its own flag.
        final StringBuilder sbItems = new StringBuilder();
        final List<Integer> itemsTicked = cwr.getCustomerWaiverItemList();
        for (PdaWaiverItemEntity e : WaiverManager.getInstance().getPdaWaiverItemByWaiverId(cwr.getWaiverId())) {
            sbItems.append(e.getPdaWaiverItemText());
            // Item text and its ticked flag are joined by ^|^, and each item ends with ^~*^. For
            // example, two items give textA^|^flagA^~*^textB^|^flagB^~*^.
            sbItems.append("^|^");
            // Ticked state is a membership test of the item id in the customer's list.
            // List.contains compares with equals, so boxed ids match by value.
            sbItems.append(ParseUtils.formatBoolean(itemsTicked.contains(e.getPdaWaiverItemId())));
            sbItems.append("^~*^");
        }
        sb.append(sbItems);
        // When the signature is refused, no signature field is written at all, not even an empty
        // one.
        if (!cwr.isSignatureRefused()) {
            sb.append(MESSAGE_DATA_TOKEN);
            sb.append(ParseUtils.formatByteArray(cwr.getCustomerSignature()));
        }
        sb.append(MESSAGE_DATA_TOKEN);

        return sb.toString();
    }

    public static String getJobRiskAssessmentMessageData(JobRiskAssessmentEntity jra) {
        // example: jobSendId^~^driverId^~^loc^~^traf^~^veh^~^pass

        return jra.getJobSendId() + MESSAGE_DATA_TOKEN + jra.getDriverId() + MESSAGE_DATA_TOKEN + jra.getLocationRiskLevel() + MESSAGE_DATA_TOKEN + jra.getTrafficRiskLevel() + MESSAGE_DATA_TOKEN + jra.getVehicleRiskLevel() + MESSAGE_DATA_TOKEN + jra.getPassengerRiskLevel();
    }

    public static String getErrorLogsMessageData(String errorLog) {
        final StringBuilder sb = new StringBuilder();
        final String imageFileData = "$BEGINIMGFILENAME$" + errorLog + "$ENDIMGFILENAME$";
        sb.append(imageFileData);
        sb.append(errorLog);
        sb.append(MESSAGE_DATA_TOKEN);
        return sb.toString();
    }

    /**
     * Appends a single token after the caller's JSON text. The text is neither checked nor escaped
     * here.
     */
    public static String getParamRequestMessageData(String json) {
        final StringBuilder sb = new StringBuilder();
        sb.append(json);
        sb.append(MESSAGE_DATA_TOKEN);
        return sb.toString();
    }

    /**
     * The upload time is formatted with DisplayUtils.formatDateAsyyyyMMddHHmmss rather than
     * ParseUtils.formatDateTime. The fifth field is always the literal "0".
     */
    public static String getJobFileUploadedInfoMessageData(AmazonS3UploadEntity entity, Integer driverid) {
        // example: jobSendId^~^File UploadedDateTime^~^driverId^~^fileName^~^0

        StringBuilder sb = new StringBuilder();

        sb.append(entity.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(DisplayUtils.formatDateAsyyyyMMddHHmmss(entity.getCreatedDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        // A null driver id becomes an empty field, so the file name stays fourth.
        sb.append(driverid != null ? driverid : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(entity.getFileName());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append("0");

        return sb.toString();
    }

    /**
     * Returns a bare JSON object with no trailing token, unlike the red-lamp and form-image
     * payloads. Its date uses formatDateAsDDMMYYHHMM. A JSONException is logged and the partly
     * filled object is returned.
     */
    public static String getJobFileUploadedInfoToVCRFServiceMsgData(AmazonS3UploadEntity entity) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("CreatedDateStr", DisplayUtils.formatDateAsDDMMYYHHMM(entity.getCreatedDateTime()));
            obj.put("VehicleReg", entity.getJobVehicleReg());
            obj.put("AdminSuiteVCRFAccountIdStr", entity.getJobVCRFAccountId());
            obj.put("FileName", entity.getFileName());
        } catch (JSONException jsone) {
            PdaApp.logToLogFile("Exception: getJobFileUploadedInfoToVCRFServiceMsgData() - " + jsone.getMessage());
        }

        return obj.toString();
    }

    /**
     * Writes six fields. An activity with no end time sends an empty end field, so the type id
     * stays fourth.
     */
    public static String getDriverActivityMessageData(DriverActivityEntity entity) {
        StringBuilder sb = new StringBuilder();

        sb.append(entity.getDrvActDriverId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(entity.getDrvActStartDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(entity.getDrvActEndDateTime() != null ? ParseUtils.formatDateTime(entity.getDrvActEndDateTime()) : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(entity.getDrvActTypeId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(entity.getDrvActComments());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(entity.getDrvActRegistration());

        return sb.toString();
    }

    /**
     * The sent time is the clock when this string is built, not any time stored on the message
     * entity.
     */
    public static String getTextMessageMessageData(TextMessageEntity entity) {
        // example: driverId^~^formatDateTime(Now)^~^mesageText^~^job id^~^job send id

        long dtMili = System.currentTimeMillis();
        return entity.getTextMsgDriverId() + MESSAGE_DATA_TOKEN + ParseUtils.formatDateTime(new Date(dtMili)) + MESSAGE_DATA_TOKEN + entity.getTextMsgText() + MESSAGE_DATA_TOKEN + entity.getTextMsgJobId() + MESSAGE_DATA_TOKEN + entity.getTextMsgJobSendId();
    }

    /**
     * Concatenating with "" turns the send id into decimal text, and that text is the whole
     * payload.
     */
    public static String getTextMessageReadMessageData(TextMessageEntity entity) {
        // example: textMessageSendId
        return "" + entity.getTextMsgSendId();
    }

    /**
     * Items are loaded from VehicleInventoryCheckItemManager by check id while the string is
     * built. Each item is id, name, expected and actual, with marker 2 between values and marker 1
     * after the item. A check with no items gives an empty items field.
     */
    public static String getVehicleInventoryCheckMessageData(VehicleInventoryCheckEntity check, int imageCount) {
        // example: driverId^~^vehicleId^~^datetime^~^comments^~^items^~^imageCount^~^signature

        StringBuilder sb = new StringBuilder();

        sb.append(check.getVehInvCheckDriverId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(check.getVehInvCheckVehicleId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(check.getVehInvCheckCompletedDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(check.getVehInvCheckComments());
        sb.append(MESSAGE_DATA_TOKEN);

        VehicleInventoryCheckItemManager manager = VehicleInventoryCheckItemManager.getInstance();
        List<VehicleInventoryCheckItemEntity> itemList = manager.getAllForInventoryCheckId(check.getVehInvCheckId());
        for (VehicleInventoryCheckItemEntity checkItem : itemList) {
            sb.append(checkItem.getVehInvCheckItemCheckId());
            sb.append(VALUE_MARKER_2);
            sb.append(checkItem.getVehInvCheckItemName());
            sb.append(VALUE_MARKER_2);
            sb.append(checkItem.getVehInvCheckItemQtyExpected());
            sb.append(VALUE_MARKER_2);
            // A null actual quantity becomes empty, so every item still carries four values.
            sb.append(checkItem.getVehInvCheckItemQtyActual() != null ? checkItem.getVehInvCheckItemQtyActual() : "");
            sb.append(VALUE_MARKER_1);
        }
        sb.append(MESSAGE_DATA_TOKEN);

        // The image count comes from the caller, not from the check entity or the item list.
        sb.append(imageCount);
        sb.append(MESSAGE_DATA_TOKEN);

        sb.append(ParseUtils.formatByteArray(check.getVehInvCheckSignatureImage()));

        return sb.toString();
    }

    /**
     * Returns an empty string when the image file does not exist, rather than a partial payload.
     * Otherwise it writes driver, vehicle, completed time, check id, the given filename and the
     * wrapped file path.
     */
    public static String getVehicleInventoryImages(VehicleInventoryCheckEntity inv, File imagefile, String filename) {
        final StringBuilder sb = new StringBuilder();
        if (imagefile.exists()) {
            sb.append(inv.getVehInvCheckDriverId());
            sb.append(MESSAGE_DATA_TOKEN);

            sb.append(inv.getVehInvCheckVehicleId());
            sb.append(MESSAGE_DATA_TOKEN);

            sb.append(ParseUtils.formatDateTime(inv.getVehInvCheckCompletedDateTime()));
            sb.append(MESSAGE_DATA_TOKEN);

            sb.append(inv.getVehInvCheckId());
            sb.append(MESSAGE_DATA_TOKEN);

            sb.append(filename);
            sb.append(MESSAGE_DATA_TOKEN);

            // The full path from imagefile goes between the markers, while the filename argument
            // is sent separately as the previous field.
            String filePath = "$BEGINIMGFILENAME$" + imagefile.getPath() + "$ENDIMGFILENAME$";
            sb.append(filePath);
        }
        return sb.toString();
    }

    /**
     * Writes the inspection header, then one field of items built from VehicleInspectionManager,
     * then signature, damage and template fields. The final field is a flag that compares the
     * inspection's template with the vehicle's current one.
     */
    public static String getVehicleInspectionMessageData(VehicleInspectionEntity insp) {
        // example: driverId^~^vehicleId^~^datetime^~^mileage^~^hasfailed bool^~^items^~^overall signature^~^no damage bool^~^damage sketch^~^created date time^~^template name^~^template id^~^is adhoc bool (template id changed from default id)

        StringBuilder sb = new StringBuilder();

        sb.append(insp.getVehInsDriverId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(insp.getVehInsVehicleId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(insp.getVehInsCompletedDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        // A null mileage becomes an empty field, so the failed flag stays fifth.
        sb.append(insp.getVehInsMileage() != null ? insp.getVehInsMileage() : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatBoolean(insp.getVehInsHasFailed()));
        sb.append(MESSAGE_DATA_TOKEN);

        VehicleInspectionManager manager = VehicleInspectionManager.getInstance();
        List<VehicleInspectionItemEntity> itemList = manager.getAllItemsForInspectionId(insp.getVehInsId());
        for (VehicleInspectionItemEntity inspItem : itemList) {
            // Each item is index, text, status, comments and photo flag, with marker 2 between
            // values and marker 1 after the item.
            sb.append(inspItem.getVehInsItemInsIndex());
            sb.append(VALUE_MARKER_2);
            sb.append(inspItem.getVehInsItemText());
            sb.append(VALUE_MARKER_2);
            sb.append(inspItem.getVehInsItemStatus());
            sb.append(VALUE_MARKER_2);
            sb.append(inspItem.getVehInsItemComments());
            sb.append(VALUE_MARKER_2);
            sb.append(ParseUtils.formatBoolean(inspItem.getVehInsItemHasPhoto()));
            sb.append(VALUE_MARKER_1);
        }
        sb.append(MESSAGE_DATA_TOKEN);

        sb.append(ParseUtils.formatByteArray(insp.getVehInsSignatureImage()));
        sb.append(MESSAGE_DATA_TOKEN);

        // The no-damage value is appended through StringBuilder's own boolean conversion, while
        // the other flags in this payload go through ParseUtils.formatBoolean.
        sb.append(insp.getVehInsNoDamage());
        sb.append(MESSAGE_DATA_TOKEN);
        // The damage sketch is written only when damage was recorded. The field itself is always
        // present and stays empty when there is no damage, so later positions do not shift.
        if (!insp.getVehInsNoDamage()) {
            sb.append(ParseUtils.formatByteArray(insp.getVehInsDamageImage()));
        }
        sb.append(MESSAGE_DATA_TOKEN);

        sb.append(ParseUtils.formatDateTime(insp.getVehInsCreatedDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(insp.getVehInsTemplateName());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(insp.getVehInsTemplateId());
        sb.append(MESSAGE_DATA_TOKEN);
        // The flag is true when the inspection's template id differs from the vehicle's current
        // template id, compared as short values. For example, template 7 on a vehicle whose
        // template is 7 gives false.
        sb.append(ParseUtils.formatBoolean(insp.getVehInsTemplateId() != VehicleManager.getInstance().getTemplateIdByVehicleId(insp.getVehInsVehicleId()).shortValue()));

        return sb.toString();
    }

    /**
     * Returns an empty string when the item has no photo, or when the image named for this index
     * is missing from STORAGE_INSPECTION_IMAGES_FOLDER. The index chooses the image name and is
     * also sent as the fifth field.
     */
    public static String getVehicleInspectionItemImage(VehicleInspectionEntity insp, VehicleInspectionItemEntity inspItem, int index) {
        // example: driverId^~^vehicleId^~^datetime^~^itemIndex^~^imageIndex^~^imageFile

        StringBuilder sb = new StringBuilder();

        if (!inspItem.getVehInsItemHasPhoto()) {
            return sb.toString();
        }

        String localFileName = inspItem.getDamageImageName(index);
        File imgFile = new File(PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER, localFileName);
        if (!imgFile.exists()) {
            return sb.toString();
        }

        sb.append(insp.getVehInsDriverId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(insp.getVehInsVehicleId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(insp.getVehInsCompletedDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(inspItem.getVehInsItemInsIndex());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(index);
        sb.append(MESSAGE_DATA_TOKEN);

        String filePath = "$BEGINIMGFILENAME$" + imgFile.getPath() + "$ENDIMGFILENAME$";
        sb.append(filePath);

        return sb.toString();
    }

    /**
     * A null driver id or null notes become empty fields, so the payload always has three fields.
     */
    public static String getJobRedeployMessageData(JobEntity job, Integer driverId, String notes) {
        // example: jobSendId^~^driverId^~^notes

        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(driverId != null ? driverId : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(notes != null ? notes : "");

        return sb.toString();
    }

    /**
     * ETA, driver, notes and location each become an empty field when null. A present location is
     * written through ParseUtils.formatLocation, giving five fields in all.
     */
    public static String getJobAcceptanceMessageData(JobEntity job, Integer eta, Integer driverId, String notes, Location acceptanceLocation) {

        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(eta != null ? eta : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(driverId != null ? driverId : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(notes != null ? notes : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(acceptanceLocation != null ? ParseUtils.formatLocation(acceptanceLocation) : "");

        return sb.toString();
    }

    /**
     * The field order differs from the parameter order: the new driver comes second and the
     * current device driver comes last.
     */
    public static String getAdditionalDriverAddedToJobMessageData(Integer currentPDADriverId, JobEntity job, Integer newAddedDriverId, String notes) {
        //example: jobSendId^~^newDriverId^~^notes^~^currentPDADriverId

        StringBuilder sb = new StringBuilder();
        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(newAddedDriverId != null ? newAddedDriverId : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(notes != null ? notes : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(currentPDADriverId != null ? currentPDADriverId : "");
        return sb.toString();
    }

    /**
     * Null driver and vehicle ids become empty fields, and a trailing token follows the vehicle
     * field.
     */
    public static String getJobTakeBackMessageData(JobEntity job, Integer driverId, Integer vehicleId) {
        StringBuilder sb = new StringBuilder();
        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(driverId != null ? driverId : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(vehicleId != null ? vehicleId : "");
        sb.append(MESSAGE_DATA_TOKEN);

        // example: jobSendId^~^pdaDriverId^~^pdaVehicleId^~^
        return sb.toString();
    }

    /**
     * Writes eleven fields plus a trailing token. Only the comments are null-guarded. The damage
     * image passes through ImageUtils.getResizedBitmapByteArray with 240 and 133 before byte
     * encoding.
     */
    public static String getJobDeliveryReportMessageData(DeliveryReportEntity deliveryReportEntity) {
        return deliveryReportEntity.getJobSendId() + MESSAGE_DATA_TOKEN +
                (deliveryReportEntity.getComments() != null ? deliveryReportEntity.getComments() : "") + MESSAGE_DATA_TOKEN +
                deliveryReportEntity.getCustomerName() + MESSAGE_DATA_TOKEN +
                ParseUtils.formatByteArray(deliveryReportEntity.getCustomerSignature()) + MESSAGE_DATA_TOKEN +
                ParseUtils.formatByteArray(ImageUtils.getResizedBitmapByteArray(deliveryReportEntity.getDamageImage(), 240, 133)) + MESSAGE_DATA_TOKEN +
                ParseUtils.formatDateTime(deliveryReportEntity.getDateTime()) + MESSAGE_DATA_TOKEN +
                deliveryReportEntity.getItemsPresentValues() + MESSAGE_DATA_TOKEN +
                ParseUtils.formatBoolean(deliveryReportEntity.isSameConditionAcceptance()) + MESSAGE_DATA_TOKEN +
                ParseUtils.formatBoolean(deliveryReportEntity.isCustomerSignatureRefused()) + MESSAGE_DATA_TOKEN +
                ParseUtils.formatBoolean(deliveryReportEntity.isDamageDrawn()) + MESSAGE_DATA_TOKEN +
                deliveryReportEntity.getCustomerEmail() + MESSAGE_DATA_TOKEN;
    }

    /**
     * Writes seventeen fields, each followed by a token. The damage image is handled the same way
     * as in the delivery report, through getResizedBitmapByteArray with 240 and 133.
     */
    public static String getJobRecoveryReportMessageData(RecoveryReportEntity rra) {
        final StringBuilder sb = new StringBuilder();
        sb.append(rra.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);

        sb.append(rra.getComments());
        sb.append(MESSAGE_DATA_TOKEN);

        sb.append(rra.getCustomerName());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatByteArray(rra.getCustomerSignatureImage()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatByteArray(ImageUtils.getResizedBitmapByteArray(rra.getDamageImage(), 240, 133)));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(rra.getDateTime()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(rra.getCustomerEmail());
        sb.append(MESSAGE_DATA_TOKEN);
        // Checklist values are long numbers written as decimal text, one number per checklist.
        sb.append(Long.toString(rra.getItemsPresentValues()));
        sb.append(MESSAGE_DATA_TOKEN);
        // A missing lift type becomes an empty field; otherwise its id is written.
        sb.append(rra.getLiftType() != null ? rra.getLiftType().getliftTypeId() : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(Long.toString(rra.getLiftCheckValues()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatBoolean(rra.isNoInspectionOnArrival()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatBoolean(rra.isSignatureRefused()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(rra.getTimeOfDay().getTimeOfDayId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatBoolean(rra.isUnattendedDelivery()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(Long.toString(rra.getVehicleCleanlinessValues()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(Long.toString(rra.getWeatherValues()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatBoolean(rra.isDamageDrawn()));
        sb.append(MESSAGE_DATA_TOKEN);

        return sb.toString();
    }

    /**
     * Sends the refusal code's numeric id, not the enum name.
     */
    public static String getJobRejectionMessageData(JobEntity job, JobRefusalCode refusalCode) {
        // example: jobSendId^~^refusalCode

        return job.getJobSendId() + MESSAGE_DATA_TOKEN + refusalCode.getjobRefusalCodeId();
    }

    /**
     * The payload is the send id followed by a trailing token, which leaves an empty second field.
     */
    public static String getJobCancellationAcceptanceMessageData(JobEntity job) {
        // example: jobSendId^~^

        return job.getJobSendId() + MESSAGE_DATA_TOKEN;
    }

    /**
     * A null location becomes an empty third field; otherwise it is formatted by
     * ParseUtils.formatLocation.
     */
    public static String getJobOnRouteMessageData(JobEntity job, Date dateTime, Location location) {
        // example: jobSendId^~^dateTime^~^latAndLong

        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(dateTime));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(location != null ? ParseUtils.formatLocation(location) : "");

        return sb.toString();
    }

    /**
     * Uses the same three-field layout as the on-route payload.
     */
    public static String getJobAtSceneMessageData(JobEntity job, Date dateTime, Location loc) {
        // example: jobSendId^~^dateTime^~^latAndLong

        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(dateTime));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(loc != null ? ParseUtils.formatLocation(loc) : "");

        return sb.toString();
    }

    /**
     * Uses the same three-field layout as the on-route and at-scene payloads.
     */
    public static String getJobClearMessageData(JobEntity job, Date dateTime, Location loc) {
        // example: jobSendId^~^dateTime^~^latAndLong

        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(dateTime));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(loc != null ? ParseUtils.formatLocation(loc) : "");

        return sb.toString();
    }

    /**
     * Writes nine fields plus a trailing token. Speedo, notes, outcome, fault code and parts JSON
     * are appended without null guards, unlike getJobUpdateMessageData, which blanks a null fault
     * code.
     */
    public static String getJobCompleteMessageData(JobEntity job, Date dateTime, Location loc) {
        // example: jobSendId^~^dateTime^~^speedo^~^outcomeNotes^~^outcome^~^faultCode^~^imageCount^~^latAndLong^~^partMsgJson^~^

        StringBuilder sb = new StringBuilder();

        sb.append(job.getJobSendId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(dateTime));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobSpeedo());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobOutcomeNotes());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobOutcome());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobFaultCode());
        sb.append(MESSAGE_DATA_TOKEN);
        // The image count is the length of the image file array, or "0" when there is no array.
        if (job.getImageFiles() != null) {
            sb.append(job.getImageFiles().length);
        } else {
            sb.append("0");
        }
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(loc != null ? ParseUtils.formatLocation(loc) : "");
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(job.getJobPartsMsgJSON());
        sb.append(MESSAGE_DATA_TOKEN);

        return sb.toString();
    }

    /**
     * Writes the current time, then the vehicle and fuel fields. The image field is added only
     * when fileName is not the empty string, so the payload has seven or eight fields.
     */
    public static String getFuelEntryMessageData(int vehicleId, int driverId, String mileage, String litres, String cost, String location, String fileName) {
        // example: formatDateTime^~^VehicleId^~^driverId^~^odo^~^litres^~^amount^~^location^~^image

        StringBuilder sb = new StringBuilder();

        sb.append(ParseUtils.formatDateTime(new Date()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(vehicleId);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(driverId);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(mileage);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(litres);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cost);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(location);
        // Calling equals on the literal avoids dereferencing fileName. Only the exact empty string
        // leaves out the image field.
        if (!"".equals(fileName)) {
            sb.append(MESSAGE_DATA_TOKEN);
            String fileData = "$BEGINIMGFILENAME$" + fileName + "$ENDIMGFILENAME$";
            sb.append(fileData);
        }

        return sb.toString();
    }

    /**
     * The payload is only the formatted current time.
     */
    public static String getHeartbeatRequestMessageData() {
        // example: formatDateTime

        return "" + ParseUtils.formatDateTime(new Date());
    }

    /**
     * Sends the message's unique id and the ack type's numeric id.
     */
    public static String getAckMessageData(String messageUniqueId, MessageAckType ackType) {
        // example: uniqueId^~^ackTypeVal

        return messageUniqueId + MESSAGE_DATA_TOKEN + ackType.getMessageAckTypeId();
    }

    /**
     * Writes nine fields. A null job id or null jobSendId is sent as -1 rather than empty.
     * Template id and version come from the attached form template, while vehicle and driver come
     * from the completed record.
     */
    public static String getCompletedFormMessageData(FormTemplateCompletedEntity cf, String jobEmail, Integer jobSendId) {

        final StringBuilder sb = new StringBuilder();
        sb.append(cf.getFormTemplateCompletedVehicleId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cf.getFormTemplate().getTemplateId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cf.getFormTemplate().getFormTemplateVersionNo());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(ParseUtils.formatDateTime(cf.getFormTemplateCompletedSentDate()));
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cf.getFormTemplateCompletedJobId() != null ? cf.getFormTemplateCompletedJobId() : -1);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(jobSendId != null ? jobSendId : -1);
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cf.getFormTemplateCompletedDriverId());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(cf.getCompletedTemplateJSON());
        sb.append(MESSAGE_DATA_TOKEN);
        sb.append(jobEmail);
        return sb.toString();
    }

    /**
     * Builds a JSON object for one form image and adds a trailing token. A JSONException is logged
     * and the partial object is still sent.
     */
    public static String getCompletedFormImageMsgData(FormTemplateCompletedEntity cf, File imagefile, String filename) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cfDriverId", cf.getFormTemplateCompletedDriverId());
            obj.put("cfId", cf.getFormTemplateCompletedId().toString());
            obj.put("cf_TId", cf.getFormTemplateCompletedFormId());
            obj.put("cf_TVNo", cf.getFormTemplateCompletedVersionNo());
            // cf_TFId is the text before the first underscore. For example, "12_sig.png" gives
            // "12", and "_x.png" gives "". With no underscore, the key is left out.
            if (filename.contains("_")) {
                String[] parts = filename.split("_");
                String fieldId = parts[0]; // id
                obj.put("cf_TFId", fieldId);
            }
            // This date uses formatDateAsDDMMYYHHMMss, a different formatter from the one used for
            // the delimited form payload.
            obj.put("cfCompletedDt_str", DisplayUtils.formatDateAsDDMMYYHHMMss(cf.getFormTemplateCompletedSentDate()));
            obj.put("cfImgFileName", filename);

            // The image is referenced by its full path wrapped in the file markers, placed inside
            // the JSON value.
            String filePath = "$BEGINIMGFILENAME$" + imagefile.getPath() + "$ENDIMGFILENAME$";
            obj.put("cfImgData", filePath);
        } catch (JSONException jsone) {
            PdaApp.logToLogFile("Exception: getCompletedFormImageMsgData() - " + jsone.getMessage());
        }

        obj.toString();

        final StringBuilder sb = new StringBuilder();
        sb.append(obj.toString());
        sb.append(MESSAGE_DATA_TOKEN);
        return sb.toString();
    }

    /**
     * Writes five fields: driver, start, end, day count and notes. setTime is called with 0,0,0,0
     * on the start date and with 23,59,59,0 on the end date before formatting.
     */
    public static String getHolidayRequestMessageData(int driverId, Date startDate, Date endDate, double totalDays, String holidayNotes){

        String message = "";

        message += "" + driverId + MESSAGE_DATA_TOKEN;
        message += ParseUtils.formatDateTime(DisplayUtils.setTime(startDate, 0, 0, 0, 0)) + MESSAGE_DATA_TOKEN;
        message += ParseUtils.formatDateTime(DisplayUtils.setTime(endDate, 23, 59, 59, 0)) + MESSAGE_DATA_TOKEN;
        // Java's double-to-text conversion writes 1.5 as "1.5" and a whole 3 days as "3.0", never
        // "3".
        String stringDays = "" + totalDays;
        message += stringDays + MESSAGE_DATA_TOKEN;
        message += holidayNotes;

        return message;
    }
}

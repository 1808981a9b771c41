/*
 * Holds one filled-in instance of a form template as an ORMLite row, keyed by a random UUID and
 * tied to its template by form id plus version number. Field answers are not held in the object:
 * getFields and getFormTemplate query the manager singletons on every call, and delete passes the
 * object itself to the completed-form manager. getCompletedTemplateJSON builds one JSON object
 * from the header values and every field answer. Signature and damage-diagram images are encoded
 * with ParseUtils.formatByteArray. getImageStorageFolder builds a folder path under the app's form
 * image folder, named by the UUID.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.rms.entityManagers.FormTemplateManager;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.utils.DisplayUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "formTemplateCompletedEntity")
public class FormTemplateCompletedEntity {

    /**
     * Each constant is the column name of the field that uses it in its annotation, so changing a
     * string renames the stored column.
     */
    public static final String FIELD_FormTemplateCompletedFormId = "FormTemplateCompletedFormId";
    public static final String FIELD_FormTemplateCompletedId = "FormTemplateCompletedId";
    public static final String FIELD_FormTemplateCompletedJobId = "FormTemplateCompletedJobId";
    public static final String FIELD_FormTemplateCompletedStartDateTime = "FormTemplateCompletedStartDateTime";
    public static final String FIELD_FormTemplateCompletedJson = "FormTemplateCompletedJson";
    public static final String FIELD_FormTemplateCompletedSentDate = "FormTemplateCompletedSentDate";
    public static final String FIELD_FormTemplateCompletedVersionNo = "FormTemplateCompletedVersionNo";
    public static final String FIELD_FormTemplateCompletedVehicleId = "FormTemplateCompletedVehicleId";
    public static final String FIELD_FormTemplateCompletedDriverId = "FormTemplateCompletedDriverId";
    public static final String FIELD_FormTemplateCompletedShowEmailOption = "FormTemplateCompletedShowEmailOption";


    /**
     * The UUID is the primary key; the database does not generate it, because the full constructor
     * assigns a random one.
     */
    @DatabaseField(columnName = FIELD_FormTemplateCompletedId, id = true)
    private UUID FormTemplateCompletedId;

    /**
     * A primitive int, so in Java it can never hold null even though the column allows it.
     */
    @DatabaseField(columnName = FIELD_FormTemplateCompletedFormId, canBeNull = true)
    private int FormTemplateCompletedFormId;

    @DatabaseField(columnName = FIELD_FormTemplateCompletedStartDateTime, canBeNull = true)
    private Date FormTemplateCompletedStartDateTime;


    @DatabaseField(columnName = FIELD_FormTemplateCompletedVersionNo, canBeNull = true)
     private Integer FormTemplateCompletedVersionNo;

    @DatabaseField(columnName = FIELD_FormTemplateCompletedJobId, canBeNull = true)
    private Integer FormTemplateCompletedJobId;

    @DatabaseField(columnName = FIELD_FormTemplateCompletedVehicleId, canBeNull = true)
    private Integer FormTemplateCompletedVehicleId;

    @DatabaseField(columnName = FIELD_FormTemplateCompletedDriverId, canBeNull = true)
    private Integer FormTemplateCompletedDriverId;

    @DatabaseField(columnName = FIELD_FormTemplateCompletedSentDate, canBeNull = true)
    private Date FormTemplateCompletedSentDate;

    @DatabaseField(columnName = FIELD_FormTemplateCompletedJson, canBeNull = true)
    private String FormTemplateCompletedJson;

    /**
     * The column rejects null; the full constructor always fills this Boolean from a primitive,
     * while the no-arg constructor leaves it null until ORMLite loads a row.
     */
    @DatabaseField(columnName = FIELD_FormTemplateCompletedShowEmailOption, canBeNull = false)
    private Boolean FormTemplateCompletedShowEmailOption;

    /**
     * Required by ORMLite
     */
    public FormTemplateCompletedEntity() {}

    /**
     * Gives each new form a fresh random UUID and leaves the sent date and JSON column null; those
     * are set only through their setters.
     */
    public FormTemplateCompletedEntity(int formTemplateCompletedFormId,
                                       Date formTemplateCompletedStartDateTime,
                                       Integer vNo,
                                       Integer formTemplateCompletedJobId,
                                       Integer formTemplateCompletedVehicleId,
                                       Integer formTemplateCompletedDriverId, boolean showEmailOption) {

        this.FormTemplateCompletedId = UUID.randomUUID();
        this.FormTemplateCompletedFormId = formTemplateCompletedFormId;
        this.FormTemplateCompletedStartDateTime = formTemplateCompletedStartDateTime;
        this.FormTemplateCompletedVersionNo = vNo;
        this.FormTemplateCompletedJobId = formTemplateCompletedJobId;
        this.FormTemplateCompletedVehicleId = formTemplateCompletedVehicleId;
        this.FormTemplateCompletedDriverId = formTemplateCompletedDriverId;
        this.FormTemplateCompletedShowEmailOption = showEmailOption;
    }

    public Boolean getFormTemplateCompletedShowEmailOption() {
        return FormTemplateCompletedShowEmailOption;
    }

    public void setFormTemplateCompletedShowEmailOption(Boolean formTemplateCompletedShowEmailOption) {
        FormTemplateCompletedShowEmailOption = formTemplateCompletedShowEmailOption;
    }

    public UUID getFormTemplateCompletedId() {
        return FormTemplateCompletedId;
    }

    public void setFormTemplateCompletedId(UUID id) {
        this.FormTemplateCompletedId = id;
    }

    public int getFormTemplateCompletedFormId() {
        return FormTemplateCompletedFormId;
    }

    public void setFormTemplateCompletedFormId(int id) { this.FormTemplateCompletedFormId = id; }

    public Date getFormTemplateCompletedStartDateTime() {
        return FormTemplateCompletedStartDateTime;
    }

    public void setFormTemplateCompletedStartDateTime(Date dt) { this.FormTemplateCompletedStartDateTime = dt; }

    public Integer getFormTemplateCompletedVersionNo() {
        return FormTemplateCompletedVersionNo;
    }

    public void setFormTemplateCompletedVersionNo(Integer val) {
        this.FormTemplateCompletedVersionNo = val;
    }

    public Integer getFormTemplateCompletedDriverId() {
        return FormTemplateCompletedDriverId;
    }

    public void setFormTemplateCompletedDriverId(Integer val) {
        this.FormTemplateCompletedDriverId = val;
    }

    public Integer getFormTemplateCompletedVehicleId() {
        return FormTemplateCompletedVehicleId;
    }

    public void setFormTemplateCompletedVehicleId(Integer val) {
        this.FormTemplateCompletedVehicleId = val;
    }

    public Date getFormTemplateCompletedSentDate() { return FormTemplateCompletedSentDate; }

    public void setFormTemplateCompletedSentDate(Date dt) { this.FormTemplateCompletedSentDate = dt; }

    public Integer getFormTemplateCompletedJobId() {
        return FormTemplateCompletedJobId;
    }

    public void setFormTemplateCompletedJobId(Integer formTemplateCompletedJobId) {
        this.FormTemplateCompletedJobId = formTemplateCompletedJobId;
    }

    /**
     * The fields are not cached: each call runs a new lookup by this form's UUID, so answers saved
     * through the manager show up on the next call.
     */
    public List<FormTemplateFieldsCompletedEntity> getFields() {
        return FormTemplateFieldsCompletedManager.getInstance().getFormTemplatesFieldsCompletedByCompletedId(getFormTemplateCompletedId());
    }

    /**
     * The template is matched on both form id and the version stored at creation, so the form is
     * tied to that exact template version.
     */
    public FormTemplateEntity getFormTemplate() {
        return FormTemplateManager.getInstance().getFormTemplateByIdAndVersion(this.FormTemplateCompletedFormId, this.FormTemplateCompletedVersionNo);
    }

    public void delete() {
        FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(this);
    }

    /**
     * Returns only the path, for example <image folder>/<uuid>; nothing here creates the
     * directory.
     */
    public File getImageStorageFolder() {
        return new File(PdaApp.STORAGE_FORM_IMAGES_FOLDER, getFormTemplateCompletedId().toString());
    }

    /**
     * If a JSONException is thrown during the first chain of puts, null is returned; if it is
     * thrown later, the partly built object is returned.
     */
    public JSONObject getCompletedTemplateJSON() {

        JSONObject jsonObj = null;
        try {
            // Every id is sent as a string through String.valueOf, so a null Integer such as a
            // missing job id becomes the text "null", not JSON null. The completed time comes from
            // the sent date, not the start date.
            jsonObj = new JSONObject()
                    .put("FormTemplateId", String.valueOf(getFormTemplateCompletedFormId()))
                    .put("FormTemplateVersionNo", String.valueOf(getFormTemplateCompletedVersionNo()))
                    .put("FormTemplateCompletedDateTime", DisplayUtils.formatDateAsDDMMYYHHMMss(getFormTemplateCompletedSentDate()))
                    .put("FormTemplateCompletedJobId", String.valueOf(getFormTemplateCompletedJobId()))
                    .put("FormTemplateCompletedVehicleId", String.valueOf(getFormTemplateCompletedVehicleId()))
                    .put("FormTemplateCompletedDriverId", String.valueOf(getFormTemplateCompletedDriverId()));

            // Fields appear in the array in the order getFields returns them.
            JSONArray arrayOfFields = new JSONArray();
            for (FormTemplateFieldsCompletedEntity completedField : getFields()) {
                JSONObject _jObj = new JSONObject();
                _jObj.put("FormTemplateFieldId", String.valueOf(completedField.getFormTemplateFieldId()));

                // Field types not listed in this switch still get an entry, but with only
                // FormTemplateFieldId and no value key.
                switch (completedField.getFormTemplateFieldFieldType()) {
                    // These types all send their stored string, so photo answers go out as the
                    // same string column as text answers; an unanswered field is sent as an empty
                    // string.
                    case Single_Line_Text:
                    case Multi_Line_Text:
                    case Numeric_Text:
                    case Date_Time:
                    case Date:
                    case Time:
                    case Checkbox:
                    case Dropdown_List:
                    case Photo:
                    case Checkbox_List:
                        if (completedField.getFormTemplateFieldCompletedValue() != null) {
                            _jObj.put("FormTemplateFieldValueOrImage", completedField.getFormTemplateFieldCompletedValue());
                        } else {
                            _jObj.put("FormTemplateFieldValueOrImage", "");
                        }
                        break;
                    case Signature_Capture:
                    case Damage_Diagram:
                        // Signature and damage-diagram answers live in the byte-array column
                        // instead of the text value, so they are encoded here; no image gives an
                        // empty string.
                        byte[] _signImage = completedField.getFormTemplateFieldCompletedSignatureImage();
                        if(_signImage != null) {
                            _jObj.put("FormTemplateFieldValueOrImage", ParseUtils.formatByteArray(_signImage));
                        }
                        else{
                            _jObj.put("FormTemplateFieldValueOrImage", "");
                        }
                        break;
                }

                // Every field gets exactly one entry.
                arrayOfFields.put(_jObj);
            }
            jsonObj.put("Fields", arrayOfFields);
        }
        catch (JSONException e) {
            // The error is only printed; the caller still receives whatever was built.
            e.printStackTrace();
        }

        return jsonObj;
    }

}

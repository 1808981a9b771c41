/*
 * Holds the answer to one template field within one completed form as an ORMLite row. It is linked
 * to its parent form by the parent's UUID and to the template field definition by an int id, which
 * getTemplateField uses to load that definition. An answer is kept either as a text value or as
 * image bytes, with a no-damage flag and a damage image id beside them. The field type is stored
 * by enum name, so the export code can pick the right column to send.
 */
package com.zalrorix.rms.dbentities;

import android.text.TextUtils;

import com.zalrorix.rms.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.rms.enums.FieldTypes;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "formTemplateFieldsCompletedEntity")
public class FormTemplateFieldsCompletedEntity {

    /**
     * These three strings are the stored column names; their text differs in style from the other
     * constants, but changing any of them renames a column that existing rows use.
     */
    public static final String FIELD_FormTemplateFieldCompletedSignatureImage = "FIELD_FormTemplateFieldCompletedSignatureImage";
    public static final String FIELD_FormTemplateFieldCompletedNoDamage = "FIELD_FormTemplateFieldCompletedNoDamage";
    public static final String FIELD_formTemplateFieldCompletedDamageImageId = "formTemplateFieldCompletedDamageImageId";

    public static final String FIELD_FormTemplateCompletedId = "FormTemplateCompletedId";
    public static final String FIELD_FormTemplateFieldId = "FormTemplateFieldId";
    public static final String FIELD_FormTemplateFieldCompletedId = "FormTemplateFieldCompletedId";
    public static final String FIELD_FormTemplateFieldFieldType = "FormTemplateFieldFieldType";
    public static final String FIELD_FormTemplateFieldCompletedValue = "FormTemplateFieldCompletedValue";


    /**
     * Primary key, set to a random UUID by the full constructor.
     */
    @DatabaseField(columnName = FIELD_FormTemplateFieldCompletedId, id = true)
    private UUID FormTemplateFieldCompletedId;

    /**
     * Holds the UUID of the parent completed form.
     */
    @DatabaseField(columnName = FIELD_FormTemplateCompletedId, canBeNull = true)
    private UUID FormTemplateCompletedId;

    /**
     * An int, so it is 0 rather than null when a row leaves it empty.
     */
    @DatabaseField(columnName = FIELD_FormTemplateFieldId, canBeNull = true)
    private int FormTemplateFieldId;

    /**
     * ENUM_STRING stores the constant's name rather than its ordinal, so reordering FieldTypes
     * leaves rows readable, but renaming a constant changes the text rows must contain.
     */
    @DatabaseField(columnName = FIELD_FormTemplateFieldFieldType, canBeNull = true, dataType = DataType.ENUM_STRING)
    private FieldTypes FormTemplateFieldFieldType;

    @DatabaseField(columnName = FIELD_FormTemplateFieldCompletedValue, canBeNull = true)
    private String FormTemplateFieldCompletedValue;

    /**
     * BYTE_ARRAY keeps the raw image bytes inside the row itself; signature and damage-diagram
     * answers are read from here.
     */
    @DatabaseField(columnName = FIELD_FormTemplateFieldCompletedSignatureImage, canBeNull = true, dataType = DataType.BYTE_ARRAY)
    private byte[] FormTemplateFieldCompletedSignatureImage;

    /**
     * A primitive that the full constructor never sets, so it is false until its setter is called.
     */
    @DatabaseField(columnName = FIELD_FormTemplateFieldCompletedNoDamage, canBeNull = true)
    private boolean FormTemplateFieldCompletedNoDamage;

    @DatabaseField(columnName = FIELD_formTemplateFieldCompletedDamageImageId, canBeNull = true)
    private Integer FormTemplateFieldCompletedDamageImageId;


    /**
     * Needed by ORMLite to create instances before filling fields from a row.
     */
    public FormTemplateFieldsCompletedEntity(){}

    public FormTemplateFieldsCompletedEntity(UUID formTemplateCompletedId,
                                             int formTemplateFieldId,
                                             FieldTypes formTemplateFieldFieldType,
                                             String formTemplateFieldCompletedValue,
                                             byte [] formTemplateFieldCompletedSignatureImage,
                                             Integer formTemplateImageId) {
        // Each new answer gets its own random UUID, independent of the parent form's id.
        this.FormTemplateFieldCompletedId = UUID.randomUUID();
        this.FormTemplateCompletedId = formTemplateCompletedId;
        this.FormTemplateFieldId = formTemplateFieldId;
        this.FormTemplateFieldFieldType = formTemplateFieldFieldType;
        this.FormTemplateFieldCompletedValue = formTemplateFieldCompletedValue;
        this.FormTemplateFieldCompletedSignatureImage = formTemplateFieldCompletedSignatureImage;
        this.FormTemplateFieldCompletedDamageImageId = formTemplateImageId;
    }

    public UUID getFormTemplateFieldCompletedId() {
        return FormTemplateFieldCompletedId;
    }

    public void setFormTemplateFieldCompletedId(UUID formTemplateFieldCompletedId) {
        FormTemplateFieldCompletedId = formTemplateFieldCompletedId;
    }

    public UUID getFormTemplateCompletedId() {
        return FormTemplateCompletedId;
    }

    public void setFormTemplateCompletedId(UUID formTemplateCompletedId) {
        FormTemplateCompletedId = formTemplateCompletedId;
    }

    public int getFormTemplateFieldId() {
        return FormTemplateFieldId;
    }

    public void setFormTemplateFieldId(int formTemplateFieldId) {
        FormTemplateFieldId = formTemplateFieldId;
    }


    public FieldTypes getFormTemplateFieldFieldType() {
        return FormTemplateFieldFieldType;
    }

    public void setFormTemplateFieldFieldType(FieldTypes formTemplateFieldFieldType) {
        FormTemplateFieldFieldType = formTemplateFieldFieldType;
    }

    public String getFormTemplateFieldCompletedValue() {
        // Null and empty are both returned as "", so callers never receive null from this getter.
        return TextUtils.isEmpty(FormTemplateFieldCompletedValue) ? "" : FormTemplateFieldCompletedValue;
    }

    public void setFormTemplateFieldCompletedValue(String formTemplateFieldCompletedValue) {
        FormTemplateFieldCompletedValue = formTemplateFieldCompletedValue;
    }

    public byte[] getFormTemplateFieldCompletedSignatureImage() {
        return FormTemplateFieldCompletedSignatureImage;
    }

    public void setFormTemplateFieldCompletedSignatureImage(byte[] formTemplateFieldCompletedSignatureImage) {
        this.FormTemplateFieldCompletedSignatureImage = formTemplateFieldCompletedSignatureImage;
    }

    public boolean isFormTemplateFieldCompletedNoDamage() {
        return FormTemplateFieldCompletedNoDamage;
    }

    public void setFormTemplateFieldCompletedNoDamage(boolean formTemplateFieldCompletedNoDamage) {
        FormTemplateFieldCompletedNoDamage = formTemplateFieldCompletedNoDamage;
    }

    public Integer getFormTemplateFieldCompletedDamageImageId() {
        return FormTemplateFieldCompletedDamageImageId;
    }

    /**
     * Takes a primitive int, so this setter cannot put back a null; only the constructor can leave
     * the id null.
     */
    public void setFormTemplateFieldCompletedDamageImageId(int formTemplateFieldCompletedDamageImageId) {
        FormTemplateFieldCompletedDamageImageId = formTemplateFieldCompletedDamageImageId;
    }

    public FormTemplateFieldsEntity getTemplateField(){
        // The definition is found by the int field id alone; the template version is not passed.
        return FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(FormTemplateFieldId);
    }
}

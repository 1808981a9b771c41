/*
 * Holds one checklist entry of an inspection template as a row of
 * VehicleInspectionTemplateItemsEntity. It is linked to its template by a plain templateId value
 * rather than by an ORMLite foreign object. Besides the entry text it carries six boolean flags, a
 * comment flag and a photo flag for each of fail, advise and pass. The flags are set only through
 * the full constructor and are read through the is methods. String conversion yields the entry
 * text.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInspectionTemplateItemsEntity")
public class VehicleInspectionTemplateItemsEntity {
    /**
     * Primary key supplied by the caller, not generated; being a short, it limits ids to 32767.
     */
    @DatabaseField(id = true)
    private short templateItemId;
    public static final String FIELD_TEMPLATE_ITEM_ID = "templateItemId";

    /**
     * Holds the owning template's id; nothing here checks that such a template exists.
     */
    @DatabaseField(columnName = "templateId", canBeNull = false)
    private short templateId;
    /**
     * Same column name as the key column in VehicleInspectionTemplateEntity, and the values held
     * here are ids of that table.
     */
    public static final String FIELD_TEMPLATE_ID = "templateId";

    @DatabaseField(columnName = "templateItemText", canBeNull = false)
    private String templateItemText;
    public static final String FIELD_TEMPLATE_ITEM_TEXT = "templateItemText";

    /**
     * These flags are primitive booleans, so an entity built without the full constructor holds
     * false for each of them.
     */
    @DatabaseField(columnName = "templateItemCommOnFail", canBeNull = true)
    private boolean templateItemCommOnFail;
    public static final String FIELD_TEMPLATE_ITEM_COMM_ON_FAIL = "templateItemCommOnFail";

    @DatabaseField(columnName = "templateItemCommOnAdvise", canBeNull = true)
    private boolean templateItemCommOnAdvise;
    public static final String FIELD_TEMPLATE_ITEM_COMM_ON_ADVISE = "templateItemCommOnAdvise";

    @DatabaseField(columnName = "templateItemPhotoOnFail", canBeNull = true)
    private boolean templateItemPhotoOnFail;
    public static final String FIELD_TEMPLATE_ITEM_PHOTO_ON_FAIL = "templateItemPhotoOnFail";

    @DatabaseField(columnName = "templateItemPhotoOnAdvise", canBeNull = true)
    private boolean templateItemPhotoOnAdvise;
    public static final String FIELD_TEMPLATE_ITEM_PHOTO_ON_ADVISE = "templateItemPhotoOnAdvise";

    @DatabaseField(columnName = "templateItemCommOnPass", canBeNull = true)
    private boolean templateItemCommOnPass;
    public static final String FIELD_TEMPLATE_ITEM_COMM_ON_PASS = "templateItemCommOnPass";

    @DatabaseField(columnName = "templateItemPhotoOnPass", canBeNull = true)
    private boolean templateItemPhotoOnPass;
    public static final String FIELD_TEMPLATE_ITEM_PHOTO_ON_PASS = "templateItemPhotoOnPass";

    /**
     * Used by ORMLite when reading rows.
     */
    public VehicleInspectionTemplateItemsEntity(){
    }

    /**
     * The flag parameters run comment on fail, comment on advise, photo on fail, photo on advise,
     * then the pass flags; VehicleInspectionItemEntity's constructor takes advise before fail, so
     * copying values between the two needs care with the order.
     */
    public VehicleInspectionTemplateItemsEntity(final short templateItemId, final short templateId, final String templateItemText, final boolean templateItemCommOnFail, final boolean templateItemCommOnAdvise, final boolean templateItemPhotoOnFail, final boolean templateItemPhotoOnAdvise, final boolean templateItemCommOnPass, final boolean templateItemPhotoOnPass){
        this.templateItemId = templateItemId;
        this.templateId = templateId;
        this.templateItemText = templateItemText;
        this.templateItemCommOnFail = templateItemCommOnFail;
        this.templateItemCommOnAdvise = templateItemCommOnAdvise;
        this.templateItemPhotoOnFail = templateItemPhotoOnFail;
        this.templateItemPhotoOnAdvise = templateItemPhotoOnAdvise;
        this.templateItemCommOnPass = templateItemCommOnPass;
        this.templateItemPhotoOnPass = templateItemPhotoOnPass;
    }

    /**
     * Sets only the id; the text stays null and every flag is false.
     */
    public VehicleInspectionTemplateItemsEntity(final short id){
        this.templateItemId = id;
    }

    @Override
    public String toString(){
        return this.templateItemText;
    }

    public short getTemplateId() {
        return this.templateId;
    }

    public String getTemplateItemText() { return this.templateItemText; }

    public boolean isCommOnFail() { return templateItemCommOnFail; }

    public boolean isCommOnAdvise() { return templateItemCommOnAdvise; }

    public boolean isCommOnPass() { return templateItemCommOnPass; }

    public boolean isPhotoOnFail() { return templateItemPhotoOnFail; }

    public boolean isPhotoOnAdvise() { return templateItemPhotoOnAdvise; }

    public boolean isPhotoOnPass() { return templateItemPhotoOnPass; }


}

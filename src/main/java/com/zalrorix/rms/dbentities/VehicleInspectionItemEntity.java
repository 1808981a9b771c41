/*
 * Holds one checklist line of a vehicle inspection as a row of the VehicleInspectionItem table,
 * mapped through ORMLite annotations. A new item starts with status NotSet, empty comments and no
 * images. Callers then record a status, comments and an image count through the setters. The
 * status enum is stored as its integer id and turned back into the enum on read. Six boolean
 * flags, a comment flag and a photo flag for each of pass, advise and fail, are fixed at
 * construction and have only getters. The inspection id and the item index form the file names of
 * the item's damage images.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.enums.VehicleInspectionItemStatus;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInspectionItem")
public class VehicleInspectionItemEntity {

    /**
     * Column names; the annotations below refer to these constants, so changing a value renames
     * the column in the table.
     */
    public static final String FIELD_VEHINSITEM_ID = "VehInsItemId";
    public static final String FIELD_VEHINSITEM_INDEX = "VehInsItemInsIndex";
    public static final String FIELD_VEHINSITEM_TEXT = "VehInsItemText";
    public static final String FIELD_VEHINSITEM_STATUS = "VehInsItemStatus";
    public static final String FIELD_VEHINSITEM_COMMENTS = "VehInsItemComments";
    public static final String FIELD_VEHINSITEM_IMAGECOUNT = "VehInsItemImageCount";
    public static final String FIELD_VEHINSITEM_INSPECTIONID = "VehInsItemInspectionId";

    public static final String FIELD_VEHINSITEM_ISCOMMONPASS = "VehInsItemIsCommOnPass";
    public static final String FIELD_VEHINSITEM_ISPHOTOONPASS = "VehInsItemIsPhotoOnPass";

    public static final String FIELD_VEHINSITEM_ISCOMMONADVISE = "VehInsItemIsCommOnAdvise";
    public static final String FIELD_VEHINSITEM_ISCOMMONFAIL = "VehInsItemIsCommOnFail";
    public static final String FIELD_VEHINSITEM_ISPHOTOONADVISE = "VehInsItemIsPhotoOnAdvise";
    public static final String FIELD_VEHINSITEM_ISPHOTOONFAIL = "VehInsItemIsPhotoOnFail";

    /**
     * Assigned by the database on insert (generatedId), so it is 0 on a new entity until ORMLite
     * creates the row.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_VEHINSITEM_ID)
    private int VehInsItemId;
    /**
     * Id of the inspection this item belongs to; together with the index below it forms the damage
     * image prefix.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_INSPECTIONID)
    private int VehInsItemInspectionId;
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_INDEX)
    private int VehInsItemInsIndex;
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINSITEM_TEXT)
    private String VehInsItemText;
    /**
     * Holds the status enum's integer id rather than the enum itself, which is why the getter and
     * setter convert.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINSITEM_STATUS)
    private int VehInsItemStatus;
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINSITEM_COMMENTS)
    private String VehInsItemComments;
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINSITEM_IMAGECOUNT)
    private int VehInsItemImageCount;

    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_ISCOMMONPASS)
    private boolean VehInsItemIsCommOnPass;
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_ISPHOTOONPASS)
    private boolean VehInsItemIsPhotoOnPass;

    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_ISCOMMONADVISE)
    private boolean VehInsItemIsCommOnAdvise;
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_ISCOMMONFAIL)
    private boolean VehInsItemIsCommOnFail;
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_ISPHOTOONADVISE)
    private boolean VehInsItemIsPhotoOnAdvise;
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINSITEM_ISPHOTOONFAIL)
    private boolean VehInsItemIsPhotoOnFail;

    /**
     * The flag parameters come in the order advise then fail, for comment and then photo, with
     * pass last, which differs from the field order; arguments must follow this order or the flags
     * end up swapped.
     */
    public VehicleInspectionItemEntity(final int vehInsItemInspectionId, final int vehInsItemInsIndex, final String vehInsItemText, final boolean vehInsItemIsCommOnAdvise, final boolean vehInsItemIsCommOnFail, final boolean vehInsItemIsPhotoOnAdvise, final boolean vehInsItemIsPhotoOnFail, final boolean vehInsItemIsCommOnPass, final boolean vehInsItemIsPhotoOnPass) {
        this.VehInsItemInspectionId = vehInsItemInspectionId;
        this.VehInsItemInsIndex = vehInsItemInsIndex;
        this.VehInsItemText = vehInsItemText;
        this.VehInsItemStatus = VehicleInspectionItemStatus.NotSet.getVehicleInspectionItemStatusId();
        this.VehInsItemComments = "";
        this.VehInsItemImageCount = 0;
        this.VehInsItemIsCommOnAdvise = vehInsItemIsCommOnAdvise;
        this.VehInsItemIsCommOnFail = vehInsItemIsCommOnFail;
        this.VehInsItemIsPhotoOnAdvise = vehInsItemIsPhotoOnAdvise;
        this.VehInsItemIsPhotoOnFail = vehInsItemIsPhotoOnFail;
        this.VehInsItemIsCommOnPass = vehInsItemIsCommOnPass;
        this.VehInsItemIsPhotoOnPass = vehInsItemIsPhotoOnPass;
    }

    /**
     * ORMLite builds entities read from the table through this no-argument constructor and then
     * fills in the fields.
     */
    @SuppressWarnings("unused")
    public VehicleInspectionItemEntity() {

    }

    public int getVehInsItemId() {
        return VehInsItemId;
    }

    public int getVehInsItemInsIndex() {
        return VehInsItemInsIndex;
    }

    public String getVehInsItemText(){
        return this.VehInsItemText;
    }

    /**
     * Converts the stored integer back to the enum through VehicleInspectionItemStatus.parse; what
     * comes back for an unknown id depends on that method.
     */
    public VehicleInspectionItemStatus getVehInsItemStatus() {
        return VehicleInspectionItemStatus.parse(this.VehInsItemStatus);
    }

    /**
     * Stores only the enum's id; a null argument throws NullPointerException here.
     */
    public void setVehInsItemStatus(final VehicleInspectionItemStatus vehicleInspectionItemStatus){
        this.VehInsItemStatus = vehicleInspectionItemStatus.getVehicleInspectionItemStatusId();
    }

    public String getVehInsItemComments() {
        return this.VehInsItemComments;
    }

    public void setVehInsItemComments(final String comment){
        this.VehInsItemComments = comment;
    }

    public int getVehInsItemImageCount() {
        return VehInsItemImageCount;
    }

    public void setVehInsItemImageCount(int vehInsItemImageCount){
        this.VehInsItemImageCount = vehInsItemImageCount;
    }

    /**
     * Derived from the image count rather than stored: true for a count of 1 or more, false for 0
     * or a negative count.
     */
    public boolean getVehInsItemHasPhoto() {
        return this.VehInsItemImageCount > 0;
    }

    public boolean getVehInsItemIsCommOnAdvise() {
        return this.VehInsItemIsCommOnAdvise;
    }

    public boolean getVehInsItemIsCommOnPass() {
        return this.VehInsItemIsCommOnPass;
    }

    public boolean getVehInsItemIsCommOnFail() {
        return this.VehInsItemIsCommOnFail;
    }

    public boolean getVehInsItemIsPhotoOnAdvise() {
        return this.VehInsItemIsPhotoOnAdvise;
    }

    public boolean getVehInsItemIsPhotoOnPass() {
        return this.VehInsItemIsPhotoOnPass;
    }

    public boolean getVehInsItemIsPhotoOnFail() {
        return this.VehInsItemIsPhotoOnFail;
    }

    /**
     * Prefix shared by all damage images of this item, built from the inspection id and the item
     * index; for inspection 12 and index 3 it is "12_3_".
     */
    public String getDamageImagePrefix(){
        return this.VehInsItemInspectionId + "_" + VehInsItemInsIndex + "_";
    }

    /**
     * Appends the image index and ".jpg" to the prefix, so index 0 in the example above gives
     * "12_3_0.jpg"; the index is not checked against the image count.
     */
    public String getDamageImageName(final int index){
        return getDamageImagePrefix() + index + ".jpg";
    }
}

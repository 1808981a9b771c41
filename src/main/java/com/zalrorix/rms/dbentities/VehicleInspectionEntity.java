/*
 * Maps one vehicle inspection to "vehicleInspectionEntity" through ORMLite, with a public constant
 * for each column name. The full constructor starts a new inspection: it stamps the creation time,
 * leaves both images null and sets the no-damage and has-failed flags to false.
 * isTemplateMandatoryForVehicle asks VehicleManager for the template id tied to this inspection's
 * vehicle and compares it with the inspection's own template id, so the vehicle id must be set
 * first.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.DamageImageType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity representing a VehicleInspection
 *
 */
@DatabaseTable(tableName = "vehicleInspectionEntity")
public class VehicleInspectionEntity {

    //public variables used in SQL statements etc.
    public static final String FIELD_VEHINS_ID = "VehInsId";
    /**
     * Each constant is passed as columnName to the matching field, so renaming one changes that
     * column's name in the table.
     */
    public static final String FIELD_VEHINS_TEMPLATE_ID = "VehInsTemplateId";
    public static final String FIELD_VEHINS_DRIVERID = "VehInsDriverId";
    public static final String FIELD_VEHINS_VEHICLEID = "VehInsVehicleId";
    public static final String FIELD_VEHINS_CREATEDDATETIME  = "VehInsCreatedDateTime";
    public static final String FIELD_VEHINS_COMPLETEDDATETIME = "VehInsCompletedDateTime";
    public static final String FIELD_VEHINS_DAMAGEIMAGETYPE  = "VehInsDamageImageType";
    public static final String FIELD_VEHINS_SIGNATUREIMAGE = "VehInsSignatureImage";
    public static final String FIELD_VEHINS_DAMAGEIMAGE = "VehInsDamageImage";
    public static final String FIELD_VEHINS_NODAMAGE = "VehInsNoDamage";
    public static final String FIELD_VEHINS_MILEAGE = "VehInsMileage";
    public static final String FIELD_VEHINS_HASFAILED = "VehInsHasFailed";
    public static final String FIELD_VEHINS_ADVISEISFAILURE = "VehInsAdviseIsFailure";
    public static final String FIELD_VEHINS_TEMPLATENAME = "VehInsTemplateName";
    public static final String FIELD_VEHINS_TEMPLATEDURATION = "VehInsTemplateDuration";

    //private properties  
    @DatabaseField(generatedId = true, columnName = FIELD_VEHINS_ID)
    private int VehInsId;

    @DatabaseField(columnName = FIELD_VEHINS_TEMPLATENAME, canBeNull = true)
    private String VehInsTemplateName;

    /**
     * A primitive int, so a missing value reads as 0.
     */
    @DatabaseField(columnName = FIELD_VEHINS_TEMPLATEDURATION, canBeNull = true)
    private int VehInsTemplateDuration;

    /**
     * A primitive short, so an unset template id reads as 0 even though the column allows null.
     */
    @DatabaseField(columnName = FIELD_VEHINS_TEMPLATE_ID, canBeNull = true)
    private short VehInsTemplateId;

    @DatabaseField(columnName = FIELD_VEHINS_DRIVERID, canBeNull = true)
    private Integer VehInsDriverId;

    /**
     * NOT NULL column, which the full constructor fills from its vehicle id argument.
     */
    @DatabaseField(columnName = FIELD_VEHINS_VEHICLEID, canBeNull = false)
    private Integer VehInsVehicleId;

    /**
     * NOT NULL column. The full constructor fills it, but when the no-arg or id-only constructor
     * is used, it must be set before insert.
     */
    @DatabaseField(columnName = FIELD_VEHINS_CREATEDDATETIME, canBeNull = false)
    private Date VehInsCreatedDateTime;

    @DatabaseField(columnName = FIELD_VEHINS_COMPLETEDDATETIME, canBeNull = true)
    private Date VehInsCompletedDateTime;

    @DatabaseField(columnName = FIELD_VEHINS_DAMAGEIMAGETYPE, canBeNull = true)
    private DamageImageType VehInsDamageImageType;

    /**
     * Both image arrays stay null from the full constructor until they are set.
     */
    @DatabaseField(columnName = FIELD_VEHINS_SIGNATUREIMAGE, dataType = DataType.BYTE_ARRAY, canBeNull = true)
    private byte[] VehInsSignatureImage;

    @DatabaseField(columnName = FIELD_VEHINS_DAMAGEIMAGE, dataType = DataType.BYTE_ARRAY, canBeNull = true)
    private byte[] VehInsDamageImage;

    @DatabaseField(columnName = FIELD_VEHINS_NODAMAGE, canBeNull = true)
    private boolean VehInsNoDamage;

    @DatabaseField(columnName = FIELD_VEHINS_MILEAGE, canBeNull = true)
    private Integer VehInsMileage;

    /**
     * Boolean wrappers, so a row can hold null in these columns. The full constructor sets both.
     */
    @DatabaseField(columnName = FIELD_VEHINS_HASFAILED, canBeNull = true)
    private Boolean VehInsHasFailed;

    @DatabaseField(columnName = FIELD_VEHINS_ADVISEISFAILURE, canBeNull = true)
    private Boolean VehInsAdviseIsFailure;

    public VehicleInspectionEntity() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    /**
     * Sets only the generated key, and leaves the vehicle id and created time null.
     */
    public VehicleInspectionEntity(int vehInsId) {
    	VehInsId = vehInsId;
    }
    
    /**
     * For example, (3, name, 7, 12, type, true, 30) builds an inspection for vehicle 12 by driver
     * 7 on template 3. It is marked as advise-is-failure and not yet failed, and its images are
     * empty.
     */
    public VehicleInspectionEntity(short vehInsTemplateId, String vehInsTemplateName, Integer vehInsDriverId, Integer vehInsVehicleId, DamageImageType dmageImgType, boolean adviseIsFailure, int vehInsTemplateDuration) {
        this.VehInsTemplateId = vehInsTemplateId;
        this.VehInsTemplateName = vehInsTemplateName;
        this.VehInsDriverId = vehInsDriverId;
        this.VehInsVehicleId = vehInsVehicleId;
        // Creation time is the moment the object is built, not when it is saved.
        this.VehInsCreatedDateTime = new Date(System.currentTimeMillis());

        this.VehInsDamageImageType = dmageImgType;
        this.VehInsSignatureImage = null; //Empty for initial saving
        this.VehInsDamageImage = null;
        // A new inspection starts with neither no-damage nor failure recorded.
        this.VehInsNoDamage = false;
        this.VehInsAdviseIsFailure = adviseIsFailure;
        this.VehInsHasFailed = false;
        this.VehInsTemplateDuration = vehInsTemplateDuration;
    }

    /**
     * Returns true only when the lookup succeeds and the vehicle's template id equals this
     * inspection's template id. Every failure falls through to false.
     */
    public boolean isTemplateMandatoryForVehicle() {
        try {
            Short vehTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(this.VehInsVehicleId);
            // Comparing a short with a Short unboxes the Short, so the values are compared as
            // numbers. If the lookup returns null, unboxing throws and the catch below handles it.
            if (this.VehInsTemplateId == vehTemplateId)
                return true;
        } catch (Exception e) {
            // Any exception, including one from the lookup or the unboxing, is logged and gives
            // false.
            PdaApp.logToLogFile("Exception - isTemplateMandatoryForVehicle(): " + e.getMessage());
        }
        return false;
    }

    /* Public Getters and Setters */
    public int getVehInsId() {
        return this.VehInsId;
    }

    public short getVehInsTemplateId() {
        return this.VehInsTemplateId;
    }
    
    public String getVehInsTemplateName()
    {
    	return VehInsTemplateName;
    }
    
    public void setVehInsTemplateName(String vehInsTemplateName)
    {
    	this.VehInsTemplateName = vehInsTemplateName;
    }

    public void setVehInsTemplateId(short vehInsTemplateId) {
        this.VehInsTemplateId = vehInsTemplateId;
    }

    public Integer getVehInsDriverId() {
        return this.VehInsDriverId;
    }

    public void setVehInsDriverId(Integer vehInsDriverId) {
        this.VehInsDriverId = vehInsDriverId;
    }

    /**
     * Unboxes the stored Integer to a plain int.
     */
    public int getVehInsVehicleId() {
        return this.VehInsVehicleId;
    }

    public void setVehInsVehicleId(int vehInsVehicleId) {
        this.VehInsVehicleId = vehInsVehicleId;
    }

    public Date getVehInsCreatedDateTime() {
        return this.VehInsCreatedDateTime;
    }

    public void setVehInsCreatedDateTime(Date vehInsCreatedDateTime) {
        this.VehInsCreatedDateTime = vehInsCreatedDateTime;
    }

    public Date getVehInsCompletedDateTime() {
        return this.VehInsCompletedDateTime;
    }

    public void setVehInsCompletedDateTime(Date vehInsCompletedDateTime) {
        this.VehInsCompletedDateTime = vehInsCompletedDateTime;
    }

    public DamageImageType getVehInsDamageImageType() {
        return this.VehInsDamageImageType;
    }

    /**
     * A null argument is replaced with DamageImageType.Car. The full constructor stores its
     * argument as given, without this fallback.
     */
    public void setVehInsDamageImageType(DamageImageType vehInsDamageImageType) {
        if (vehInsDamageImageType == null) {
            this.VehInsDamageImageType = DamageImageType.Car;
        } else {
            this.VehInsDamageImageType = vehInsDamageImageType;
        }
    }

    public byte[] getVehInsSignatureImage() {
        return this.VehInsSignatureImage;
    }

    public void setVehInsSignatureImage(byte[] vehInsSignatureImage) {
        this.VehInsSignatureImage = vehInsSignatureImage;
    }

    public byte[] getVehInsDamageImage() {
        return this.VehInsDamageImage;
    }

    public void setVehInsDamageImage(byte[] vehInsDamageImage) {
        this.VehInsDamageImage = vehInsDamageImage;
    }

    public boolean getVehInsNoDamage() {
        return this.VehInsNoDamage;
    }

    public void setVehInsNoDamage(boolean vehInsNoDamage) {
        this.VehInsNoDamage = vehInsNoDamage;
    }

    /**
     * Mileage is an Integer, so it stays null until it is set.
     */
    public Integer getVehInsMileage() {
        return this.VehInsMileage;
    }

    public void setVehInsMileage(Integer vehInsMileage) {
        this.VehInsMileage = vehInsMileage;
    }

    public boolean getVehInsHasFailed() {
        return this.VehInsHasFailed;
    }

    /**
     * Takes a primitive and autoboxes it into the Boolean field, so this setter never stores null.
     */
    public void setVehInsHasFailed(boolean vehInsHasFail) {
        this.VehInsHasFailed = vehInsHasFail;
    }

    public boolean getVehInsAdviseIsFailure() {
        return this.VehInsAdviseIsFailure;
    }

    public void setVehInsAdviseIsFailure(boolean adviseFailure) {
        VehInsAdviseIsFailure = adviseFailure;
    }
    
    public int getVehInsTemplateDuration()
    {
    	return VehInsTemplateDuration;
    }
    
    public void setVehInsTemplateDuration(int vehInsDuration)
    {
    	this.VehInsTemplateDuration = vehInsDuration;
    }
}

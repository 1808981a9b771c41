/*
 * Records one inventory check of a vehicle as a row of vehicleInventoryCheckEntity: the vehicle
 * and driver, when the check was created and completed, a signature image, comments and a total
 * image count. The driver-and-vehicle constructor stamps the creation time and leaves completion,
 * signature and comments empty. Setters fill these in later. Images for a check are kept in a
 * folder named after the check's database id.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.PdaApp;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.Date;

@DatabaseTable(tableName = "vehicleInventoryCheckEntity")
public class VehicleInventoryCheckEntity {

    /**
     * Generated by the database on insert; until ORMLite creates the row it is 0.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_VEHINVCHECK_ID)
    private int VehInvCheckId;

    /**
     * A boxed Integer in a non-null column; the getter unboxes it into an int, so it must be set
     * before that getter is called.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINVCHECK_VEHICLEID)
    private Integer VehInvCheckVehicleId;

    /**
     * A primitive int, so getVehInvCheckDriverId boxes it and never returns null; a check built
     * without a driver holds 0.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECK_DRIVERID)
    private int VehInvCheckDriverId;

    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINVCHECK_CREATEDDATETIME)
    private Date VehInvCheckCreatedDateTime;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECK_COMPLETEDDATETIME)
    private Date VehInvCheckCompletedDateTime;

    /**
     * BYTE_ARRAY stores the signature bytes directly in the row; the field is null until a
     * signature is set.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECK_SIGNATUREIMAGE, dataType = DataType.BYTE_ARRAY)
    private byte[] VehInvCheckSignatureImage;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECK_COMMENTS)
    private String VehInvCheckComments;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECK_IMAGECOUNT)
    private int VehInvCheckTotalImages;

    /**
     * Column name constants, declared after the annotations that use them, which Java allows for
     * compile-time constants.
     */
    public static final String FIELD_VEHINVCHECK_ID = "VehInvCheckId";
    public static final String FIELD_VEHINVCHECK_DRIVERID = "VehInvCheckDriverId";
    public static final String FIELD_VEHINVCHECK_VEHICLEID = "VehInvCheckVehicleId";
    public static final String FIELD_VEHINVCHECK_CREATEDDATETIME = "VehInvCheckCreatedDateTime";
    public static final String FIELD_VEHINVCHECK_COMPLETEDDATETIME = "VehInvCheckCompletedDateTime";
    public static final String FIELD_VEHINVCHECK_SIGNATUREIMAGE = "VehInvCheckSignatureImage";
    public static final String FIELD_VEHINVCHECK_COMMENTS = "VehInvCheckComments";
    public static final String FIELD_VEHINVCHECK_IMAGECOUNT = "VehInvCheckTotalImages";

    /**
     * Used by ORMLite when reading rows.
     */
    public VehicleInventoryCheckEntity() {

    }

    /**
     * Sets only the id, leaving every other field null or 0.
     */
    public VehicleInventoryCheckEntity(final int vehInvCheckId) {
        this.VehInvCheckId = vehInvCheckId;
    }

    /**
     * The creation time comes from the system clock when the object is built, not when the row is
     * saved; driverId must not be null because it is unboxed into an int.
     */
    public VehicleInventoryCheckEntity(final Integer driverId, final Integer vehicleId) {
        this.VehInvCheckDriverId = driverId;
        this.VehInvCheckVehicleId = vehicleId;
        this.VehInvCheckCreatedDateTime = new Date(System.currentTimeMillis());
        this.VehInvCheckCompletedDateTime = null;
        this.VehInvCheckSignatureImage = null;
        this.VehInvCheckComments = null;
        this.VehInvCheckTotalImages = 0;
    }

    public int getVehInvCheckId() {
        return VehInvCheckId;
    }

    /**
     * Unboxes the vehicle id, so it throws NullPointerException if the id was never set, as after
     * the no-argument or id-only constructors.
     */
    public int getVehInvCheckVehicleId() {
        return VehInvCheckVehicleId;
    }

    public Integer getVehInvCheckDriverId() {
        return VehInvCheckDriverId;
    }

    public Date getVehInvCheckCreatedDateTime() {
        return this.VehInvCheckCreatedDateTime;
    }

    public Date getVehInvCheckCompletedDateTime() {
        return this.VehInvCheckCompletedDateTime;
    }

    public void setVehInvCheckCompletedDateTime(final Date vehInvCheckCompletedDateTime){
        this.VehInvCheckCompletedDateTime = vehInvCheckCompletedDateTime;
    }

    public byte[] getVehInvCheckSignatureImage() {
        return VehInvCheckSignatureImage;
    }

    public void setVehInvCheckSignatureImage(final byte[] signatureImage) {
        this.VehInvCheckSignatureImage = signatureImage;
    }

    public String getVehInvCheckComments() {
        return VehInvCheckComments;
    }

    public void setVehInvCheckComment(final String comment) {
        this.VehInvCheckComments = comment;
    }

    public int getVehInvCheckTotalImages() {
        return VehInvCheckTotalImages;
    }

    public void setVehInvCheckTotalImages(final int value) {
        this.VehInvCheckTotalImages = value;
    }

    /**
     * Returns a folder under PdaApp.STORAGE_INVENTORY_IMAGES_FOLDER named by the check id, so id 7
     * gives a subfolder "7"; before the row is created the id is 0, so call this only after
     * saving. The folder is not created here.
     */
    public File getImageStorageFolder() {
        return new File(PdaApp.STORAGE_INVENTORY_IMAGES_FOLDER, String.valueOf(getVehInvCheckId()));
    }
}

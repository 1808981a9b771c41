/*
 * Stores one item line of an inventory check as a row of vehicleInventoryCheckItemEntity: the
 * check it belongs to, the inventory item id, the name, expected and actual quantities, a
 * forced-images flag and an outcome code. The full constructor copies in the expected values and
 * marks the outcome as not checked. The actual quantity and the outcome are filled in later
 * through setters. Several getters unbox Integer fields into int, so those fields must hold a
 * value before such a getter runs.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "vehicleInventoryCheckItemEntity")
public class VehicleInventoryCheckItemEntity {
    /**
     * Generated by the database on insert; setVehInvCheckItemId can also overwrite it.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_VEHINVCHECKITEM_ID)
    private int VehInvCheckItemId;

    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINVCHECKITEM_CHECKID)
    private Integer VehInvCheckItemCheckId;

    /**
     * Id of the inventory item this line was built from, which is distinct from the line's own id
     * above.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECKITEM_ITEMID)
    private int VehInvCheckItemItemId;

    @DatabaseField(canBeNull = false, columnName = FIELD_VEHINVCHECKITEM_NAME)
    private String VehInvCheckItemName;

    /**
     * Stays null until a count is recorded, and the getter passes it on as null.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECKITEM_QTY_ACTUAL)
    private Integer VehInvCheckItemQtyActual;

    /**
     * Boxed so the column can hold null, but getVehInvCheckItemQtyExpected unboxes it and throws
     * on null.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECKITEM_QTY_EXPECTED)
    private Integer VehInvCheckItemQtyExpected;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECKITEM_FORCED_IMAGESCHK)
    private Boolean VehInvCheckItemForcedImagesChk;

    /**
     * The int getter unboxes this, so it throws NullPointerException while the field is still
     * null, as after the no-argument constructor.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVCHECKITEM_OUTCOME)
    private Integer VehInvCheckItemOutcome;

    /**
     * Column name constants that the field annotations above refer to.
     */
    public static final String FIELD_VEHINVCHECKITEM_ID = "VehInvCheckItemId";
    public static final String FIELD_VEHINVCHECKITEM_ITEMID = "VehInvCheckItemItemId";
    public static final String FIELD_VEHINVCHECKITEM_CHECKID = "VehInvCheckItemCheckId";
    public static final String FIELD_VEHINVCHECKITEM_NAME = "VehInvCheckItemName";
    public static final String FIELD_VEHINVCHECKITEM_QTY_ACTUAL = "VehInvCheckItemQtyActual";
    public static final String FIELD_VEHINVCHECKITEM_QTY_EXPECTED = "VehInvCheckItemQtyExpected";
    public static final String FIELD_VEHINVCHECKITEM_FORCED_IMAGESCHK = "VehInvCheckItemForcedImagesChk";
    public static final String FIELD_VEHINVCHECKITEM_OUTCOME = "VehInvCheckItemOutcome";

    /**
     * Used by ORMLite when reading rows.
     */
    public VehicleInventoryCheckItemEntity() {

    }

    /**
     * Sets the inventory item id, not the line's own generated id, and leaves every boxed field
     * null.
     */
    public VehicleInventoryCheckItemEntity(final int vehInvCheckItemItemEntityId){
        this.VehInvCheckItemItemId = vehInvCheckItemItemEntityId;
    }

    /**
     * forcedImages is boxed into the Boolean field; the actual quantity is left null, so the line
     * starts uncounted.
     */
    public VehicleInventoryCheckItemEntity(final Integer checkId,
                                           final String name,
                                           final Integer qtyExpected,
                                           final boolean forcedImages,
                                           final int InventoryItemEntityId) {
        this.VehInvCheckItemItemId = InventoryItemEntityId;
        this.VehInvCheckItemCheckId = checkId;
        this.VehInvCheckItemName = name;
        this.VehInvCheckItemQtyExpected = qtyExpected;
        this.VehInvCheckItemForcedImagesChk = forcedImages;
        this.VehInvCheckItemOutcome= -1; //Initialise as not checked

    }

    public int getVehInvCheckItemItemId() {
        return VehInvCheckItemItemId;
    }

    public int getVehInvCheckItemId() {
        return VehInvCheckItemId;
    }

    /**
     * Unboxes its argument into the primitive id, so a null argument throws NullPointerException.
     */
    public void setVehInvCheckItemId(final Integer id){
        this.VehInvCheckItemId = id;
    }

    /**
     * Unboxes the check id, which is null only after the no-argument or item-id constructors.
     */
    public int getVehInvCheckItemCheckId() {
        return VehInvCheckItemCheckId;
    }

    public String getVehInvCheckItemName() {
        return VehInvCheckItemName;
    }

    public int getVehInvCheckItemQtyExpected() {
        return VehInvCheckItemQtyExpected;
    }

    public Boolean getVehInvCheckItemForcedImagesChk() {
        return VehInvCheckItemForcedImagesChk;
    }

    public Integer getVehInvCheckItemQtyActual() {
        return VehInvCheckItemQtyActual;
    }

    public void setVehInvCheckItemQtyActual(final Integer qtyActual) {
        this.VehInvCheckItemQtyActual = qtyActual;
    }

    public int getVehInvCheckItemOutcome() {
        return VehInvCheckItemOutcome;
    }


    public void setVehInvCheckItemOutcome(final Integer vehInvCheckItemOutcome) {
        this.VehInvCheckItemOutcome = vehInvCheckItemOutcome;
    }


}

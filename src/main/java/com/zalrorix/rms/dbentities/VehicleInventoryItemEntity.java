/*
 * Describes one item of a vehicle inventory as a row of VehicleInventoryItemEntity, keyed by its
 * name, with an expected quantity, a forced-images flag and an item id. Fields are set once
 * through the constructor and are only read afterwards.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "VehicleInventoryItemEntity")
public class VehicleInventoryItemEntity {
    /**
     * The name is the primary key, so two items with the same name map to one row.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = FIELD_VEHINVITEM_NAME)
    private String VehInvItemName;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVITEM_QTY)
    private int VehInvItemQty;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVITEM_FORCE_IMAGES_CHK)
    private boolean VehInvItemForcedImagesCheck;

    @DatabaseField(canBeNull = true, columnName = FIELD_VEHINVITEM_ITEMID)
    private short VehInvInventoryItemId;

    public static final String FIELD_VEHINVITEM_NAME = "VehInvItemName";
    public static final String FIELD_VEHINVITEM_QTY = "VehInvItemQty";
    public static final String FIELD_VEHINVITEM_FORCE_IMAGES_CHK = "VehInvItemForcedImagesCheck";
    public static final String FIELD_VEHINVITEM_ITEMID = "VehInvInventoryItemId";

    public VehicleInventoryItemEntity() {

    }

    /**
     * quantity and vehInvInventoryItemId are unboxed into primitive fields, so passing null for
     * either throws NullPointerException.
     */
    public VehicleInventoryItemEntity(
            final String name,
            final Integer quantity,
            final boolean isForceImageCheck,
            final Short vehInvInventoryItemId) {
        this.VehInvItemName = name;
        this.VehInvItemQty = quantity;
        this.VehInvItemForcedImagesCheck = isForceImageCheck;
        this.VehInvInventoryItemId = vehInvInventoryItemId;
    }

    public String getVehInventoryItemName() {
        return this.VehInvItemName;
    }

    public int getVehInventoryItemQuantity() {
        return this.VehInvItemQty;
    }

    public boolean getVehInventoryItemForcedImagesCheck() {
        return this.VehInvItemForcedImagesCheck;
    }

    public short getVehInventoryItemId() {
        return this.VehInvInventoryItemId;
    }
}

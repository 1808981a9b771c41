/*
 * Maps one row of the pdaWaiverItemEntity table: an int key, a second int id that the
 * FIELD_WAIVER_ITEM_WAIVER_ID constant names, and a non-null text. The constants give query code
 * the column names, which match the field names because no columnName is set.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pdaWaiverItemEntity")
public class PdaWaiverItemEntity {
    public static final String FIELD_WAIVER_ITEM_ID = "pdaWaiverItemId";
    public static final String FIELD_WAIVER_ITEM_WAIVER_ID = "pdaWaiverItemWaiverId";
    public static final String FIELD_WAIVER_ITEM_TEXT = "pdaWaiverItemText";

    @DatabaseField(canBeNull = false, id = true)
    private int pdaWaiverItemId;

    /**
     * This is a primitive int, so it is never null; if it is never set, it is stored as 0.
     */
    @DatabaseField(canBeNull = false)
    private int pdaWaiverItemWaiverId;

    @DatabaseField(canBeNull = false)
    private String pdaWaiverItemText;

    public PdaWaiverItemEntity() {
    }

    /**
     * Sets only the key and leaves the waiver id at 0 and the text null.
     */
    public PdaWaiverItemEntity(int pdaWaiverItemId) {
        this.pdaWaiverItemId = pdaWaiverItemId;
    }

    public PdaWaiverItemEntity(int pdaWaiverItemId, int pdaWaiverItemWaiverId, String pdaWaiverItemText) {
        this.pdaWaiverItemId = pdaWaiverItemId;
        this.pdaWaiverItemWaiverId = pdaWaiverItemWaiverId;
        this.pdaWaiverItemText = pdaWaiverItemText;
    }

    public int getPdaWaiverItemWaiverId() {
        return pdaWaiverItemWaiverId;
    }

    public void setPdaWaiverItemWaiverId(int pdaWaiverItemWaiverId) {
        this.pdaWaiverItemWaiverId = pdaWaiverItemWaiverId;
    }

    public int getPdaWaiverItemId() {
        return pdaWaiverItemId;
    }

    public void setPdaWaiverItemId(int pdaWaiverItemId) {
        this.pdaWaiverItemId = pdaWaiverItemId;
    }

    public String getPdaWaiverItemText() {
        return pdaWaiverItemText;
    }

    public void setPdaWaiverItemText(String pdaWaiverItemText) {
        this.pdaWaiverItemText = pdaWaiverItemText;
    }
}

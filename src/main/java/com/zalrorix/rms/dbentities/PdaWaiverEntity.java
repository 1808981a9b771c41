/*
 * Maps one row of the pdaWaiverEntity table, holding an int key, a name and a PdaWaiverType. The
 * constants give query code the column names. toString returns the name, so printing the entity
 * shows only that name.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.enums.PdaWaiverType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pdaWaiverEntity")
public class PdaWaiverEntity {
    public static final String FIELD_WAIVER_ID = "pdaWaiverId";
    /**
     * This matches the pdaWaiverName column, which takes the field name by default.
     */
    public static final String FIELD_WAIVER_NAME = "pdaWaiverName";
    public static final String FIELD_WAIVER_TYPE = "pdaWaiverType";

    @DatabaseField(canBeNull = false, id = true)
    private int pdaWaiverId;

    @DatabaseField(canBeNull = false)
    private String pdaWaiverName;

    /**
     * ENUM_STRING stores the enum constant's name as text, so renaming a PdaWaiverType constant
     * leaves older rows holding a name that no longer matches.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_WAIVER_TYPE, dataType = DataType.ENUM_STRING)
    private PdaWaiverType pdaWaiverType;

    public PdaWaiverEntity() {
    }

    /**
     * Sets only the key and leaves the name and the type null.
     */
    public PdaWaiverEntity(int pdaWaiverId) {
        this.pdaWaiverId = pdaWaiverId;
    }

    public PdaWaiverEntity(int pdaWaiverId, String pdaWaiverName, PdaWaiverType pdaWaiverType) {
        this.pdaWaiverId = pdaWaiverId;
        this.pdaWaiverName = pdaWaiverName;
        this.pdaWaiverType = pdaWaiverType;
    }

    public PdaWaiverType getPdaWaiverType() {
        return pdaWaiverType;
    }

    public void setPdaWaiverType(PdaWaiverType pdaWaiverType) {
        this.pdaWaiverType = pdaWaiverType;
    }

    public int getPdaWaiverId() {
        return pdaWaiverId;
    }

    public void setPdaWaiverId(int pdaWaiverId) {
        this.pdaWaiverId = pdaWaiverId;
    }

    public String getPdaWaiverName() {
        return pdaWaiverName;
    }

    public void setPdaWaiverName(String pdaWaiverName) {
        this.pdaWaiverName = pdaWaiverName;
    }

    /**
     * Returns null when no name has been set.
     */
    @Override
    public String toString() {
        return pdaWaiverName;
    }
}

package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing an acceptance statement shown on the roadside report. The id comes from the
 * server and is a bit flag: a report stores the sum of the ids it accepts.
 */
@DatabaseTable(tableName = "acceptanceStatementEntity")
public class AcceptanceStatementEntity {

    //public variables used in SQL statements etc.
    public static final String FIELD_ID = "id";
    public static final String FIELD_VALUE = "value";

    @DatabaseField(columnName = FIELD_ID, id = true)
    private int id;

    @DatabaseField(columnName = FIELD_VALUE)
    private String value;

    /**
     * For ormlite use, need a default constructor
     */
    public AcceptanceStatementEntity() {
    }

    public AcceptanceStatementEntity(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }
}

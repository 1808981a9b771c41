package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing an item that may be present in a vehicle (recovery and delivery reports).
 * The id comes from the server and is a bit flag: a report stores the sum of the ids present.
 */
@DatabaseTable(tableName = "itemsPresentEntity")
public class ItemsPresentEntity {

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
    public ItemsPresentEntity() {
    }

    public ItemsPresentEntity(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing a preset text message the driver can pick. The name is the primary key.
 */
@DatabaseTable(tableName = "presetTextMessageEntity")
public class PresetTextMessageEntity {

    //public variables used in SQL statements etc.
    public static final String FIELD_NAME = "name";
    public static final String FIELD_MESSAGE = "message";

    @DatabaseField(canBeNull = false, id = true, columnName = FIELD_NAME)
    private String name;

    @DatabaseField(columnName = FIELD_MESSAGE)
    private String message;

    /**
     * For ormlite use, need a default constructor
     */
    public PresetTextMessageEntity() {
    }

    public PresetTextMessageEntity(String name, String message) {
        this.name = name;
        this.message = message;
    }

    // The text form is the name alone, as shown in the preset spinner.
    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}

package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing a Driver in the system. The id comes from the server.
 */
@DatabaseTable(tableName = "driverEntity")
public class DriverEntity {

    //public variables used in SQL statements etc.
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_PIN_CODE = "pinCode";

    @DatabaseField(columnName = FIELD_ID, id = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME)
    private String name;

    // Compared with the 4-digit PIN typed at sign-in.
    @DatabaseField(columnName = FIELD_PIN_CODE)
    private String pinCode;

    /**
     * For ormlite use, need a default constructor
     */
    public DriverEntity() {
    }

    public DriverEntity(int id, String name, String pinCode) {
        this.id = id;
        this.name = name;
        this.pinCode = pinCode;
    }

    // The text form is the name alone, as shown in the driver spinners.
    @Override
    public String toString() {
        return this.name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPinCode() {
        return pinCode;
    }
}

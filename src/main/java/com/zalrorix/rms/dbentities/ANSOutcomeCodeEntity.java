package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing an ANS outcome code. Loaded from the bundled outcome code resource; the code
 * is the primary key.
 */
@DatabaseTable(tableName = "ansOutcomeCodeEntity")
public class ANSOutcomeCodeEntity {

    //public variables used in SQL statements etc.
    public static final String FIELD_CODE = "code";
    public static final String FIELD_DESCRIPTION = "description";

    @DatabaseField(canBeNull = false, id = true, columnName = FIELD_CODE)
    private String code;

    @DatabaseField(columnName = FIELD_DESCRIPTION)
    private String description;

    /**
     * For ormlite use, need a default constructor
     */
    public ANSOutcomeCodeEntity() {
    }

    public ANSOutcomeCodeEntity(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}

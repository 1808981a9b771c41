package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity representing an ANS fault code, grouped by category. Loaded from the bundled fault code
 * resource; the code is the primary key.
 */
@DatabaseTable(tableName = "ansFaultCodeEntity")
public class ANSFaultCodeEntity {

    //public variables used in SQL statements etc.
    public static final String FIELD_CODE = "code";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_CATEGORY = "category";

    @DatabaseField(canBeNull = false, id = true, columnName = FIELD_CODE)
    private String code;

    @DatabaseField(columnName = FIELD_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = FIELD_CATEGORY)
    private String category;

    /**
     * For ormlite use, need a default constructor
     */
    public ANSFaultCodeEntity() {
    }

    public ANSFaultCodeEntity(String code, String description, String category) {
        this.code = code;
        this.description = description;
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }
}

/*
 * Maps one row of the jobPartsEntity table through ORMLite annotations, holding a job part's
 * number, description, quantity and price, keyed by a UUID. The column-name constants let query
 * code refer to columns without repeating string literals. The full constructor creates a new
 * random key, while the empty constructor leaves every field unset for the ORM to fill in when it
 * loads a row.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * Represents a part that can be used on a job.
 */
@DatabaseTable(tableName = "jobPartsEntity")
public class JobPartsEntity {

    public static final String FIELD_JOB_PART_ID  = "jobPartId";
    /**
     * This matches the jobPartJobId field, whose column takes the field name by default because it
     * has no columnName.
     */
    public static final String FIELD_JOB_ID       = "jobPartJobId";
    public static final String FIELD_JOB_PART_NUMBER = "jobPartNumber";

    @DatabaseField(id = true, columnName = FIELD_JOB_PART_ID)
    private UUID jobPartId;

    /**
     * This is a primitive int, so a row built with the empty constructor holds 0 here rather than
     * null.
     */
    @DatabaseField(canBeNull = true)
    private int jobPartJobId;

    @DatabaseField(canBeNull = true)
    private String jobPartNumber;

    @DatabaseField(canBeNull = true)
    private String jobPartDesc;

    @DatabaseField(canBeNull = true)
    private Float jobPartQty;

    @DatabaseField(canBeNull = true)
    private Float jobPartPrice;

    public JobPartsEntity() {
    }

    public JobPartsEntity(int jobPartJobId, String jobPartNumber, String jobPartDesc, Float jobPartQty,
                          Float jobPartPrice) {
        // A fresh random UUID is created for each constructed part, so two parts with identical
        // values still get distinct keys.
        this.jobPartId          = UUID.randomUUID();
        this.jobPartJobId       = jobPartJobId;
        this.jobPartNumber      = jobPartNumber;
        this.jobPartDesc        = jobPartDesc;
        this.jobPartQty         = jobPartQty;
        this.jobPartPrice       = jobPartPrice;
    }

    public UUID getJobPartId() {
        return jobPartId;
    }

    public void setJobPartId(UUID jobPartId) {
        this.jobPartId = jobPartId;
    }

    public int getJobPartJobId() {
        return jobPartJobId;
    }

    public void setJobPartJobId(int jobPartJobId) {
        this.jobPartJobId = jobPartJobId;
    }

    public String getJobPartNumber() {
        return jobPartNumber;
    }

    public void setJobPartNumber(String jobPartNumber) {
        this.jobPartNumber = jobPartNumber;
    }

    public String getJobPartDesc() {
        return jobPartDesc;
    }

    public void setJobPartDesc(String jobPartDesc) {
        this.jobPartDesc = jobPartDesc;
    }

    public Float getJobPartQty() {
        return jobPartQty;
    }

    public void setJobPartQty(Float jobPartQty) {
        this.jobPartQty = jobPartQty;
    }

    public Float getJobPartPrice() {
        return jobPartPrice;
    }

    public void setJobPartPrice(Float jobPartPrice) {
        this.jobPartPrice = jobPartPrice;
    }
}

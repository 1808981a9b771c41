/*
 * Maps one row of the jobPdaWaiverEntity table, joining an int key to a send id. The constructors
 * differ only in whether the send id is supplied.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * Model a PDA Waiver that went out with the device.
 *
 */
@DatabaseTable(tableName = "jobPdaWaiverEntity")
public class JobPdaWaiverEntity {
    public static final String FIELD_JOB_WAIVER_ID = "jobPdaWaiverId";
    public static final String FIELD_JOB_WAIVER_JOB_SEND_ID = "jobPdaWaiverJobSendId";

    /**
     * The key column has no columnName, so it takes the field name, which is what
     * FIELD_JOB_WAIVER_ID holds.
     */
    @DatabaseField(id = true)
    private int jobPdaWaiverId;

    @DatabaseField(canBeNull = false)
    private int jobPdaWaiverJobSendId;

    public JobPdaWaiverEntity() {
    }

    /**
     * The send id stays 0 here; because it is a primitive, 0 is what gets stored.
     */
    public JobPdaWaiverEntity(int jobId) {
        jobPdaWaiverId = jobId;
    }

    public JobPdaWaiverEntity(int jobId, int jobSendId) {
        jobPdaWaiverId = jobId;
        jobPdaWaiverJobSendId = jobSendId;
    }

    public int getJobPdaWaiverId() {
        return jobPdaWaiverId;
    }

    public void setJobPdaWaiverId(int jobPdaWaiverId) {
        this.jobPdaWaiverId = jobPdaWaiverId;
    }

    public int getJobPdaWaiverJobSendId() {
        return jobPdaWaiverJobSendId;
    }

    public void setJobPdaWaiverJobSendId(int jobPdaWaiverJobSendId) {
        this.jobPdaWaiverJobSendId = jobPdaWaiverJobSendId;
    }
}

/*
 * Maps the outcomeCodeEntity table, whose only column is the outcome code string, and that code is
 * also the key.
 */
package com.zalrorix.rms.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *
 * Entity representing an Outcome Code for a job.
 *
 */
@DatabaseTable(tableName = "outcomeCodeEntity")
public class OutcomeCodeEntity{
    @DatabaseField(canBeNull = false, id = true)
    private String outcomeCode;

    public OutcomeCodeEntity() {
    }

    public OutcomeCodeEntity(String outcomeCode) {
        this.outcomeCode = outcomeCode;
    }

    public String getOutcomeCode() {
        return outcomeCode;
    }

    public void setOutcomeCode(String outcomeCode) {
        this.outcomeCode = outcomeCode;
    }

    /**
     * Returns the raw code, or null if none is set, so anything that prints the entity shows just
     * the code.
     */
    @Override
    public String toString() {
        return outcomeCode;
    }
}

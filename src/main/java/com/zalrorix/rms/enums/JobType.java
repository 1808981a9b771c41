/*
 * Two job kinds with int ids 0 and 1, and a lookup map so stored ids parse back to constants.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobType {
    Recovery(0),
    Roadside(1);

    private final int JobTypeId;

    JobType(int jobTypeId) {
        this.JobTypeId = jobTypeId;
    }

    private static final Map<Integer, JobType> intToTypeMap = new HashMap<Integer, JobType>();

    // Static initializer
    static {
        for (JobType type : JobType.values()) {
            intToTypeMap.put(type.getJobTypeId(), type);
        }
    }

    public int getJobTypeId() {
        return JobTypeId;
    }

    /**
     * Any other id, such as 2, gives Recovery.
     */
    public static JobType parse(int x) {
        JobType mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Recovery;

        return mt;
    }
}

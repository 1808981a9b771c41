/*
 * Job lifecycle states keyed by int id, 0 to 6 in order plus 99 for cancelled, with parse reading
 * stored ids back.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobStatus {
    NEW(0),
    RE_DEPLOYED(1),
    ACCEPTED(2),
    ON_ROUTE(3),
    AT_SCENE(4),
    CLEAR(5),
    COMPLETE(6),
    CANCELLED(99);

    private final int JobStatusId;

    JobStatus(int jobStatusId) {
        this.JobStatusId = jobStatusId;
    }

    private static final Map<Integer, JobStatus> intToTypeMap = new HashMap<Integer, JobStatus>();

    // Static initializer
    static {
        for (JobStatus type : JobStatus.values()) {
            intToTypeMap.put(type.getJobStatusId(), type);
        }
    }

    public int getJobStatusId() {
        return JobStatusId;
    }

    /**
     * Unmapped ids, such as 7, come back as NEW.
     */
    public static JobStatus parse(int x) {
        JobStatus mt = intToTypeMap.get(x);

        if (mt == null)
            mt = NEW;

        return mt;
    }
}

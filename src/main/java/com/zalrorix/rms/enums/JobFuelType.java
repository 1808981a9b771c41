/*
 * Fuel types keyed by int id, with 99 as the catch-all, converted back from stored ids by parse.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobFuelType {

    Diesel(0),
    Petrol(1),
    EV(2),
    Hybrid(3),
    Hydrogen(4),
    LPG(5),
    Other(99);

    private final int JobFuelTypeId;

    JobFuelType(int JobFuelTypeId) {
        this.JobFuelTypeId = JobFuelTypeId;
    }

    private static final Map<Integer, JobFuelType> intToTypeMap = new HashMap<Integer, JobFuelType>();

    // Static initializer
    static {
        for (JobFuelType type : JobFuelType.values()) {
            intToTypeMap.put(type.getFuelTypeId(), type);
        }
    }

    public int getFuelTypeId() {
        return JobFuelTypeId;
    }

    /**
     * Any id outside 0–5 and 99, such as 6, maps to Other, so the result is never null.
     */
    public static JobFuelType parse(int x) {
        JobFuelType mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Other;

        return mt;
    }
}

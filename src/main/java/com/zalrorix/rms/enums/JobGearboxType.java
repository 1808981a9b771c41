/*
 * Gearbox kinds keyed by int id, with a lookup map for parsing stored values.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobGearboxType {

    Manual(0),
    Auto(1),
    Manual_4WD(2),
    Auto_4WD(3),
    Unknown(99);

    private final int JobGearboxTypeId;

    JobGearboxType(int jobGearboxTypeId) {
        this.JobGearboxTypeId = jobGearboxTypeId;
    }

    private static final Map<Integer, JobGearboxType> intToTypeMap = new HashMap<Integer, JobGearboxType>();

    // Static initializer
    static {
        for (JobGearboxType type : JobGearboxType.values()) {
            intToTypeMap.put(type.getGearboxTypeId(), type);
        }
    }

    public int getGearboxTypeId() {
        return JobGearboxTypeId;
    }

    /**
     * Unmapped ids fall back to Manual, not Unknown: parse(7) gives Manual, and only 99 gives
     * Unknown.
     */
    public static JobGearboxType parse(int x) {
        JobGearboxType mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Manual;

        return mt;
    }
}

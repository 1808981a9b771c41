/*
 * Pairs the two media kinds with int ids 0 and 1 and parses ids back through a lookup map.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum FileType {

    Video(0),
    Image(1);

    private final int TypeId;

    FileType(int typeId) {
        this.TypeId = typeId;
    }

    private static final Map<Integer, FileType> intToTypeMap = new HashMap<Integer, FileType>();

    // Static initializer
    static {
        for (FileType type : FileType.values()) {
            intToTypeMap.put(type.getTypeId(), type);
        }
    }

    public int getTypeId() {
        return TypeId;
    }

    /**
     * Any other id, such as 2, comes back as Video rather than null.
     */
    public static FileType parse(int x) {
        FileType mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Video;

        return mt;
    }
}

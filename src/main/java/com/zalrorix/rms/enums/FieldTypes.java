/*
 * Gives form field kinds fixed int ids, and parse converts a stored id back through a map built
 * when the enum loads.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum FieldTypes {
    Single_Line_Text(0),
    Multi_Line_Text(1),
    Numeric_Text(2),
    Date(3),
    Time(4),
    Date_Time(5),
    Checkbox(6),
    Damage_Diagram(7),
    Signature_Capture(8),
    Dropdown_List(9),
    Label(10),
    Photo(11),
    Checkbox_List(12),
    /**
     * 99 is the catch-all, and parse also returns it for any unmapped id, such as 13.
     */
    UNKNOWN(99);

    private final int FieldTypeId;

    FieldTypes(int fieldTypeId) {
        this.FieldTypeId = fieldTypeId;
    }

    private static final Map<Integer, FieldTypes> intToTypeMap = new HashMap<Integer, FieldTypes>();

    // Static initializer
    static {
        // Ids must stay unique; a duplicate would replace the earlier constant in the map.
        for (FieldTypes type : FieldTypes.values()) {
            intToTypeMap.put(type.getFieldTypeId(), type);
        }
    }

    public int getFieldTypeId() {
        return FieldTypeId;
    }

    public static FieldTypes parse(int x) {
        FieldTypes mt = intToTypeMap.get(x);

        if (mt == null)
            mt = UNKNOWN;

        return mt;
    }
}

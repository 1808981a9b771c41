/*
 * Three fuel entry settings with int ids, parsed back through a map and listed by name for
 * display.
 */
package com.zalrorix.rms.enums;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum FuelEntryOption {

    Disabled(0),
    Enabled(1),
    Enabled_Force_Image(2);

    private final int FuelEntryOptionId;

    FuelEntryOption(int fuelEntryOptionId) {
        this.FuelEntryOptionId = fuelEntryOptionId;
    }

    private static final Map<Integer, FuelEntryOption> intToTypeMap = new HashMap<Integer, FuelEntryOption>();

    // Static initializer
    static {
        for (FuelEntryOption type : FuelEntryOption.values()) {
            intToTypeMap.put(type.getFuelEntryOptionId(), type);
        }
    }

    public int getFuelEntryOptionId() {
        return FuelEntryOptionId;
    }

    /**
     * Unknown ids, such as 5, give Enabled.
     */
    public static FuelEntryOption parse(int x) {
        FuelEntryOption mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Enabled;

        return mt;
    }

    @Override
    public String toString() {
        return this.name();
    }

    /**
     * Arrays.toString gives "[Disabled, Enabled, Enabled_Force_Image]". The regex strips the first
     * and last characters, and splitting on ", " leaves the three names. This depends on toString
     * returning name() and on no name containing a comma.
     */
    public static String[] getNames() {
        return Arrays.toString(FuelEntryOption.class.getEnumConstants()).replaceAll("^.|.$", "").split(", ");
    }
}

/*
 * Maps the vehicle body types used for damage images to fixed int ids and back. parse looks ids up
 * in a map that is filled once when the enum loads.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum DamageImageType {

    Bike(0),
    Car(1),
    Caravan(2),
    Coach(3),
    Truck(4),
    Van(5);

    private final int DamageImageTypeId;

    DamageImageType(int damageImageTypeId) {
        this.DamageImageTypeId = damageImageTypeId;
    }

    private static final Map<Integer, DamageImageType> intToTypeMap = new HashMap<Integer, DamageImageType>();

    // Static initializer
    static {
        // Filled here rather than in the constructor, because static fields aren't set yet while
        // the constants are being built.
        for (DamageImageType type : DamageImageType.values()) {
            intToTypeMap.put(type.getDamageImageTypeId(), type);
        }
    }

    public int getDamageImageTypeId() {
        return DamageImageTypeId;
    }

    /**
     * Unknown ids fall back to Car, so parse(7) returns Car and never null.
     */
    public static DamageImageType parse(int x) {
        DamageImageType mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Car;

        return mt;
    }
}

/*
 * Reasons for refusing a job, each with an int id and a readable label, plus parse to turn a
 * stored id back into a reason. Ids run from 0 to 19 and then 100, and a map built when the enum
 * loads resolves them.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobRefusalCode {
    /**
     * Each constant has its own body that overrides toString with readable text. name() and
     * valueOf still use the identifiers, while toString gives the label. Those bodies also make
     * getClass() return a per-constant subclass, so use getDeclaringClass() to get JobRefusalCode
     * itself.
     */
    Night_Control(0) {
        public String toString() {
            return "Night Control";
        }
    },
    Too_busy_to_deal(1) {
        public String toString() {
            return "Too busy to deal";
        }
    },
    Out_of_area(2) {
        public String toString() {
            return "Out of area";
        }
    },
    Extreme_weather_conditions(3) {
        public String toString() {
            return "Extreme weather conditions";
        }
    },
    Extreme_traffic_conditions(4) {
        public String toString() {
            return "Extreme traffic conditions";
        }
    },
    /**
     * The label is shorter than the name, so text built from name() and text built from toString()
     * differ here.
     */
    No_vehicles_facilities_available(5) {
        public String toString() {
            return "No facilities available";
        }
    },
    No_staff_available(6) {
        public String toString() {
            return "No staff available";
        }
    },
    In_dispute_with_organisation_or_member(7) {
        public String toString() {
            return "In dispute with organisation or member";
        }
    },
    /**
     * The label says "meet ETA" while the name says "attend within ETA".
     */
    Unable_to_attend_within_ETA(8) {
        public String toString() {
            return "Unable to meet ETA";
        }
    },
    Unable_to_do_recovery_after_roadside_assist(9) {
        public String toString() {
            return "Unable to do recovery after roadside assist";
        }
    },
    Temporarily_unavailable_or_off_duty_or_closed(10) {
        public String toString() {
            return "Temporarily unavailable or off duty or closed";
        }
    },
    Guarantee_of_payment_not_given(11) {
        public String toString() {
            return "Guarantee of payment not given";
        }
    },
    No_License_for_this_class(12) {
        public String toString() {
            return "No License for this class";
        }
    },
    Out_of_Driver_hours(13) {
        public String toString() {
            return "Out of Driver hours";
        }
    },
    Unable_to_do_job_or_supply_parts(14) {
        public String toString() {
            return "Unable to do job or supply parts";
        }
    },
    Already_working_for_this_organisation(15) {
        public String toString() {
            return "Already working for this organisation";
        }
    },
    Telephone_or_modem_no_answer(16) {
        public String toString() {
            return "Telephone or modem no answer";
        }
    },
    Telephone_or_modem_repeatedly_engaged(17) {
        public String toString() {
            return "Telephone or modem repeatedly engaged";
        }
    },
    Telephone_or_modem_unobtainable(18) {
        public String toString() {
            return "Telephone or modem unobtainable";
        }
    },
    Passed_to_fitter(19) {
        public String toString() {
            return "Passed to fitter";
        }
    },
    /**
     * Ids jump to 100, so 20 to 99 are unmapped and parse gives the fallback for them.
     */
    Retransmit_request(100) {
        public String toString() {
            return "Retransmit request";
        }
    };

    /**
     * The stored id, returned by getjobRefusalCodeId and used as the map key.
     */
    private final int jobRefusalCodeId;

    JobRefusalCode(int jobRefusalCodeId) {
        this.jobRefusalCodeId = jobRefusalCodeId;
    }

    private static final Map<Integer, JobRefusalCode> intToTypeMap = new HashMap<Integer, JobRefusalCode>();

    // Static initializer
    static {
        // Filled only after every constant and its body exists, because constants are built before
        // static fields are set. A duplicate id would overwrite the earlier entry.
        for (JobRefusalCode type : JobRefusalCode.values()) {
            intToTypeMap.put(type.getjobRefusalCodeId(), type);
        }
    }

    public int getjobRefusalCodeId() {
        return jobRefusalCodeId;
    }

    /**
     * Unknown ids fall back to Too_busy_to_deal, so parse(50) returns that reason rather than
     * null.
     */
    public static JobRefusalCode parse(int x) {
        JobRefusalCode mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Too_busy_to_deal;

        return mt;
    }
}

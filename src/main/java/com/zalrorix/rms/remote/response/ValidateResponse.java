/*
 * Parses a PDA validation reply into a validity flag, the server time, a soft update flag and API
 * level expiry details. Fields 0 and 1 are always parsed. Fields 3 to 6 are each parsed only when
 * non-null and non-empty, otherwise they keep their defaults of false or null.
 */
package com.zalrorix.rms.remote.response;

import com.zalrorix.rms.remote.BaseMessageData;
import com.zalrorix.rms.remote.ParseUtils;

import java.util.Date;

@SuppressWarnings("FieldCanBeLocal")
public class ValidateResponse extends BaseMessageData {
    private boolean pdaValid;
    private Date serverDateTime;
    private boolean softUpdateRequire;
    private boolean apiLevelExpired;                // Is the API level expired.
    private boolean apiLevelExpiresIn2Months;       // Does the API level expire in 2 months time?
    private Date apiLevelExpiryDate;                // What is the expiry date for this API level?

    public ValidateResponse(String messageData) {
        super(2, messageData);
    }

    @Override
    protected void setMembers() {
        pdaValid = ParseUtils.parseBoolean(messageDataFields[0]);
        serverDateTime = ParseUtils.parseDateTime(messageDataFields[1]);
        // The nested checks skip empty text, so a blank field leaves the flag false instead of
        // handing "" to ParseUtils.
        if (messageDataFields[3] != null)
            if (messageDataFields[3].length() > 0)
                softUpdateRequire = ParseUtils.parseBoolean(messageDataFields[3]);
        if (messageDataFields[4] != null)
            if (messageDataFields[4].length() > 0)
                apiLevelExpired = ParseUtils.parseBoolean(messageDataFields[4]);
        if (messageDataFields[5] != null)
            if (messageDataFields[5].length() > 0)
                apiLevelExpiresIn2Months = ParseUtils.parseBoolean(messageDataFields[5]);
        // A blank field 6 leaves the expiry date null, so callers must check for null before using
        // it.
        if (messageDataFields[6] != null)
            if (messageDataFields[6].length() > 0)
                apiLevelExpiryDate = ParseUtils.parseDateTime(messageDataFields[6]);
    }

    public boolean getPdaValid() {
        return pdaValid;
    }

    public Date getServerDateTime() {
        return serverDateTime;
    }

    public boolean getSoftUpdateRequire() {
        return softUpdateRequire;
    }

    public boolean getApiLevelExpired() {
        return apiLevelExpired;
    }

    public boolean getApiLevelExpiresIn2Months() {
        return apiLevelExpiresIn2Months;
    }

    public Date getApiLevelExpiryDate() {
        return apiLevelExpiryDate;
    }
}

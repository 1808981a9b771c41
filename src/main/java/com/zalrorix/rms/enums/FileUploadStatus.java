/*
 * Upload states carry ids spaced five apart, and parse turns a stored id back into a state.
 */
package com.zalrorix.rms.enums;

import java.util.HashMap;
import java.util.Map;

public enum FileUploadStatus {

    New(0),
    Taken(5),
    Transcoding(10),
    ReadyToSend(15),
    Sending(20),
    Failed(25),
    Sent(30);


    private final int statusId;

    FileUploadStatus(int uploadStatusId) {
        this.statusId = uploadStatusId;
    }

    private static final Map<Integer, FileUploadStatus> intToTypeMap = new HashMap<Integer, FileUploadStatus>();

    // Static initializer
    static {
        for (FileUploadStatus type : FileUploadStatus.values()) {
            intToTypeMap.put(type.getStatusId(), type);
        }
    }

    public int getStatusId() {
        return statusId;
    }

    /**
     * Only exact ids match: parse(12) gives the fallback Taken, not a neighbouring state, and null
     * is never returned.
     */
    public static FileUploadStatus parse(int x) {
        FileUploadStatus mt = intToTypeMap.get(x);

        if (mt == null)
            mt = Taken;

        return mt;
    }
}

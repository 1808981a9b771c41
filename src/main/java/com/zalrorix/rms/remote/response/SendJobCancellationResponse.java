/*
 * Reads the job send id of a job cancellation message by parsing the first message field as an
 * integer.
 */
package com.zalrorix.rms.remote.response;

import com.zalrorix.rms.remote.BaseMessageData;

public class SendJobCancellationResponse extends BaseMessageData {
    private int JobSendId;

    public SendJobCancellationResponse(String messageData) {
        super(1, messageData);
    }


    @Override
    protected void setMembers() {
        JobSendId = Integer.parseInt(messageDataFields[0]);

    }

    public int getJobSendId() {
        return JobSendId;
    }
}

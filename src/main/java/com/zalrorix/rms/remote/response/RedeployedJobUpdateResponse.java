/*
 * Reads a redeployed job status update from the message fields: a numeric job send id, an accepted
 * flag and four date-times, then an optional outcome code, notes and speedo reading. setMembers
 * fills the fields and the getters only read them, and optional parts missing from the message
 * leave their fields null.
 */
package com.zalrorix.rms.remote.response;

import android.text.TextUtils;

import com.zalrorix.rms.remote.BaseMessageData;
import com.zalrorix.rms.remote.ParseUtils;

import java.util.Date;

/*
 * Message from the server carrying the updated status of a redeployed job.
 */
public class RedeployedJobUpdateResponse extends BaseMessageData 
{
	
	private int JobSendId;
	private boolean JobAcceptedByDriver;
	private Date JobOnRouteDateTime;
	private Date JobAtSceneDateTime;
	private Date JobClearDateTime;
	private Date JobCompleteDateTime;
	private String JobOutcomeCode;
	private String JobOutcomeNotes;
	private String JobSpeedoReading;

	public RedeployedJobUpdateResponse(String messageData) 
	{
		super(6, messageData);
	}	
	
	/**
	 * The first six fields are indexed without a length check, so a shorter message throws
	 * ArrayIndexOutOfBoundsException, and field 0 must parse as an int.
	 */
	@Override
	protected void setMembers() 
	{
    	// extract values and assign them to specific members
		JobSendId = Integer.parseInt(this.messageDataFields[0]);
		JobAcceptedByDriver = ParseUtils.parseBoolean(this.messageDataFields[1]);
		JobOnRouteDateTime = ParseUtils.parseDateTime(this.messageDataFields[2]);
		JobAtSceneDateTime = ParseUtils.parseDateTime(this.messageDataFields[3]);
		JobClearDateTime = ParseUtils.parseDateTime(this.messageDataFields[4]);
		JobCompleteDateTime = ParseUtils.parseDateTime(this.messageDataFields[5]);		
		if(this.messageDataFields.length > 6){
			// An outcome made only of digits, such as "5", is dropped and the code stays null,
			// while "A5" is kept.
			if(!TextUtils.isDigitsOnly(this.messageDataFields[6])){
				JobOutcomeCode = this.messageDataFields[6];
			}			
		}
		if(this.messageDataFields.length > 7){
			JobOutcomeNotes = this.messageDataFields[7];			
		}
		if(this.messageDataFields.length > 8){
			JobSpeedoReading = this.messageDataFields[8];
		}
	}
	
	public int getJobSendId(){ return JobSendId; }
	public boolean getJobAcceptedByDriver(){ return JobAcceptedByDriver; }
	public Date getJobOnRouteDateTime(){ return JobOnRouteDateTime; }
	public Date getJobAtSceneDateTime(){ return JobAtSceneDateTime; }
	public Date getJobClearDateTime(){ return JobClearDateTime; }
	public Date getJobCompleteDateTime(){ return JobCompleteDateTime; }	
	public String getJobOutcomeCode(){ return JobOutcomeCode; }
	public String getJobOutcomeNotes(){ return JobOutcomeNotes; }
	public String GetJobSpeedoReading() {return JobSpeedoReading;}

}

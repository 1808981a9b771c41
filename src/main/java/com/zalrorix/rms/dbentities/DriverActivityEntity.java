/*
 * Maps one driver activity to its table, with the start and optional end time, type id, driver id,
 * registration and comments. It also derives a display name and a readable duration from those
 * fields. The name comes from a lookup of the type id through the DriverActivityTypeManager
 * singleton. The duration text is built on top of getActivityDurationInMinutes, and an activity
 * with no end time is measured up to the present moment.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.entityManagers.DriverActivityTypeManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "DriverActivityEntity")
public class DriverActivityEntity {
	
	public static final String FIELD_DRIVERACTIVITY_ID = "DrvActId";
	public static final String FIELD_DRIVERACTIVITY_TYPEID = "DrvActTypeId";
	public static final String FIELD_DRIVERACTIVITY_DRIVERID = "DrvActDriverId";
	public static final String FIELD_DRIVERACTIVITY_STARTDATETIME = "DrvActStartDateTime";
	public static final String FIELD_DRIVERACTIVITY_ENDDATETIME = "DrvActEndDateTime";	
	public static final String FIELD_DRIVERACTIVITY_MUSTHAVEREGISTRATION = "DrvActMustHaveRegistration";	
	public static final String FIELD_DRIVERACTIVITY_COMMENTS= "DrvActComments";
	public static final String FIELD_DRIVERACTIVITY_REGISTRATION = "DrvActRegistration";
		
	/**
	 * The database assigns this id on insert. The int constructor can set it ahead of that, for
	 * example to build a keyed entity for a lookup.
	 */
	@DatabaseField(columnName = FIELD_DRIVERACTIVITY_ID, generatedId = true)
	private int DrvActId;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_DRIVERACTIVITY_TYPEID)
	private int DrvActTypeId;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_DRIVERACTIVITY_DRIVERID)
	private int DrvActDriverId;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_DRIVERACTIVITY_STARTDATETIME)
	private Date DrvActStartDateTime;
	
	@DatabaseField(canBeNull = true, columnName = FIELD_DRIVERACTIVITY_ENDDATETIME)
	private Date DrvActEndDateTime;
	
	@DatabaseField(canBeNull = true, columnName = FIELD_DRIVERACTIVITY_MUSTHAVEREGISTRATION)
	private boolean DrvActMustHaveRegistration;
		
	@DatabaseField(canBeNull = true, columnName = FIELD_DRIVERACTIVITY_COMMENTS)
	private String DrvActComments;
		
	@DatabaseField(canBeNull = true, columnName = FIELD_DRIVERACTIVITY_REGISTRATION)
	private String DrvActRegistration;
 		
	public DriverActivityEntity(){
		
	}
	
	public DriverActivityEntity(int id){
		this.DrvActId =  id;
	}

	public String getActivityName(){
		
		// Returns an empty string when the manager has no type with this id, so callers never get
		// null from this method.
		DriverActivityTypeEntity actType = DriverActivityTypeManager.getInstance().getDriverActivityTypeById(this.getDrvActTypeId());
		if(actType != null)
			return actType.getName() ;
		else 
			return "";
	}
	
	/**
	 * Whole minutes between start and end, truncated toward zero. For example, 1h59m59s gives 119.
	 * A null start time throws NullPointerException.
	 */
	public long getActivityDurationInMinutes() { 
		Date start = this.getDrvActStartDateTime();
		Date end = new Date();
		if(this.getDrvActEndDateTime() != null)
			end = this.getDrvActEndDateTime();

		return (int)( (end.getTime() - start.getTime())/60000 );
	}
	
	/**
	 * Worked examples: 125 minutes gives "2 hours 5 minutes", 60 gives "1 hour " with a trailing
	 * space, 600 gives "10 hours ", and 601 gives "Over 10 hours". Any exception, such as a null
	 * start time, returns the clock message.
	 */
	public String getActivityDurationText() {
		try {
			long minutes = this.getActivityDurationInMinutes(); 
			// The end time is worked out again here because the minutes value alone cannot tell a
			// zero-length or negative interval from one that is under a minute.
			Date end = this.getDrvActEndDateTime() != null ? this.getDrvActEndDateTime() : new Date();
			// Durations under one minute truncate to 0 but have an end time after the start time.
			if(minutes <= 0 && !end.after(this.getDrvActStartDateTime())) return "End time is on or before Start time";
			if(minutes <= 0) return "Less than 1 minute";
			if(minutes > 10 * 60) return "Over 10 hours";		
			int hours = (int)( minutes / 60);
			int minutesPart = (int)(minutes % 60);
			String durationText = "";
			if(hours > 0) {
				durationText += hours + " hour";
				if(hours > 1) durationText += "s";
				durationText += " ";
			}
			if(minutesPart > 0) {
				durationText += minutesPart + " minute";
				if(minutesPart > 1) durationText += "s";			
			}
			return durationText;		
		} catch (Exception e) {
			return "Please, check the clock on your device";
		}			
	}
	
	public int getDrvActId() {
		return DrvActId;
	}
	public void setDrvActId(int drvActId) {
		DrvActId = drvActId;
	}
	public int getDrvActTypeId() {
		return DrvActTypeId;
	}
	public void setDrvActTypeId(int drvActTypeId) {
		DrvActTypeId = drvActTypeId;
	}
	public int getDrvActDriverId() {
		return DrvActDriverId;
	}
	public void setDrvActDriverId(int drvActDriverId) {
		DrvActDriverId = drvActDriverId;
	}
	public Date getDrvActStartDateTime() {
		return DrvActStartDateTime;
	}
	public void setDrvActStartDateTime(Date drvActStartDateTime) {
		DrvActStartDateTime = drvActStartDateTime;
	}
	public Date getDrvActEndDateTime() {
		return DrvActEndDateTime;
	}
	public void setDrvActEndDateTime(Date drvActEndDateTime) {
		DrvActEndDateTime = drvActEndDateTime;
	}
	public boolean isDrvActMustHaveRegistration() {
		return DrvActMustHaveRegistration;
	}
	public void setDrvActMustHaveRegistration(boolean drvActMustHaveRegistration) {
		DrvActMustHaveRegistration = drvActMustHaveRegistration;
	}
	public String getDrvActComments() {
		return DrvActComments;
	}
	public void setDrvActComments(String drvActComments) {
		DrvActComments = drvActComments;
	}
	public String getDrvActRegistration() {
		return DrvActRegistration;
	}
	public void setDrvActRegistration(String drvActRegistration) {
		DrvActRegistration = drvActRegistration;
	}
}

/*
 * Maps one recovery report to the "recoveryReport" table through ORMLite, keyed by the job send id
 * that the caller supplies. Multi-choice answers are each packed into one int bit set: vehicle
 * condition, weather, items present and lift checks. For each set, a has/add method pair tests and
 * sets the id bits of one choice. Lift type and time of day are stored as enum names, and the two
 * images as byte arrays. The signature path and the pen table carry no annotation, so they live
 * only in memory and are lost when the row is reloaded.
 */
package com.zalrorix.rms.dbentities;

import android.graphics.Path;

import com.zalrorix.rms.enums.RecoveryReportLiftCheck;
import com.zalrorix.rms.enums.RecoveryReportLiftType;
import com.zalrorix.rms.enums.RecoveryReportTimeOfDay;
import com.zalrorix.rms.enums.RecoveryReportVehicleCondition;
import com.zalrorix.rms.enums.RecoveryReportWeather;
import com.zalrorix.rms.ui.widgets.HedgehogDrawingPen;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Hashtable;

@DatabaseTable(tableName = "recoveryReport")
public class RecoveryReportEntity {
	
	/**
	 * With id = true and no generatedId, the database does not assign this key, so it must be set
	 * through the constructor or the setter before the row is saved.
	 */
	@DatabaseField(id = true)
	private int jobSendId;
	
	@DatabaseField(canBeNull = true)
	private boolean damageDrawn;
	
	@DatabaseField(canBeNull = false)
	private int driverId;
	
	/**
	 * Bit set of RecoveryReportVehicleCondition ids, read and extended through
	 * hasVehicleConditionValue and addVehicleConditionValue.
	 */
	@DatabaseField(canBeNull = false)
	private int vehicleCleanlinessValues;
	
	/**
	 * Bit set of RecoveryReportWeather ids, handled by hasWeatherValue and addWeatherValue.
	 */
	@DatabaseField(canBeNull = false)
	private int weatherValues;
	
	/**
	 * Bit set of ItemsPresentEntity ids, handled by hasItemsPresentEntity and
	 * addItemsPresentEntity.
	 */
	@DatabaseField(canBeNull = false)
	private int itemsPresentValues;
	
	/**
	 * ENUM_STRING stores the constant's name, so the row holds text and depends on the enum's
	 * names, not its order.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	private RecoveryReportLiftType liftType;
	
	/**
	 * Bit set of RecoveryReportLiftCheck ids, handled by hasLiftCheckValue and addLiftCheckValue.
	 */
	@DatabaseField(canBeNull = false)
	private int liftCheckValues;
	
	@DatabaseField(canBeNull = true, dataType = DataType.ENUM_STRING)
	private RecoveryReportTimeOfDay timeOfDay;
	
	@DatabaseField(canBeNull = true)
	private String comments;
	
	@DatabaseField(canBeNull = true)
	private String customerName;
	
	@DatabaseField(canBeNull = true)
 	private Date dateTime;
	
	@DatabaseField(canBeNull = true)
	private boolean signatureRefused;
	
	@DatabaseField(canBeNull = true)
	private boolean unattendedDelivery;
	
	@DatabaseField(canBeNull = true)
	private boolean noInspectionOnArrival;
	
	@DatabaseField(canBeNull = true)
	private String customerEmail;
	
	/**
	 * A new object starts at -1, and a row read back from the database takes whatever value was
	 * stored.
	 */
	@DatabaseField(canBeNull = false)
	private int damageImageId = -1;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
	private byte[] customerSignatureImage;
	
	@DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
	private byte[] damageImage;
	
	/**
	 * Has no DatabaseField, so it is never written or read by ORMLite.
	 */
	private Path signaturePath;
	
	/**
	 * Also unpersisted, holding pens keyed by Integer for the current session only.
	 */
	private Hashtable<Integer, HedgehogDrawingPen> pens;
	
	/**
	 * ORMLite builds loaded rows through this no-arg constructor.
	 */
	public RecoveryReportEntity()
	{
		
	}
	
	/**
	 * Sets only the key, and every other field keeps its default.
	 */
	public RecoveryReportEntity(int jobSendId)
	{
		this.jobSendId = jobSendId;
	}
	
	public int getJobSendId() 
	{
		return jobSendId;
	}
	
	public void setJobSendId(int jobSendId) 
	{
		this.jobSendId = jobSendId;
	}
	
	public void setDamageDrawn(boolean drawn)
	{
		damageDrawn = drawn;
	}
	
	public boolean isDamageDrawn()
	{
		return damageDrawn;
	}

	public int getDriverId() 
	{
		return driverId;
	}

	public void setDriverId(int driverId) 
	{
		this.driverId = driverId;
	}
	
	public int getVehicleCleanlinessValues() 
	{
		return vehicleCleanlinessValues;
	}

	public void setVehicleCleanlinessValues(int vehicleCleanlinessValues) 
	{
		this.vehicleCleanlinessValues = vehicleCleanlinessValues;
	}

	public int getWeatherValues() 
	{
		return weatherValues;
	}

	public void setWeatherValues(int weatherValues) 
	{
		this.weatherValues = weatherValues;
	}

	public int getItemsPresentValues() 
	{
		return itemsPresentValues;
	}

	public void setItemsPresentValues(int itemsPresentValues) 
	{
		this.itemsPresentValues = itemsPresentValues;
	}

	public RecoveryReportLiftType getLiftType() 
	{
		return liftType;
	}

	public void setLiftType(RecoveryReportLiftType liftType) 
	{
		this.liftType = liftType;
	}

	public int getLiftCheckValues() 
	{
		return liftCheckValues;
	}

	public void setLiftCheckValues(int liftCheckValues) 
	{
		this.liftCheckValues = liftCheckValues;
	}
	
	public RecoveryReportTimeOfDay getTimeOfDay() 
	{
		return timeOfDay;
	}

	public void setTimeOfDay(RecoveryReportTimeOfDay timeOfDay) 
	{
		this.timeOfDay = timeOfDay;
	}

	public String getComments() 
	{
		return comments;
	}

	public void setComments(String comments) 
	{
		this.comments = comments;
	}

	public String getCustomerName() 
	{
		return customerName;
	}

	public void setCustomerName(String customerName) 
	{
		this.customerName = customerName;
	}

	public Path getSignaturePath() 
	{
		return signaturePath;
	}

	public void setSignaturePath(Path signaturePath) 
	{
		this.signaturePath = signaturePath;
	}

	public Date getDateTime() 
	{
		return dateTime;
	}

	public void setDateTime(Date dateTime) 
	{
		this.dateTime = dateTime;
	}

	public boolean isSignatureRefused() 
	{
		return signatureRefused;
	}

	public void setSignatureRefused(boolean signatureRefused) 
	{
		this.signatureRefused = signatureRefused;
	}
	
	public boolean isUnattendedDelivery() 
	{
		return unattendedDelivery;
	}

	public void setUnattendedDelivery(boolean unattendedDelivery) 
	{
		this.unattendedDelivery = unattendedDelivery;
	}
	
	public boolean isNoInspectionOnArrival() 
	{
		return noInspectionOnArrival;
	}

	public void setNoInspectionOnArrival(boolean noInspectionOnArrival) 
	{
		this.noInspectionOnArrival = noInspectionOnArrival;
	}
	
	public String getCustomerEmail() 
	{
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) 
	{
		this.customerEmail = customerEmail;
	}
	
	public boolean hasItemsPresentEntity(ItemsPresentEntity ip)
	{
		// True only when every bit of the item's id is set in the stored value. With a stored
		// value of 5 (binary 101), id 4 gives 4 & 5 = 4, which is true, and id 2 gives 0, which is
		// false.
		int bit = ip.getId() & this.getItemsPresentValues();
		return bit == ip.getId();
	}
	
	public void addItemsPresentEntity(ItemsPresentEntity ip)
	{
		// The has check stops an id from being added twice. Adding the same id again would carry
		// into other bits, for example 5 + 4 = 9.
		if(!hasItemsPresentEntity(ip))
		{
			// Plain addition, so it acts as setting bits only because the check above ran first.
			// Adding id 2 to a stored 5 gives 7 (binary 111).
			this.setItemsPresentValues(this.getItemsPresentValues() + ip.getId());
		}
	}
	
	public boolean hasVehicleConditionValue(RecoveryReportVehicleCondition rrvc)
	{
		// Uses the same all-bits test as hasItemsPresentEntity, applied to the condition id.
		int bit = rrvc.getConditionId() & this.getVehicleCleanlinessValues();
		return bit == rrvc.getConditionId();
	}
	
	public void addVehicleConditionValue(RecoveryReportVehicleCondition rrvc)
	{
		// Adds the condition id only when its bits are not all present yet.
		if(!hasVehicleConditionValue(rrvc))
		{
			this.setVehicleCleanlinessValues(this.getVehicleCleanlinessValues() + rrvc.getConditionId());
		}
	}
	
	public boolean hasWeatherValue(RecoveryReportWeather rrw)
	{
		// Same all-bits test, applied to the weather id.
		int bit = rrw.getWeatherId() & this.getWeatherValues();
		return bit == rrw.getWeatherId();
	}
	
	public void addWeatherValue(RecoveryReportWeather rrw)
	{
		if(!hasWeatherValue(rrw))
		{
			this.setWeatherValues(this.getWeatherValues() + rrw.getWeatherId());
		}
	}
	
	public boolean hasLiftCheckValue(RecoveryReportLiftCheck rrlc)
	{
		// Same all-bits test, using the lift check's id from getliftCheckId.
		int bit = rrlc.getliftCheckId() & this.getLiftCheckValues();
		return bit == rrlc.getliftCheckId();
	}
	
	public void addLiftCheckValue(RecoveryReportLiftCheck rrlc)
	{
		// Guards against adding the same lift check twice, just as the other add methods do.
		if(!hasLiftCheckValue(rrlc))
		{
			this.setLiftCheckValues(this.getLiftCheckValues() + rrlc.getliftCheckId());
		}
	}

	public int getDamageImageId() 
	{
		return damageImageId;
	}

	public void setDamageImageId(int damageImageId) 
	{
		this.damageImageId = damageImageId;
	}

	public Hashtable<Integer, HedgehogDrawingPen> getPens() 
	{
		return pens;
	}

	public void setPens(Hashtable<Integer, HedgehogDrawingPen> pens) 
	{
		this.pens = pens;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes to it show up in this entity.
	 */
	public byte[] getCustomerSignatureImage() 
	{
		return customerSignatureImage;
	}

	public void setCustomerSignatureImage(byte[] customerSignatureImage) 
	{
		this.customerSignatureImage = customerSignatureImage;
	}

	public byte[] getDamageImage() 
	{
		return damageImage;
	}

	public void setDamageImage(byte[] damageImage) 
	{
		this.damageImage = damageImage;
	}
}

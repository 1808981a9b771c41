/*
 * Holds the data of a delivery report: job and driver ids, an optional damage drawing, comments,
 * the customer's signature as bytes and as a drawn Path, a refusal flag, a same-condition
 * acceptance flag, name, email and timestamp. Which items were present is packed into one long bit
 * set, which is read and extended through the ItemsPresentEntity helpers at the end.
 */
package com.zalrorix.rms.entities;

import android.graphics.Path;

import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DeliveryReportEntity {
	private int jobSendId;
	private int driverId;
	private byte[] damageImage;
	private boolean damageDrawn;
	private String comments;
	private byte[] customerSignature;
	/**
	 * Bit set of ItemsPresentEntity ids; it starts at 0, meaning no items recorded.
	 */
	private long itemsPresentValues;
	private boolean sameConditionAcceptance;
	private String customerName;
	private Date dateTime;
	private boolean customerSignatureRefused;
	private Path customerSignaturePath;
	/**
	 * ORMLite annotation allowing the column to hold null; it is the only annotated field in this
	 * class.
	 */
	@DatabaseField(canBeNull=true)
	private String customerEmail;

	
	public int getJobSendId() {
		return jobSendId;
	}

	public void setJobSendId(int jobSendId) {
		this.jobSendId = jobSendId;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	
	/**
	 * True for any array that is set, an empty one included; only null counts as no image.
	 */
	public boolean hasDamageImage() {
		return this.damageImage != null;
	}
	
	public byte[] getDamageImage() {
		return this.damageImage;
	}
	
	public void setDamageImage(byte[] _damageImage) {
		this.damageImage = _damageImage;
	}

	public void setDamageDrawn(boolean b) {
		this.damageDrawn = b;		
	}

	public boolean isDamageDrawn() {
		return this.damageDrawn;		
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public byte[] getCustomerSignature() {
		return customerSignature;
	}

	public void setCustomerSignature(byte[] bs) {
		this.customerSignature = bs;
	}
	
	public Path getCustomerSignaturePath() {
		return this.customerSignaturePath;
	}
	
	public void setCustomerSignaturePath(Path value) {
		this.customerSignaturePath = value;
	}

	public long getItemsPresentValues() {
		return itemsPresentValues;
	}

	public void setItemsPresentValues(long itemsPresentValues) {
		this.itemsPresentValues = itemsPresentValues;
	}
	
	public boolean isSameConditionAcceptance() {
		return sameConditionAcceptance;
	}

	public void setSameConditionAcceptance(boolean sameConditionAcceptance) {
		this.sameConditionAcceptance = sameConditionAcceptance;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}	
	
	public boolean isCustomerSignatureRefused() {
		return customerSignatureRefused;
	}

	public void setCustomerSignatureRefused(boolean customerSignatureRefused) {
		this.customerSignatureRefused = customerSignatureRefused;
	}	
	
	/**
	 * True when every bit of the id is set in the stored value: with value 5 (binary 101), id 4
	 * gives 4 & 5 = 4, so present, while id 2 gives 0, so absent. An id of 0 always reports
	 * present.
	 */
	public boolean hasItemsPresentEntity(ItemsPresentEntity ip) {
		return (ip.getId() & getItemsPresentValues()) == ip.getId();
	}

	/**
	 * Adding the id acts as setting its bit only because the check above skips ids already
	 * present: value 5 with id 2 becomes 7. This holds when each id is a single distinct bit.
	 */
	public void addItemsPresentEntity(ItemsPresentEntity ip) {
		if (!hasItemsPresentEntity(ip)) {
			setItemsPresentValues(getItemsPresentValues() + ip.getId());
		}
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}
	
}

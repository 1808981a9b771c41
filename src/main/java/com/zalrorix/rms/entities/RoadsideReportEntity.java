/*
 * Holds a roadside report: job and driver ids, customer name, email, comments, the signature as
 * bytes and as a drawn Path, a refusal flag and a timestamp. Each instance gets its own random
 * UUID, and accepted statements are packed into one long bit set handled by the
 * AcceptanceStatementEntity helpers.
 */
package com.zalrorix.rms.entities;

import android.graphics.Path;

import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;

import java.util.Date;
import java.util.UUID;

public class RoadsideReportEntity {
	
	private int jobSendId;
	private String customerName;
	private byte[] customerSignature;
	private boolean signatureRefused;
	private long acceptanceValues;
	private Date datetime;
	private String customerEmailAddress;
	/**
	 * Generated on construction, so every new report has an id before it is saved; the setter
	 * replaces it, for example with an id read back from storage.
	 */
	private UUID roadsideReportId = UUID.randomUUID();
	private int driverId;
	private Path customerSignaturePath;
	private String comments;
	
	public UUID getRoadsideReportId() {
		return roadsideReportId;
	}

	public void setRoadsideReportId(UUID roadsideReportId) {
		this.roadsideReportId = roadsideReportId;
	}
		
	public int getJobSendId() {
		return jobSendId;
	}
	
	public void setJobSendId(int jobSendId) {
		this.jobSendId = jobSendId;
	}
	
	public String getCustomerName(){
		return this.customerName;
	}
	
	public void setCustomerName(String name){
		this.customerName = name;
	}
	
	public byte[] getCustomerSignature(){
		return this.customerSignature;
	}
	
	public void setCustomerSignature(byte[] sig){
		this.customerSignature = sig;
	}	
	
	public long getAcceptanceValues(){
		return this.acceptanceValues;
	}
	
	public void setAcceptanceValues(long value){
		this.acceptanceValues = value;
	}
	
	public String getCustomerEmailAddress(){
		return this.customerEmailAddress;
	}
	
	public void setCustomerEmailAddress(String email){
		this.customerEmailAddress = email;
	}
	
	public boolean isSignatureRefused() {
		return signatureRefused;
	}

	public void setSignatureRefused(boolean signatureRefused) {
		this.signatureRefused = signatureRefused;
	}
	
	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}	

	/**
	 * Static and unrelated to the fields: true when all bits of cv are set in wv, so cv 2 with wv
	 * 6 is true and cv 1 with wv 6 is false; cv 0 always passes.
	 */
	public static boolean hasWeatherValue(int cv, int wv) {
		return (cv & wv) == cv;
	}
	
	/**
	 * Same subset test on the stored value: with acceptanceValues 3, an id of 2 is present and an
	 * id of 4 is not.
	 */
	public boolean HasAcceptanceStatementValue(AcceptanceStatementEntity ase) {
		return (ase.getId() & getAcceptanceValues()) == ase.getId();
	}

	/**
	 * Addition acts as setting the bit because ids already present are skipped: value 3 plus id 4
	 * gives 7.
	 */
	public void AddAcceptanceStatementValue(AcceptanceStatementEntity ase) {
		if (!HasAcceptanceStatementValue(ase)) {
			setAcceptanceValues(getAcceptanceValues() + ase.getId());
		}
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	} 

	public Path getCustomerSignaturePath() {
		return customerSignaturePath;
	}

	public void setCustomerSignaturePath(Path customerSignaturePath) {
		this.customerSignaturePath = customerSignaturePath;
	}
	
	public String getComments() {
		return this.comments;
	}
	
	public void setComments(String c) {
		this.comments = c;
	}
}

/*
 * Holds what a customer waiver report collects: job, driver and waiver ids, the customer's name,
 * the signature as bytes and as a drawn android Path, a refusal flag, a timestamp, and two lists
 * of waiver item ids, one ticked and one crossed. The two Add methods keep each list free of
 * duplicates, and emptyWaiverItemsList resets both lists together.
 */
package com.zalrorix.rms.entities;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerWaiverReportEntity {
	
	private int jobSendId;
	private int driverId;
	private int waiverId;
	private String customerName;
	private byte[] customerSignature;
	private boolean signatureRefused;
	private Date datetime;
	private Path customerSignaturePath;

	/**
	 * Package-private and mutable; the lists hold Integer, so contains() and add() box the int
	 * arguments and compare ids by value.
	 */
	List<Integer> waiverTickedItemsList = new ArrayList<Integer>();
	List<Integer> waiverCrossedItemsList = new ArrayList<Integer>();
	
	public int getJobSendId() {
		return jobSendId;
	}
	
	public void setJobSendId(int jobSendId) {
		this.jobSendId = jobSendId;
	}
	
	public int getWaiverId() {
		return waiverId;
	}

	public void setWaiverId(int waiverId) {
		this.waiverId = waiverId;
	}

	public String getCustomerName(){
		return this.customerName;
	}
	
	/**
	 * Returns the live ticked list only, not the crossed one; a caller's changes show in this
	 * entity until emptyWaiverItemsList swaps in a new list.
	 */
	public List<Integer> getCustomerWaiverItemList(){
		return waiverTickedItemsList;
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
	
	/**
	 * Assigns fresh lists rather than clearing the old ones, so a list obtained earlier from
	 * getCustomerWaiverItemList keeps its ids and is no longer tied to this entity.
	 */
	public void emptyWaiverItemsList(){
		this.waiverTickedItemsList = null;
		this.waiverTickedItemsList = new ArrayList<Integer>();
		
		this.waiverCrossedItemsList = null;
		this.waiverCrossedItemsList = new ArrayList<Integer>();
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
	
	public boolean doesItemExistsInWaiverTickedItemsList(int waiverTickId){
		return (waiverTickedItemsList.contains(waiverTickId));
	}
	
	/**
	 * Adds the id only if absent, keeping insertion order: adding 3 to [3, 7] leaves [3, 7], while
	 * adding 5 gives [3, 7, 5].
	 */
	public void AddToWaiverTickedItemsList(int waiverTickId){		
		if(!doesItemExistsInWaiverTickedItemsList(waiverTickId)){
			waiverTickedItemsList.add(waiverTickId);
		}		
	}
	
	public boolean doesItemExistsInWaiverCrossedItemsList(int waiverCrossId){
		return (waiverCrossedItemsList.contains(waiverCrossId));
	}
	
	/**
	 * Same duplicate guard as the ticked list; nothing here stops one id from sitting in both
	 * lists.
	 */
	public void AddToWaiverCrossedItemsList(int waiverCrossId){		
		if(!doesItemExistsInWaiverCrossedItemsList(waiverCrossId)){
			waiverCrossedItemsList.add(waiverCrossId);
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
}

/*
 * Plain holder for a job's risk assessment: the job and driver ids plus four integer risk levels
 * for traffic, location, vehicle and passengers, with no checks on their range.
 */
package com.zalrorix.rms.entities;

public class JobRiskAssessmentEntity {
	private int jobSendId;
	private int driverId;
	private int trafficRiskLevel;
	private int locationRiskLevel;
	private int vehicleRiskLevel;
	private int passengerRiskLevel;
	
	/**
	 * Leaves every field at 0, to be filled later through the setters.
	 */
	public JobRiskAssessmentEntity() {
	}
	
	/**
	 * Sets all six fields in one call; the arguments follow field order, and since all are int,
	 * swapping two levels still compiles.
	 */
	public JobRiskAssessmentEntity(int jobSendId, int driverId, int trafficRiskLevel, int locationRiskLevel, int vehicleRiskLevel, int passengerRiskLevel){
		this.jobSendId = jobSendId;
		this.driverId = driverId;
		this.trafficRiskLevel = trafficRiskLevel;
		this.locationRiskLevel = locationRiskLevel;
		this.vehicleRiskLevel = vehicleRiskLevel;
		this.passengerRiskLevel = passengerRiskLevel;
	}
	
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
	
	public int getTrafficRiskLevel() {
		return trafficRiskLevel;
	}
	
	public void setTrafficRiskLevel(int trafficRiskLevel) {
		this.trafficRiskLevel = trafficRiskLevel;
	}
	
	public int getLocationRiskLevel() {
		return locationRiskLevel;
	}
	
	public void setLocationRiskLevel(int locationRiskLevel) {
		this.locationRiskLevel = locationRiskLevel;
	}
	
	public int getVehicleRiskLevel() {
		return vehicleRiskLevel;
	}
	
	public void setVehicleRiskLevel(int vehicleRiskLevel) {
		this.vehicleRiskLevel = vehicleRiskLevel;
	}
	
	public int getPassengerRiskLevel() {
		return passengerRiskLevel;
	}
	
	public void setPassengerRiskLevel(int passengerRiskLevel) {
		this.passengerRiskLevel = passengerRiskLevel;
	}
}

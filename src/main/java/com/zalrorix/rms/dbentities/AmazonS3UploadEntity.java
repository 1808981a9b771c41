/*
 * Holds the stored record for one video upload, plus the file paths and status changes that go
 * with it. Each record is tied to a job send id and named by a random UUID, and that UUID also
 * names the local .mp4 file and its transcoded copy in PdaApp's job video folder. Status changes
 * save the record at once through the AmazonS3UploadManager singleton. The static lookup and
 * delete also need that singleton's dbHelper to be set. transcodeProgress has no DatabaseField
 * annotation, so it exists only in memory and is not stored.
 */
package com.zalrorix.rms.dbentities;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.dao.AmazonS3UploadDAO;
import com.zalrorix.rms.entityManagers.AmazonS3UploadManager;
import com.zalrorix.rms.enums.FileUploadStatus;
import com.zalrorix.rms.utils.FileUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "amazonS3UploadEntity")
public class AmazonS3UploadEntity {
	
	/**
	 * Column name used by getForJobSendId's where clause. It must match the name of the jobSendId
	 * field, which ORMLite uses as its column name by default.
	 */
	public static final String FIELD_JOB_SEND_ID = "jobSendId";
	public static final String FIELD_CREATED_DATE_TIME = "createdDateTime";
	public static final String FIELD_FILE_UPLOAD_STATUS = "jobFileUploadStatus";
	
	/**
	 * Maximum number of send attempts. Worked example: the call that finds a count of 9 sets
	 * Failed and raises the count to 10, while counts 0 to 8 set ReadyToSend.
	 */
	public static final int SEND_RETRY_ATTEMPTS = 10;
	
	@DatabaseField(canBeNull = false)
	private int jobVcrfAccountId;
	public int getJobVCRFAccountId() {
		return jobVcrfAccountId;
	}

	public void setJobVCRFAccountId(int accId) {
		this.jobVcrfAccountId = accId;
	}

	// This is used to track if the transcode is in process
	public double transcodeProgress = -1;
	
	/**
	 * Needs id to be set, because getFileName calls toString on it.
	 */
	public File getPath() {
		return new File(PdaApp.getJobVideoStorageFolder(), getFileName());		
	}
	
	public String getFileName() {
		return getId().toString() + ".mp4"; 
	}
	
	public File getTranscodedPath() {		
		// For example, the file "<uuid>.mp4" maps to "<uuid>_transcoded.mp4" in the same folder.
		return new File(PdaApp.getJobVideoStorageFolder(), getFileName().replace(".mp4", "_transcoded.mp4"));
	}
	
	public void updateSendAttemptCount() {
		// The count is compared before it is incremented, so the status reflects the attempt that
		// is being recorded now.
		if(this.getJobFileUploadAttemptCount() == SEND_RETRY_ATTEMPTS - 1)
			this.setJobFileUploadStatus(FileUploadStatus.Failed);
		else
			this.setJobFileUploadStatus(FileUploadStatus.ReadyToSend);
		this.setJobFileUploadAttemptCount(this.getJobFileUploadAttemptCount() + 1);
		AmazonS3UploadManager.getInstance().CreateOrUpdate(this);
	}
	
	public void markFileAsCompleted() {		
		// The Sent status is saved before the source file is removed. The transcoded copy is left
		// in place by this method.
		this.setJobFileUploadStatus(FileUploadStatus.Sent);
		AmazonS3UploadManager.getInstance().CreateOrUpdate(this);
		FileUtils.DeleteFile(this.getPath());
	}
	
	public void delete() {
		// The check runs before any file is touched, so a missing helper leaves both files and the
		// row intact.
		if(AmazonS3UploadManager.getInstance().dbHelper == null)
			throw new RuntimeException("Database helper not set in Delete");		
		FileUtils.DeleteFile(this.getPath());
		FileUtils.DeleteFile(this.getTranscodedPath());
		AmazonS3UploadDAO dao = new AmazonS3UploadDAO();
		dao.delete(this, AmazonS3UploadManager.getInstance().dbHelper);		
	}
	
	@DatabaseField(canBeNull = true)
	private String jobVehicleReg;	
	public String getJobVehicleReg() {
		return jobVehicleReg;
	}
	protected void setJobVehicleReg(String jobVehicleReg) {
		this.jobVehicleReg = jobVehicleReg;
	}
	
	@DatabaseField(canBeNull = false)
	private Date createdDateTime;

	public Date getCreatedDateTime() {
		return createdDateTime;
	}
	
	public void setCreatedDateTime(Date createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	/**
	 * Primary key, supplied by the code rather than generated by the database. It also becomes the
	 * file name, so changing it after files exist breaks getPath.
	 */
	@DatabaseField(id = true)
	private UUID id;
	
	public UUID getId() {
		return id;
	}
	
	protected void setId(UUID id) {
		this.id = id;
	}

	@DatabaseField(canBeNull = false)
	private int jobSendId;
	
	public int getJobSendId() {
		return jobSendId;
	}
	
	protected void setJobSendId(int jobSendId) {
		this.jobSendId = jobSendId;
	}

	/**
	 * ENUM_INTEGER stores the enum's ordinal, so reordering FileUploadStatus constants would
	 * change the meaning of rows already stored.
	 */
	@DatabaseField(columnName = FIELD_FILE_UPLOAD_STATUS, canBeNull = false, dataType = DataType.ENUM_INTEGER)	
	private FileUploadStatus jobFileUploadStatus;

	public FileUploadStatus getJobFileUploadStatus() {
		return jobFileUploadStatus;
	}
	
	public void setJobFileUploadStatus(FileUploadStatus jobFileUploadStatus) {
		this.jobFileUploadStatus = jobFileUploadStatus;
	}
	
	/**
	 * Starts at 0 for a new entity, because it is an int field that createNewForJobSendId never
	 * sets.
	 */
	@DatabaseField(canBeNull = false)
	private int jobFileUploadAttemptCount;
	
	public int getJobFileUploadAttemptCount() {
		return jobFileUploadAttemptCount;
	}
	
	public void setJobFileUploadAttemptCount(int jobFileUploadAttemptCount) {
		this.jobFileUploadAttemptCount = jobFileUploadAttemptCount;
	}
	
	/**
	 * Returns the first matching row in whatever order the query gives. It returns null when no
	 * row matches or when the query fails, and a failure's stack trace is printed. It throws if
	 * the manager's helper is missing.
	 */
	public static AmazonS3UploadEntity getForJobSendId(int jobSendId) {
		
		AmazonS3UploadManager mgr = AmazonS3UploadManager.getInstance();
		if(mgr.dbHelper == null)
			throw new RuntimeException("Database helper not set in PdaApp");

		try {

			Dao<AmazonS3UploadEntity, UUID> dao = mgr.dbHelper.getAmazonS3UploadDao();
			QueryBuilder<AmazonS3UploadEntity, UUID> qb = dao.queryBuilder();					
			Where<AmazonS3UploadEntity, UUID> where = qb.where();				
			where.eq(FIELD_JOB_SEND_ID, jobSendId);				 				
			PreparedQuery<AmazonS3UploadEntity> pq = qb.prepare();	
			List<AmazonS3UploadEntity> l = dao.query(pq); 
			if(l != null && l.size() > 0)
				return l.get(0);				

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a record with a fresh random UUID, the current time, status New and 0 attempts, then
	 * saves it through the manager.
	 */
	public static AmazonS3UploadEntity createNewForJobSendId(int jobSendId, String jobVehicleReg, int jobVcrfAccountId) {
		AmazonS3UploadEntity entity = new AmazonS3UploadEntity();
		entity.setId(UUID.randomUUID());
		entity.setCreatedDateTime(new Date(System.currentTimeMillis()));
		entity.setJobSendId(jobSendId);
		entity.setJobVehicleReg(jobVehicleReg);
		entity.setJobVCRFAccountId(jobVcrfAccountId);
		entity.setJobFileUploadStatus(FileUploadStatus.New);		
		AmazonS3UploadManager.getInstance().CreateOrUpdate(entity); // Attempt to create the new DB record
		return entity;
	}
}

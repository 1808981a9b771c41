/*
 * Tracks files queued for upload to Amazon S3 as rows in the local database and moves them between
 * statuses. One lazily created instance uses a DatabaseHelper that setDatabaseHelper must supply
 * before any other call. getNextFileToTranscode takes the oldest Taken row and getNextFileToUpload
 * the oldest ReadyToSend row. Transcoding and Sending mark work in progress, and
 * SetAllInProgressFileToPending rolls those back to the waiting statuses so the same files are
 * picked again. Reads and writes go through AmazonS3UploadDAO or ORMLite query builders on the
 * upload DAO.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.AmazonS3UploadDAO;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.enums.FileUploadStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class AmazonS3UploadManager extends DatabaseHelperAccess {

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from
	 * creating separate instances.
	 */
	private static AmazonS3UploadManager instance;
	
	public static synchronized AmazonS3UploadManager getInstance() {
		if (instance == null) {
			instance = new AmazonS3UploadManager();
		}

		return instance;
	}
	
	private AmazonS3UploadManager() {
		
	}

	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}		
	
	/**
	 * Returns whatever the DAO reads, and throws at once if no helper has been set.
	 */
	public List<AmazonS3UploadEntity> getAllUploadFiles(){
	
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getAllUploadFiles");
		}
		
		AmazonS3UploadDAO dao = new AmazonS3UploadDAO();
		List<AmazonS3UploadEntity> l = dao.readAll(dbHelper);
		return l;
	
	}
		
	/**
	 * Counts rows whose status is none of New, Failed or Sent. A SQLException is logged and returns
	 * 0, as in MessageManager.getAllOutgoingMessagesCount. All matching rows are loaded just to be
	 * counted.
	 */
	public int getCountQueuedToProcess(){
		
		try {			
			Dao<AmazonS3UploadEntity, UUID> amazonS3UploadDao = dbHelper.getAmazonS3UploadDao();
	    	
	    	QueryBuilder<AmazonS3UploadEntity, UUID> qb = amazonS3UploadDao.queryBuilder();
			Where<AmazonS3UploadEntity, UUID> where = qb.where();
			where.notIn("jobFileUploadStatus",FileUploadStatus.New, FileUploadStatus.Failed, FileUploadStatus.Sent);
			PreparedQuery<AmazonS3UploadEntity> pq = qb.prepare();
			
			List<AmazonS3UploadEntity> l = amazonS3UploadDao.query(pq);
			return l.size();
			
			} catch (SQLException e) {
			PdaApp.logToLogFile("Exception in AmazonS3UploadManager.getCountQueuedToProcess() " + e.getMessage());
			return 0;
		}		
	}
	
	/**
	 * Unlike getAllUploadFiles, this method and the two next-file queries use dbHelper with no
	 * null check and pass any SQLException to the caller. Returns true when at least one row is
	 * Transcoding or Sending.
	 */
	public boolean isAnyFileCurrentlyProcessing() throws SQLException{
		
		//get all upload files currently transcoding or sending
		Dao<AmazonS3UploadEntity, UUID> amazonS3UploadDao = dbHelper.getAmazonS3UploadDao();
    	
    	QueryBuilder<AmazonS3UploadEntity, UUID> qb = amazonS3UploadDao.queryBuilder();
		Where<AmazonS3UploadEntity, UUID> where = qb.where();
		where.in("jobFileUploadStatus",FileUploadStatus.Transcoding, FileUploadStatus.Sending);
		PreparedQuery<AmazonS3UploadEntity> pq = qb.prepare();
		
		List<AmazonS3UploadEntity> l = amazonS3UploadDao.query(pq);
		
		return l.size() > 0;
		
	}
	
	
	
	/**
	 * Ascending createdDateTime puts the oldest Taken row first; returns null when none is
	 * waiting. All matching rows are loaded even though only the first is used.
	 */
	public AmazonS3UploadEntity getNextFileToTranscode() throws SQLException{
		
		//get all upload files where status taken, oldest first
		Dao<AmazonS3UploadEntity, UUID> amazonS3UploadDao = dbHelper.getAmazonS3UploadDao();
    	
    	QueryBuilder<AmazonS3UploadEntity, UUID> qb = amazonS3UploadDao.queryBuilder();
		Where<AmazonS3UploadEntity, UUID> where = qb.where();
		where.in("jobFileUploadStatus",FileUploadStatus.Taken);
		qb.orderBy("createdDateTime", true);
		PreparedQuery<AmazonS3UploadEntity> pq = qb.prepare();
		
		List<AmazonS3UploadEntity> l = amazonS3UploadDao.query(pq);
		if (l.size() > 0) {
			return l.get(0);
		} else {
			return null;
		}
	     
		
	}
	
	/**
	 * Works like getNextFileToTranscode but for ReadyToSend rows.
	 */
	public AmazonS3UploadEntity getNextFileToUpload() throws SQLException{
		
		//get all uploads files where status ready to send		
		Dao<AmazonS3UploadEntity, UUID> amazonS3UploadDao = dbHelper.getAmazonS3UploadDao();
    	
    	QueryBuilder<AmazonS3UploadEntity, UUID> qb = amazonS3UploadDao.queryBuilder();
		Where<AmazonS3UploadEntity, UUID> where = qb.where();
		where.in("jobFileUploadStatus",FileUploadStatus.ReadyToSend);
		qb.orderBy("createdDateTime", true);
		PreparedQuery<AmazonS3UploadEntity> pq = qb.prepare();
		
		List<AmazonS3UploadEntity> l = amazonS3UploadDao.query(pq);
		if (l.size() > 0) {
			return l.get(0);
		} else {
			return null;
		}
	     
		
	}
	
	/**
	 * Maps Sending back to ReadyToSend and Transcoding back to Taken, writing only the rows it
	 * changes; rows in any other status are left untouched.
	 */
	public void SetAllInProgressFileToPending(){
		
		//get all upload files
        List<AmazonS3UploadEntity> l = getAllUploadFiles();       
      
         if(l != null){
        	for(AmazonS3UploadEntity entity:l){
                 if(entity.getJobFileUploadStatus().equals(FileUploadStatus.Sending)){
                	 entity.setJobFileUploadStatus(FileUploadStatus.ReadyToSend);
                     CreateOrUpdate(entity);
                 }else if(entity.getJobFileUploadStatus().equals(FileUploadStatus.Transcoding)){
                	 entity.setJobFileUploadStatus(FileUploadStatus.Taken);
                     CreateOrUpdate(entity);
                 }
                 
             } 
         }
       
    }
		
	// create or update a single entry to the database
	public void CreateOrUpdate(AmazonS3UploadEntity entity){
		
		// Throws before any write if setDatabaseHelper was never called; otherwise a fresh DAO is
		// used for each write.
		if (dbHelper == null) {
			throw new RuntimeException(
			"Database helper not set in CreateOrUpdate");
		}
		
		AmazonS3UploadDAO dao = new AmazonS3UploadDAO();
		
		dao.write(entity, dbHelper);

	}	
	
	
}

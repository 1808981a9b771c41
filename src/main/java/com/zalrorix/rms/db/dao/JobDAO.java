/*
 * Stores job rows through the ORMLite Dao that the DatabaseHelper hands out, keyed by an Integer
 * job send id, offering single reads, full reads, upserts and deletes. Each method fetches the Dao
 * afresh and makes one ORMLite call. On a java.sql.SQLException it logs the error and returns null
 * or nothing. The android.database.SQLException in the signatures is unchecked and is not caught
 * here, so it reaches the caller.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.JobEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class JobDAO implements BaseDAO<JobEntity> 
{

	public JobEntity read(JobEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobEntity, Integer> JobsDao = databaseHelper.getJobsDao();
			// Null comes back both when no row has this send id and when the query fails, so a
			// caller cannot tell the two apart.
			return JobsDao.queryForId(keyedObject.getJobSendId());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<JobEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobEntity, Integer> JobsDao = databaseHelper.getJobsDao();
			List<JobEntity> Jobs = JobsDao.queryForAll();
			return Jobs;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobEntity.readAll(): " + e.toString());
		}
		return null;
	}


	public void write(JobEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobEntity, Integer> JobsDao = databaseHelper.getJobsDao();
			// Inserts when no row with the entity's id exists, otherwise overwrites every column
			// of that row with the entity's values.
			JobsDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobEntity.write(): " + e.toString());
		}
	}

	public void delete(JobEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobEntity, Integer> JobsDao = databaseHelper.getJobsDao();
			JobsDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobEntity, Integer> JobsDao = databaseHelper.getJobsDao();
			List<JobEntity> objects = JobsDao.queryForAll();
			// Deletes by the ids of the loaded list, so a row inserted between the query and the
			// delete stays in the table.
			JobsDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobEntity.deleteAll(): " + e.toString());
		}
	}

}

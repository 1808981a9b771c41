/*
 * Stores job waiver rows keyed by an Integer jobPdaWaiverId, using the ORMLite Dao supplied by the
 * DatabaseHelper. Reads return a single entity or the whole table sorted by id, and writes upsert,
 * delete one row or clear the table. Each method fetches the Dao per call and catches only
 * java.sql.SQLException. After logging it, the read methods return null and the write methods
 * return normally.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.JobPdaWaiverEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class JobPdaWaiverDAO implements BaseDAO<JobPdaWaiverEntity> 
{

	public JobPdaWaiverEntity read(JobPdaWaiverEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPdaWaiverEntity, Integer> JobPdaWaiverDAO = databaseHelper.getJobPdaWaiverDao();
			// Looks up by the jobPdaWaiverId of the passed entity alone; if no row has that id,
			// ORMLite returns null.
			return JobPdaWaiverDAO.queryForId(keyedObject.getJobPdaWaiverId());

		} catch (java.sql.SQLException e) {
			// query failure is logged and returned as null
			Log.e("ApexRMS", "JobPdaWaiverEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<JobPdaWaiverEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPdaWaiverEntity, Integer> JobPdaWaiverDAO = databaseHelper.getJobPdaWaiverDao();
			QueryBuilder<JobPdaWaiverEntity, Integer> qb = JobPdaWaiverDAO.queryBuilder();		
			// Sorts ascending on the id column, so stored ids 7, 2, 5 come back as 2, 5, 7. The
			// string has to match the column name declared on the entity.
			qb.orderBy("jobPdaWaiverId", true);
			PreparedQuery<JobPdaWaiverEntity> pq = qb.prepare();
			List<JobPdaWaiverEntity>  JobPdaWaivers = JobPdaWaiverDAO.query(pq);
			
			// A null here signals a failed query, because an empty table yields an empty list.
			return JobPdaWaivers;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPdaWaiverEntity.read(): " + e.toString());
		}
		return null;
	}

	public void write(JobPdaWaiverEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPdaWaiverEntity, Integer> JobPdaWaiverDAO = databaseHelper.getJobPdaWaiverDao();
			// With an id already in the table the row is updated, otherwise a new row is inserted.
			JobPdaWaiverDAO.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPdaWaiverEntity.write(): " + e.toString());
		}
	}

	public void delete(JobPdaWaiverEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPdaWaiverEntity, Integer> JobPdaWaiverDAO = databaseHelper.getJobPdaWaiverDao();
			// Removes the row whose id equals the entity's id; if none matches, nothing is deleted
			// and no error is raised.
			JobPdaWaiverDAO.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPdaWaiverEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPdaWaiverEntity, Integer> JobPdaWaiverDAO = databaseHelper.getJobPdaWaiverDao();
			List<JobPdaWaiverEntity> objects = JobPdaWaiverDAO.queryForAll();
			// Deletes only the ids loaded just before, so rows written between the two calls
			// survive.
			JobPdaWaiverDAO.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPdaWaiverEntity.deleteAll(): " + e.toString());
		}
	}

}

/*
 * Stores job part rows keyed by a UUID through ORMLite, with lookup by id, full reads, upserts and
 * deletes. Each call gets the job parts Dao from the DatabaseHelper and makes one query or update.
 * A java.sql.SQLException is logged, after which the read methods return null and the write
 * methods return silently.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.JobPartsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class JobPartsDAO implements BaseDAO<JobPartsEntity> 
{

	public JobPartsEntity read(JobPartsEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPartsEntity, UUID> JobPartsDao = databaseHelper.getJobPartsDao();
			// Only the jobPartId of the passed entity is used as the key, so a bare object
			// carrying just that UUID is enough for the lookup.
			return JobPartsDao.queryForId(keyedObject.getJobPartId());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPartsEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<JobPartsEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPartsEntity, UUID> JobPartsDao = databaseHelper.getJobPartsDao();
			// The builder gets no where or order clause, so the prepared query selects every row
			// in whatever order the database yields, the same result queryForAll would give.
			QueryBuilder<JobPartsEntity, UUID> qb = JobPartsDao.queryBuilder();		
			PreparedQuery<JobPartsEntity> pq = qb.prepare();
			List<JobPartsEntity>  JobParts = JobPartsDao.query(pq);
			
			// An empty table gives an empty list, so a null result can only mean the query threw.
			return JobParts;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPartsEntity.read(): " + e.toString());
		}
		return null;
	}


	public void write(JobPartsEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPartsEntity, UUID> JobPartsDao = databaseHelper.getJobPartsDao();
			// A part whose UUID is not yet stored is inserted, and one whose UUID matches an
			// existing row replaces that row.
			JobPartsDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPartsEntity.write(): " + e.toString());
		}
	}

	public void delete(JobPartsEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPartsEntity, UUID> JobPartsDao = databaseHelper.getJobPartsDao();
			JobPartsDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPartsEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<JobPartsEntity, UUID> JobPartsDao = databaseHelper.getJobPartsDao();
			List<JobPartsEntity> objects = JobPartsDao.queryForAll();
			// Two steps: load all rows, then delete them by id, so rows added in between are not
			// removed.
			JobPartsDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "JobPartsEntity.deleteAll(): " + e.toString());
		}
	}

}

/*
 * Stores waiver rows keyed by an Integer pdaWaiverId through the ORMLite Dao from the
 * DatabaseHelper. It offers lookup by id, a full read sorted by that id, upsert, single delete and
 * clearing the table. A java.sql.SQLException in any method is logged. After that, reads return
 * null and writes end quietly.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class PdaWaiverDAO implements BaseDAO<PdaWaiverEntity> 
{

	public PdaWaiverEntity read(PdaWaiverEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverEntity, Integer> PdaWaiverDao = databaseHelper.getPdaWaiverDao();
			// Only the pdaWaiverId of the argument is used; a missing row and a failed query both
			// give null.
			return PdaWaiverDao.queryForId(keyedObject.getPdaWaiverId());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<PdaWaiverEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverEntity, Integer> PdaWaiverDao = databaseHelper.getPdaWaiverDao();
			QueryBuilder<PdaWaiverEntity, Integer> qb = PdaWaiverDao.queryBuilder();		
			// Orders rows ascending by the id column, e.g. ids 10, 3, 8 come back as 3, 8, 10. The
			// string must name the entity's actual column.
			qb.orderBy("pdaWaiverId", true);
			PreparedQuery<PdaWaiverEntity> pq = qb.prepare();
			List<PdaWaiverEntity>  PdaWaivers = PdaWaiverDao.query(pq);
			
			// Empty table gives an empty list, so null here means the query threw.
			return PdaWaivers;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverEntity.read(): " + e.toString());
		}
		return null;
	}


	public void write(PdaWaiverEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverEntity, Integer> PdaWaiverDao = databaseHelper.getPdaWaiverDao();
			// Updates the row whose id matches the entity, or inserts the entity when that id is
			// not yet stored.
			PdaWaiverDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverEntity.write(): " + e.toString());
		}
	}

	public void delete(PdaWaiverEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverEntity, Integer> PdaWaiverDao = databaseHelper.getPdaWaiverDao();
			// Deletes by the entity's id; an id with no stored row removes nothing.
			PdaWaiverDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverEntity, Integer> PdaWaiverDao = databaseHelper.getPdaWaiverDao();
			List<PdaWaiverEntity> objects = PdaWaiverDao.queryForAll();
			// Only rows present when queryForAll ran are deleted; later inserts are left in place.
			PdaWaiverDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverEntity.deleteAll(): " + e.toString());
		}
	}

}

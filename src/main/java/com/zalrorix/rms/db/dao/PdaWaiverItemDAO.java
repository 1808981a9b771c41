/*
 * Stores waiver item rows through the ORMLite Dao that the DatabaseHelper provides. It offers
 * lookup by id, an id-sorted full read, upsert, single delete and clearing the table. Every method
 * obtains the Dao anew and issues a single query or update.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Stores PdaWaiverItemEntity rows keyed by the Integer pdaWaiverItemId. Failures are logged, so
 * every method returns normally on a database error.
 */
public class PdaWaiverItemDAO implements BaseDAO<PdaWaiverItemEntity> 
{

	public PdaWaiverItemEntity read(PdaWaiverItemEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverItemEntity, Integer> PdaWaiverItemDao = databaseHelper.getPdaWaiverItemDao();
			// The passed entity only has to carry its pdaWaiverItemId; ORMLite returns null when
			// no stored row has it, and so does the catch block below on failure.
			return PdaWaiverItemDao.queryForId(keyedObject.getPdaWaiverItemId());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverItemEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<PdaWaiverItemEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverItemEntity, Integer> PdaWaiverItemDao = databaseHelper.getPdaWaiverItemDao();
			QueryBuilder<PdaWaiverItemEntity, Integer> qb = PdaWaiverItemDao.queryBuilder();		
			// Sorts ascending on the item id column, so ids 4, 1, 9 are returned as 1, 4, 9. The
			// column name in the string must match the one declared on the entity.
			qb.orderBy("pdaWaiverItemId", true);
			PreparedQuery<PdaWaiverItemEntity> pq = qb.prepare();
			// Runs the prepared select; an empty table yields an empty list, so the null returned
			// below can only follow an exception.
			List<PdaWaiverItemEntity>  PdaWaiverItems = PdaWaiverItemDao.query(pq);
			
			return PdaWaiverItems;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverItemEntity.read(): " + e.toString());
		}
		return null;
	}


	public void write(PdaWaiverItemEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverItemEntity, Integer> PdaWaiverItemDao = databaseHelper.getPdaWaiverItemDao();
			// An item whose id is not in the table is inserted; one whose id is already there
			// overwrites that row.
			PdaWaiverItemDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverItemEntity.write(): " + e.toString());
		}
	}

	public void delete(PdaWaiverItemEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverItemEntity, Integer> PdaWaiverItemDao = databaseHelper.getPdaWaiverItemDao();
			// Deletes the row with the same id as the argument; when no such row exists, nothing
			// changes.
			PdaWaiverItemDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverItemEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PdaWaiverItemEntity, Integer> PdaWaiverItemDao = databaseHelper.getPdaWaiverItemDao();
			List<PdaWaiverItemEntity> objects = PdaWaiverItemDao.queryForAll();
			// Deletes exactly the ids loaded by queryForAll, so an item stored between the two
			// calls is not removed.
			PdaWaiverItemDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PdaWaiverItemEntity.deleteAll(): " + e.toString());
		}
	}

}

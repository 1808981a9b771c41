/*
 * Stores outcome code rows keyed by the outcome code string itself, through the ORMLite Dao
 * obtained from the DatabaseHelper on every call. Each method wraps one ORMLite call. A
 * java.sql.SQLException is logged, after which lookups return null and writes return without
 * effect.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.OutcomeCodeEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class OutcomeCodeDAO implements BaseDAO<OutcomeCodeEntity> 
{

	public OutcomeCodeEntity read(OutcomeCodeEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<OutcomeCodeEntity, String> OutcomeCodeDao = databaseHelper.getOutcomeCodeDao();
			// The outcome code is the primary key, so two entities with the same code map to one
			// row; null is returned for an unknown code and on failure alike.
			return OutcomeCodeDao.queryForId(keyedObject.getOutcomeCode());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "OutcomeCodeEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<OutcomeCodeEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<OutcomeCodeEntity, String> OutcomeCodeDao = databaseHelper.getOutcomeCodeDao();
			// No ordering is requested, so the list follows the database's own row order; an empty
			// table yields an empty list rather than null.
			List<OutcomeCodeEntity> OutcomeCodes = OutcomeCodeDao.queryForAll();
			return OutcomeCodes;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "OutcomeCodeEntity.read(): " + e.toString());
		}
		return null;
	}


	public void write(OutcomeCodeEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<OutcomeCodeEntity, String> OutcomeCodeDao = databaseHelper.getOutcomeCodeDao();
			// Because the code string is the id, writing an entity whose code already exists
			// replaces the stored row instead of adding a second one.
			OutcomeCodeDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "OutcomeCodeEntity.write(): " + e.toString());
		}
	}

	public void delete(OutcomeCodeEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<OutcomeCodeEntity, String> OutcomeCodeDao = databaseHelper.getOutcomeCodeDao();
			// Matches on the outcome code only; other field values of the passed entity play no
			// part.
			OutcomeCodeDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "OutcomeCodeEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<OutcomeCodeEntity, String> OutcomeCodeDao = databaseHelper.getOutcomeCodeDao();
			List<OutcomeCodeEntity> objects = OutcomeCodeDao.queryForAll();
			// Loads every row and then deletes that list by key, so codes inserted between the two
			// calls remain.
			OutcomeCodeDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "OutcomeCodeEntity.deleteAll(): " + e.toString());
		}
	}

}

/*
 * Stores recovery report rows through the ORMLite Dao from the DatabaseHelper, keyed by the
 * Integer job send id that also keys job rows. It offers lookup, a full read, upsert, single
 * delete and clearing the table. A java.sql.SQLException is logged, after which reads return null
 * and writes return normally.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class RecoveryReportDAO implements BaseDAO<RecoveryReportEntity> 
{

	public RecoveryReportEntity read(RecoveryReportEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<RecoveryReportEntity, Integer> recoveryReportDao = databaseHelper.getRecoveryReportDao();
			// Uses the job send id as the report's primary key, so there is at most one report for
			// each send id; null means either no report or a failed query.
			return recoveryReportDao.queryForId(keyedObject.getJobSendId());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "RecoveryReportEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<RecoveryReportEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<RecoveryReportEntity, Integer> recoveryReportDao = databaseHelper.getRecoveryReportDao();
			// Returns rows in database order, with no sorting; an empty table gives an empty list
			// rather than null.
			List<RecoveryReportEntity> RecoveryReports = recoveryReportDao.queryForAll();
			return RecoveryReports;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "RecoveryReportEntity.readAll(): " + e.toString());
		}
		return null;
	}


	public void write(RecoveryReportEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<RecoveryReportEntity, Integer> recoveryReportDao = databaseHelper.getRecoveryReportDao();
			// Writing a report for a send id that already has one overwrites that report instead
			// of adding another.
			recoveryReportDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "RecoveryReportEntity.write(): " + e.toString());
		}
	}

	public void delete(RecoveryReportEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<RecoveryReportEntity, Integer> recoveryReportDao = databaseHelper.getRecoveryReportDao();
			// Deletes the report whose send id matches the argument; the job row with the same id
			// is not touched by this call.
			recoveryReportDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "RecoveryReportEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<RecoveryReportEntity, Integer> recoveryReportDao = databaseHelper.getRecoveryReportDao();
			List<RecoveryReportEntity> objects = recoveryReportDao.queryForAll();
			// Deletes only the reports loaded just above, so a report written between the two
			// calls is kept.
			recoveryReportDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "RecoveryReportEntity.deleteAll(): " + e.toString());
		}
	}

}

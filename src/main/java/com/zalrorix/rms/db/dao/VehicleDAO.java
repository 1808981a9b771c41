/*
 * Stores and loads vehicle entities through the vehicle Dao from DatabaseHelper, in the same shape
 * as the text message DAO. read finds one vehicle by its id, write inserts or updates, delete and
 * deleteAll remove rows, and readAll returns every vehicle sorted on the reg column. Failures
 * reach callers only as a null result from the read methods. The write and delete methods give no
 * sign of failure.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Follows the same pattern as the other ORMLite DAOs. Each java.sql.SQLException is caught and
 * logged, so it never reaches the caller.
 */
public class VehicleDAO implements BaseDAO<VehicleEntity> {

	public VehicleDAO() {

	}

	@Override
	public VehicleEntity read(VehicleEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleEntity, Integer> VehicleDao = databaseHelper.getVehicleDao();
			return VehicleDao.queryForId(keyedEntity.getId());
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(VehicleEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleEntity, Integer> VehicleDao = databaseHelper.getVehicleDao();
			// createOrUpdate chooses insert or update by whether a row with the entity's id
			// already exists.
			VehicleDao.createOrUpdate(entity);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(VehicleEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleEntity, Integer> VehicleDao = databaseHelper.getVehicleDao();
			VehicleDao.delete(entity);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleEntity, Integer> VehicleDao = databaseHelper.getVehicleDao();
			List<VehicleEntity> entities = VehicleDao.queryForAll();
			// Loads every vehicle first and then deletes that list by id, so a failed query
			// deletes nothing.
			VehicleDao.delete(entities);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleEntity.deleteAll(): " + e.toString());
		}
	}

	@Override
	public List<VehicleEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleEntity, Integer> VehicleDao = databaseHelper.getVehicleDao();
			QueryBuilder<VehicleEntity, Integer> qb = VehicleDao.queryBuilder();
			// Sorts ascending on the reg column, so the list comes back in that column's order
			// rather than in the table's storage order.
			qb.orderBy("reg", true);
			PreparedQuery<VehicleEntity> pq = qb.prepare();
			List<VehicleEntity> entities = VehicleDao.query(pq);
			return entities;
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleEntity.read(): " + e.toString());
		}
		return null;
	}

}

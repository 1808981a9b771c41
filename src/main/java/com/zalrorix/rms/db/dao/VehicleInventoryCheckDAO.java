/*
 * Stores and loads vehicle inventory checks through the Dao from DatabaseHelper, keyed by an
 * Integer check id. Each method catches java.sql.SQLException, the same checked type its throws
 * clause names. The exception is logged under the tag ApexRMS with the DAO's name, so nothing
 * propagates. Reads return null on failure, and writes and deletes return silently. readAll gives
 * the rows without any sort.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryCheckDAO implements BaseDAO<VehicleInventoryCheckEntity> {

	public VehicleInventoryCheckDAO() {

	}

	@Override
	public VehicleInventoryCheckEntity read(VehicleInventoryCheckEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = databaseHelper.getVehicleInventoryCheckDao();
			// Null when no check has this id or the lookup fails. A failure is logged.
			return vehicleInventoryCheckDao.queryForId(keyedEntity.getVehInvCheckId());
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckDAO.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(VehicleInventoryCheckEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = databaseHelper.getVehicleInventoryCheckDao();
			// Inserts when no row has the entity's check id, and updates that row when it exists.
			vehicleInventoryCheckDao.createOrUpdate(entity);
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckDAO.write(): " + e.toString());
		}
	}

	@Override
	public void delete(VehicleInventoryCheckEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = databaseHelper.getVehicleInventoryCheckDao();
			vehicleInventoryCheckDao.delete(entity);
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckDAO.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = databaseHelper.getVehicleInventoryCheckDao();
			List<VehicleInventoryCheckEntity> entities = vehicleInventoryCheckDao.queryForAll();
			// All checks are read into memory and then deleted by their ids. An empty table
			// deletes nothing.
			vehicleInventoryCheckDao.delete(entities);
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckDAO.deleteAll(): " + e.toString());
		}
	}

	@Override
	public List<VehicleInventoryCheckEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = databaseHelper.getVehicleInventoryCheckDao();
			// No ordering is applied. A null result means the query failed, while an empty list
			// means there are no checks.
			List<VehicleInventoryCheckEntity> entities = vehicleInventoryCheckDao.queryForAll();
			return entities;
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckDAO.read(): " + e.toString());
		}
		return null;
	}

}

/*
 * Reads, writes and deletes VehicleInventoryCheckItemEntity rows through the ORMLite Dao that the
 * caller's DatabaseHelper supplies, keyed by an Integer id. Each method fetches the Dao from the
 * helper passed in, so the caller must pass a helper that is ready. Any SQLException, including
 * one from getting the Dao, is caught and logged under the "ApexRMS" tag instead of being
 * rethrown. Callers therefore see a failed read only as a null result, and never learn that a
 * write or delete failed.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryCheckItemDAO implements BaseDAO<VehicleInventoryCheckItemEntity>{

	@Override
	public VehicleInventoryCheckItemEntity read(
			VehicleInventoryCheckItemEntity keyedEntity, DatabaseHelper dbHelper)
			throws SQLException {
		// Returns null both when no row has this id and when the query throws; the exception is
		// logged.
		try {
			Dao<VehicleInventoryCheckItemEntity, Integer> dao = dbHelper.getVehicleInventoryCheckItemDao();
			// Only the id taken from keyedEntity is used for the lookup; its other fields are
			// ignored.
			return dao.queryForId(keyedEntity.getVehInvCheckItemItemId());
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckItemEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public List<VehicleInventoryCheckItemEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryCheckItemEntity, Integer> dao = dbHelper.getVehicleInventoryCheckItemDao();
			// The list is empty when the table has no rows. Null means the query failed, so
			// callers must tell these two cases apart.
			List<VehicleInventoryCheckItemEntity> items = dao.queryForAll();
			return items;
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckItemDao.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(VehicleInventoryCheckItemEntity entity, DatabaseHelper dbHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryCheckItemEntity, Integer> dao = dbHelper.getVehicleInventoryCheckItemDao();
			// createOrUpdate inserts a new row when no row has this entity's id and updates the
			// existing row otherwise.
			dao.createOrUpdate(entity);			
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckItemDao.write(): " + e.toString());
		}
	}

	@Override
	public void delete(VehicleInventoryCheckItemEntity entity, DatabaseHelper dbHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryCheckItemEntity, Integer> dao = dbHelper.getVehicleInventoryCheckItemDao();
			// The row is matched by the entity's id, not by its other field values.
			dao.delete(entity);			
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckItemDao.delete(): " + e.toString());
		}
		
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
		try {
			Dao<VehicleInventoryCheckItemEntity, Integer> dao = dbHelper.getVehicleInventoryCheckItemDao();	
			// All rows are loaded first and then deleted as one collection. If the query fails,
			// nothing is deleted.
			List<VehicleInventoryCheckItemEntity> items = dao.queryForAll();
			dao.delete(items);
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryCheckItemDao.deleteAll(): " + e.toString());
		}
		
	}

}

/*
 * Gives create-or-update, lookup and delete access to VehicleInventoryItemEntity rows through the
 * helper's ORMLite Dao, which is keyed by the item name as a String. Every SQLException, including
 * one from obtaining the Dao, is logged under "ApexRMS" and swallowed. The two read methods then
 * return null, and the three write methods return normally as if they had succeeded.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryItemDAO implements BaseDAO<VehicleInventoryItemEntity>{

	@Override
	public VehicleInventoryItemEntity read(VehicleInventoryItemEntity keyedEntity,
			DatabaseHelper dbHelper) throws SQLException {
		// Returns null both for an unknown name and on a query failure; the failure is logged.
		try {
			Dao<VehicleInventoryItemEntity, String> dao = dbHelper.getVehicleInventoryItemDao();
			// The name from keyedEntity is the whole key; the argument's other fields play no part
			// in the lookup.
			return dao.queryForId(keyedEntity.getVehInventoryItemName());
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryItemEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public List<VehicleInventoryItemEntity> readAll(DatabaseHelper dbHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryItemEntity, String> dao = dbHelper.getVehicleInventoryItemDao();
			// An empty list means the table is empty. Null means only that the query threw.
			List<VehicleInventoryItemEntity> items = dao.queryForAll();
			return items;
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryItemEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(VehicleInventoryItemEntity entity, DatabaseHelper dbHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryItemEntity, String> dao = dbHelper.getVehicleInventoryItemDao();
			// Writes by primary key: a name already in the table overwrites that row, and a new
			// name adds a row.
			dao.createOrUpdate(entity);			
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryItemEntity.write(): " + e.toString());
		}		
	}

	@Override
	public void delete(VehicleInventoryItemEntity entity, DatabaseHelper dbHelper)
			throws SQLException {
		try {
			Dao<VehicleInventoryItemEntity, String> dao = dbHelper.getVehicleInventoryItemDao();
			dao.delete(entity);			
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryItemEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
		try {
			Dao<VehicleInventoryItemEntity, String> dao = dbHelper.getVehicleInventoryItemDao();	
			List<VehicleInventoryItemEntity> items = dao.queryForAll();
			// The delete covers exactly the rows read just before it.
			dao.delete(items);
		} catch (SQLException e) {
			Log.e("ApexRMS", "VehicleInventoryItemEntity.deleteAll(): " + e.toString());
		}
	}
}

/*
 * Reads and writes vehicle inspection rows, where an inspection is found either by the pair of
 * driver id and vehicle id or by its own VehInsId. Unlike the other DAOs here it catches nothing,
 * and java.sql.SQLException is checked, so it passes straight to the caller. The lookups return a
 * row only when exactly one matches, and write picks insert or update from the id the entity
 * carries.
 */
package com.zalrorix.rms.db.dao;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class VehicleInspectionDAO implements BaseDAO<VehicleInspectionEntity> {

	@Override
	public VehicleInspectionEntity read(VehicleInspectionEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionEntity, Integer> dao = databaseHelper.getVehicleInspectionDao();
		
		List<VehicleInspectionEntity> entities = dao.queryBuilder().where()
				.eq("VehInsDriverId", keyedEntity.getVehInsDriverId())
				.and()
				.eq("VehInsVehicleId", keyedEntity.getVehInsVehicleId())
				.query();
		
		// Zero matches and more than one match both yield null, so duplicate driver and vehicle
		// pairs read as missing.
		if(entities == null || entities.size() != 1) {
			return null;
		}
		return entities.get(0);
	}

	public VehicleInspectionEntity read(Integer inspectionId, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionEntity, Integer> dao = databaseHelper.getVehicleInspectionDao();
		List<VehicleInspectionEntity> entities = dao.queryBuilder().where()
				.eq("VehInsId", inspectionId)
				.query();
		if(entities == null || entities.size() != 1) {
			return null;
		}
		return entities.get(0);
	}
	
	@Override
	public void write(VehicleInspectionEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionEntity, Integer> VehicleInspectionDao = databaseHelper.getVehicleInspectionDao();
		// An id of 0 or below inserts a new row. An id of 7 updates row 7, and if no such row
		// exists the update changes nothing.
		if(entity.getVehInsId()>0)
			VehicleInspectionDao.update(entity);
		else
			VehicleInspectionDao.create(entity);
	}

	@Override
	public void delete(VehicleInspectionEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionEntity, Integer> dao = 
				databaseHelper.getVehicleInspectionDao();
		
		DeleteBuilder<VehicleInspectionEntity, Integer> deleteBuilder =
				dao.deleteBuilder();
		deleteBuilder.where()
			.eq("VehInsDriverId", entity.getVehInsDriverId())
			.and()
			.eq("VehInsVehicleId", entity.getVehInsVehicleId());
		// Removes every row for this driver and vehicle pair, including duplicates that read would
		// refuse to return.
		dao.delete(deleteBuilder.prepare());
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		Dao<VehicleInspectionEntity, Integer> VehicleInspectionDao = databaseHelper.getVehicleInspectionDao();
		List<VehicleInspectionEntity> entities = VehicleInspectionDao.queryForAll();
		VehicleInspectionDao.delete(entities);
	}

	@Override
	public List<VehicleInspectionEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		Dao<VehicleInspectionEntity, Integer> VehicleInspectionDao = databaseHelper.getVehicleInspectionDao();
		List<VehicleInspectionEntity> entities = VehicleInspectionDao.queryForAll();
		return entities;
	}

}

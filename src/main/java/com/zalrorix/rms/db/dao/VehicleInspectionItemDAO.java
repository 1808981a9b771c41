/*
 * Reads and writes vehicle inspection item rows, each identified by VehInsItemId. The item Dao
 * comes from DatabaseHelper on every call, and java.sql.SQLException is not caught, so a database
 * failure reaches the caller. write chooses between insert and update from that id, while read and
 * delete filter on it through query and delete builders.
 */
package com.zalrorix.rms.db.dao;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class VehicleInspectionItemDAO implements BaseDAO<VehicleInspectionItemEntity> {

	@Override
	public VehicleInspectionItemEntity read(VehicleInspectionItemEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionItemEntity, Integer> dao = databaseHelper.getVehicleInspectionItemDao();
		
		List<VehicleInspectionItemEntity> entities = dao.queryBuilder().where()
				.eq("VehInsItemId", keyedEntity.getVehInsItemId())
				.query();
		
		// Returns null unless exactly one row carries the id, so a missing id and a duplicated id
		// look the same.
		if(entities == null || entities.size() != 1) {
			return null;
		}
		return entities.get(0);
	}

	@Override
	public void write(VehicleInspectionItemEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionItemEntity, Integer> VehicleInspectionItemDao = databaseHelper.getVehicleInspectionItemDao();
		// An id above 0 is taken to mean the row already exists and is updated. An id of 0 or
		// below inserts a new row.
		if(entity.getVehInsItemId()>0)
			VehicleInspectionItemDao.update(entity);
		else
			VehicleInspectionItemDao.create(entity);
	}

	@Override
	public void delete(VehicleInspectionItemEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		Dao<VehicleInspectionItemEntity, Integer> dao = 
				databaseHelper.getVehicleInspectionItemDao();
		
		DeleteBuilder<VehicleInspectionItemEntity, Integer> deleteBuilder =
				dao.deleteBuilder();
		deleteBuilder.where()
			.eq("VehInsItemId", entity.getVehInsItemId());

		dao.delete(deleteBuilder.prepare());
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		Dao<VehicleInspectionItemEntity, Integer> VehicleInspectionItemDao = databaseHelper.getVehicleInspectionItemDao();
		List<VehicleInspectionItemEntity> entities = VehicleInspectionItemDao.queryForAll();
		VehicleInspectionItemDao.delete(entities);
	}

	@Override
	public List<VehicleInspectionItemEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		Dao<VehicleInspectionItemEntity, Integer> VehicleInspectionItemDao = databaseHelper.getVehicleInspectionItemDao();
		List<VehicleInspectionItemEntity> entities = VehicleInspectionItemDao.queryForAll();
		return entities;
	}

}

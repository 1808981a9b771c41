/*
 * Stores and loads vehicle inspection template items through a Dao with a Short key, fetched from
 * DatabaseHelper on every call. Rows are looked up and listed by template id. read passes
 * getTemplateId() as the primary key value, and readAll returns all rows in ascending templateId
 * order. Each java.sql.SQLException is caught and logged under the tag ApexRMS, after which the
 * read methods return null and the others return normally. The declared
 * android.database.SQLException is unchecked and is not thrown by these ORMLite calls.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleInspectionTemplateItemsDAO implements BaseDAO<VehicleInspectionTemplateItemsEntity> {

	public VehicleInspectionTemplateItemsDAO() {

	}

	@Override
	public VehicleInspectionTemplateItemsEntity read(VehicleInspectionTemplateItemsEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInspectionTemplateItemsEntity, Short> VehicleInspectionTemplateItemsDao = databaseHelper.getVehicleInspectionTemplateItemsDao();
			// queryForId matches the Dao's id column, so this returns the row whose key equals the
			// template id, or null when none does.
			return VehicleInspectionTemplateItemsDao.queryForId(keyedEntity.getTemplateId());
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateItemsEntity.read(): " + e.toString());

		}
		return null;
	}

	@Override
	public void write(VehicleInspectionTemplateItemsEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInspectionTemplateItemsEntity, Short> VehicleInspectionTemplateItemsDao = databaseHelper.getVehicleInspectionTemplateItemsDao();
			// Inserts when no row has the entity's id yet, and otherwise overwrites that row's
			// columns.
			VehicleInspectionTemplateItemsDao.createOrUpdate(entity);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateItemsEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(VehicleInspectionTemplateItemsEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInspectionTemplateItemsEntity, Short> VehicleInspectionTemplateItemsDao = databaseHelper.getVehicleInspectionTemplateItemsDao();
			VehicleInspectionTemplateItemsDao.delete(entity);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateItemsEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleInspectionTemplateItemsEntity, Short> VehicleInspectionTemplateItemsDao = databaseHelper.getVehicleInspectionTemplateItemsDao();
			List<VehicleInspectionTemplateItemsEntity> entities = VehicleInspectionTemplateItemsDao.queryForAll();
			// Deletes by the ids of the rows just loaded, so if loading fails nothing is deleted.
			VehicleInspectionTemplateItemsDao.delete(entities);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateItemsEntity.deleteAll(): " + e.toString());
		}
	}

	@Override
	public List<VehicleInspectionTemplateItemsEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleInspectionTemplateItemsEntity, Short> VehicleInspectionTemplateItemsDao = databaseHelper.getVehicleInspectionTemplateItemsDao();
			QueryBuilder<VehicleInspectionTemplateItemsEntity, Short> qb = VehicleInspectionTemplateItemsDao.queryBuilder();
			// Sorts in ascending order, so rows for templates 2, 5 and 1 come back as 1, 2, 5.
			qb.orderBy("templateId", true);
			PreparedQuery<VehicleInspectionTemplateItemsEntity> pq = qb.prepare();
			List<VehicleInspectionTemplateItemsEntity> entities = VehicleInspectionTemplateItemsDao.query(pq);
			
			return entities;
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateItemsEntity.read(): " + e.toString());
		}
		return null;
	}

}

/*
 * Stores and loads vehicle inspection templates through a Dao keyed by a Short template id, taken
 * from DatabaseHelper on each call. read finds one template by id, write inserts or updates,
 * delete and deleteAll remove rows, and readAll lists templates in ascending template id order.
 * Each java.sql.SQLException is caught and logged under the tag ApexRMS. The reads then return
 * null, and the other methods return as if they had succeeded. The android.database.SQLException
 * in the throws clauses is unchecked, so callers are not forced to handle anything.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class VehicleInspectionTemplateDAO implements BaseDAO<VehicleInspectionTemplateEntity> {

	public VehicleInspectionTemplateDAO() {

	}

	@Override
	public VehicleInspectionTemplateEntity read(VehicleInspectionTemplateEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInspectionTemplateEntity, Short> VehicleInspectionTemplateDao = databaseHelper.getVehicleInspectionTemplateDao();
			// Keyed by templateId. Returns null when the key is absent or the query fails, and
			// read logs that failure.
			return VehicleInspectionTemplateDao.queryForId(keyedEntity.getTemplateId());
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(VehicleInspectionTemplateEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInspectionTemplateEntity, Short> VehicleInspectionTemplateDao = databaseHelper.getVehicleInspectionTemplateDao();
			// createOrUpdate inserts when no row holds the entity's templateId, and updates the
			// existing row when one does.
			VehicleInspectionTemplateDao.createOrUpdate(entity);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(VehicleInspectionTemplateEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<VehicleInspectionTemplateEntity, Short> VehicleInspectionTemplateDao = databaseHelper.getVehicleInspectionTemplateDao();
			VehicleInspectionTemplateDao.delete(entity);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleInspectionTemplateEntity, Short> VehicleInspectionTemplateDao = databaseHelper.getVehicleInspectionTemplateDao();
			List<VehicleInspectionTemplateEntity> entities = VehicleInspectionTemplateDao.queryForAll();
			// Every template is loaded first and then deleted by id. With no rows the list is
			// empty and nothing is deleted.
			VehicleInspectionTemplateDao.delete(entities);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "VehicleInspectionTemplateEntity.deleteAll(): " + e.toString());
		}
	}

	@Override
	public List<VehicleInspectionTemplateEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<VehicleInspectionTemplateEntity, Short> VehicleInspectionTemplateDao = databaseHelper.getVehicleInspectionTemplateDao();
			QueryBuilder<VehicleInspectionTemplateEntity, Short> qb = VehicleInspectionTemplateDao.queryBuilder();
			// Sorts ascending by templateId, so ids 3, 1 and 2 come back as 1, 2, 3.
			qb.orderBy("templateId", true);
			PreparedQuery<VehicleInspectionTemplateEntity> pq = qb.prepare();
			List<VehicleInspectionTemplateEntity> entities = VehicleInspectionTemplateDao.query(pq);
			return entities;
		} catch (java.sql.SQLException e) {
			// If the sorted query fails, the error is logged and the caller receives null, not an
			// empty list.
			Log.e("ApexRMS", "VehicleInspectionTemplateEntity.read(): " + e.toString());
		}
		return null;
	}

}

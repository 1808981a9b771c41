/*
 * Handles driver rows keyed by an Integer id through DatabaseHelper's ORMLite Dao: a keyed read, a
 * name-sorted full read, an upsert, a single delete and a full delete. All methods but delete log
 * a java.sql.SQLException and carry on, with reads returning null. delete logs the error and then
 * throws the unchecked android.database.SQLException, so code removing a driver must be ready to
 * catch it.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class DriverDAO implements BaseDAO<DriverEntity> {
    /**
     * Null means the id was not found or the query failed; the failure is logged.
     */
    @Override
    public DriverEntity read(DriverEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        DriverEntity entity;

        try {
            Dao<DriverEntity, Integer> DriverDao = dbHelper.getDriverDao();

            entity = DriverDao.queryForId(keyedEntity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Sorted ascending by the name column. The column name string must match the entity's, or the
     * query fails and null comes back. The failure log uses the read() prefix.
     */
    @Override
    public List<DriverEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<DriverEntity> entities;

        try {
            Dao<DriverEntity, Integer> DriverDao = dbHelper.getDriverDao();

            QueryBuilder<DriverEntity, Integer> qb = DriverDao.queryBuilder();

            qb.orderBy("name", true);

            PreparedQuery<DriverEntity> pq =
                    qb.prepare();

            entities = DriverDao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * createOrUpdate picks insert or update by whether the id already exists. Errors are logged
     * only.
     */
    @Override
    public void write(DriverEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverEntity, Integer> DriverDao = dbHelper.getDriverDao();

            DriverDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(DriverEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverEntity, Integer> DriverDao = dbHelper.getDriverDao();

            DriverDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverEntity.delete(): " + e.toString());
            // Only the message of the original exception is carried over, not the exception itself
            // as the cause.
            throw new SQLException("DriverEntity.delete(): " + e.toString());
        }
    }

    /**
     * Unlike delete, this method swallows failures: a failed select or bulk delete is logged and
     * the method returns normally.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverEntity, Integer> DriverDao = dbHelper.getDriverDao();

            // Get all of the entries
            List<DriverEntity> entities = DriverDao.queryForAll();

            // Delete them en masse
            DriverDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverEntity.deleteAll(): " + e.toString());
        }
    }
}

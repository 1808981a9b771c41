/*
 * Persists driver activity records keyed by an Integer activity id (getDrvActId) through the
 * ORMLite Dao from DatabaseHelper. readAll returns them sorted by start time, ascending. Unlike
 * the other methods, which log a java.sql.SQLException and return null or nothing, write logs it
 * and then throws the unchecked android.database.SQLException, so a caller saving an activity must
 * catch that type to learn that a save failed.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class DriverActivityDAO implements BaseDAO<DriverActivityEntity> {
    /**
     * Looks up by getDrvActId() only. Null for a missing id or for a logged query error.
     */
    @Override
    public DriverActivityEntity read(DriverActivityEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        DriverActivityEntity entity;

        try {
            Dao<DriverActivityEntity, Integer> DriverActivityDao = dbHelper.getDriverActivityDao();

            entity = DriverActivityDao.queryForId(keyedEntity.getDrvActId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Sorts ascending on the column named DrvActStartDateTime, so the earliest activity comes
     * first. That string has to match the entity's column name, or preparing or running the query
     * throws and null is returned. The log prefix is the same as read()'s.
     */
    @Override
    public List<DriverActivityEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<DriverActivityEntity> entities;

        try {
            Dao<DriverActivityEntity, Integer> DriverActivityDao = dbHelper.getDriverActivityDao();

            QueryBuilder<DriverActivityEntity, Integer> qb = DriverActivityDao.queryBuilder();

            qb.orderBy("DrvActStartDateTime", true);

            PreparedQuery<DriverActivityEntity> pq =
                    qb.prepare();

            entities = DriverActivityDao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * Inserts or updates by activity id; failures are logged and rethrown as SQLException.
     */
    @Override
    public void write(DriverActivityEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverActivityEntity, Integer> DriverActivityDao = dbHelper.getDriverActivityDao();

            DriverActivityDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityEntity.write(): " + e.toString());
            // The new exception carries only the original's text, not the original as its cause,
            // so the stack trace it shows begins at this line.
            throw new SQLException("DriverActivityEntity.write(): " + e.toString());
        }
    }

    /**
     * Deletes by activity id. Unlike write, a failure here is only logged.
     */
    @Override
    public void delete(DriverActivityEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverActivityEntity, Integer> DriverActivityDao = dbHelper.getDriverActivityDao();

            DriverActivityDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityEntity.delete(): " + e.toString());
        }
    }

    /**
     * Select-then-delete in two calls. A failed select leaves every row in place, and any failure
     * is logged, not thrown.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverActivityEntity, Integer> DriverActivityDao = dbHelper.getDriverActivityDao();

            // Get all of the entries
            List<DriverActivityEntity> entities = DriverActivityDao.queryForAll();

            // Delete them en masse
            DriverActivityDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityEntity.deleteAll(): " + e.toString());
        }
    }
}

/*
 * Keeps the driver activity types, keyed by an Integer id, through the ORMLite Dao that
 * DatabaseHelper supplies to each method. readAll returns the types ordered by name, read fetches
 * one by id, and write, delete and deleteAll change rows. Each method catches
 * java.sql.SQLException and logs it. Reads answer with null and the others with nothing, so no
 * failure reaches the caller.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class DriverActivityTypeDAO implements BaseDAO<DriverActivityTypeEntity> {
    /**
     * Uses getId() of the passed entity as the key and ignores its other fields. Null if no row
     * matches or the query throws, and the error is logged.
     */
    @Override
    public DriverActivityTypeEntity read(DriverActivityTypeEntity keyedEntity, DatabaseHelper dbHelper)
            throws SQLException {
        DriverActivityTypeEntity entity;

        try {
            Dao<DriverActivityTypeEntity, Integer> DriverActivityTypeDao = dbHelper.getDriverActivityTypeDao();

            entity = DriverActivityTypeDao.queryForId(keyedEntity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityTypeEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Ascending by the name column. The string must stay equal to the entity's column name, since
     * a mismatch makes prepare or query throw and the method return null. Null rather than an
     * empty list means the query failed, and its log line reuses the read() prefix.
     */
    @Override
    public List<DriverActivityTypeEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<DriverActivityTypeEntity> entities;

        try {
            Dao<DriverActivityTypeEntity, Integer> DriverActivityTypeDao = dbHelper.getDriverActivityTypeDao();

            QueryBuilder<DriverActivityTypeEntity, Integer> qb = DriverActivityTypeDao.queryBuilder();

            qb.orderBy("name", true);

            PreparedQuery<DriverActivityTypeEntity> pq =
                    qb.prepare();

            entities = DriverActivityTypeDao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityTypeEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * Inserts or updates by id through createOrUpdate. A failure is only logged, so the caller
     * sees success either way.
     */
    @Override
    public void write(DriverActivityTypeEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverActivityTypeEntity, Integer> DriverActivityTypeDao = dbHelper.getDriverActivityTypeDao();

            DriverActivityTypeDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityTypeEntity.write(): " + e.toString());
        }
    }

    /**
     * Removes the row with the entity's id. Missing rows and errors both end quietly, and errors
     * are logged.
     */
    @Override
    public void delete(DriverActivityTypeEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverActivityTypeEntity, Integer> DriverActivityTypeDao = dbHelper.getDriverActivityTypeDao();

            DriverActivityTypeDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityTypeEntity.delete(): " + e.toString());
        }
    }

    /**
     * Reads every type first and then deletes that list by id. If the read fails, the catch skips
     * the delete.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<DriverActivityTypeEntity, Integer> DriverActivityTypeDao = dbHelper.getDriverActivityTypeDao();

            // Get all of the entries
            List<DriverActivityTypeEntity> entities = DriverActivityTypeDao.queryForAll();

            // Delete them en masse
            DriverActivityTypeDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "DriverActivityTypeEntity.deleteAll(): " + e.toString());
        }
    }
}

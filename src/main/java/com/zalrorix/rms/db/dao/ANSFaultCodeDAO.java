/*
 * Reads and writes fault-code rows, keyed by a String code, through the ORMLite Dao that
 * DatabaseHelper hands out; each method fetches that Dao afresh, so no state is kept between
 * calls. Every java.sql.SQLException from ORMLite is caught and logged, then becomes a null result
 * or a silent return, so a null read is the only sign of failure a caller gets. The throws clauses
 * name the unchecked android.database.SQLException, so callers holding this concrete type need no
 * try block, while calls made through BaseDAO must still handle the checked java.sql.SQLException.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.ANSFaultCodeEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class ANSFaultCodeDAO implements BaseDAO<ANSFaultCodeEntity> {
    /**
     * Only keyedEntity.getCode() is read. Null means either no row has that code or the query
     * failed, and this failure is logged.
     */
    @Override
    public ANSFaultCodeEntity read(ANSFaultCodeEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        ANSFaultCodeEntity entity;

        try {
            Dao<ANSFaultCodeEntity, String> ANSFaultCodeDao = dbHelper.getANSFaultCodeDao();

            entity = ANSFaultCodeDao.queryForId(keyedEntity.getCode());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSFaultCodeEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Returns every row in the order the database gives. An empty table gives an empty list, and a
     * failed query gives null rather than an empty list. Its log prefix is the same as read()'s.
     */
    @Override
    public List<ANSFaultCodeEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<ANSFaultCodeEntity> entities;

        try {
            Dao<ANSFaultCodeEntity, String> ANSFaultCodeDao = dbHelper.getANSFaultCodeDao();

            entities = ANSFaultCodeDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSFaultCodeEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * createOrUpdate inserts when no row holds the entity's code and updates that row otherwise. A
     * failure is only logged, so the caller cannot tell it from success.
     */
    @Override
    public void write(ANSFaultCodeEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<ANSFaultCodeEntity, String> ANSFaultCodeDao = dbHelper.getANSFaultCodeDao();

            ANSFaultCodeDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSFaultCodeEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(ANSFaultCodeEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<ANSFaultCodeEntity, String> ANSFaultCodeDao = dbHelper.getANSFaultCodeDao();

            ANSFaultCodeDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSFaultCodeEntity.delete(): " + e.toString());
        }
    }

    /**
     * If the select fails, the catch is reached before the delete runs, so no row is removed.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<ANSFaultCodeEntity, String> ANSFaultCodeDao = dbHelper.getANSFaultCodeDao();

            // Get all of the entries
            List<ANSFaultCodeEntity> entities = ANSFaultCodeDao.queryForAll();

            // Delete them en masse
            ANSFaultCodeDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSFaultCodeEntity.deleteAll(): " + e.toString());
        }
    }
}

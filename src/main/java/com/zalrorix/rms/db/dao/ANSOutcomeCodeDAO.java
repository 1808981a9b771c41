/*
 * Gives keyed and bulk access to outcome-code rows, whose primary key is a String code, by asking
 * DatabaseHelper for its ORMLite Dao at the start of each method. Each method traps
 * java.sql.SQLException from ORMLite and logs it under one shared tag. Reads then return null, and
 * writes and deletes return normally, so none of the five methods passes a failure on to its
 * caller.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.ANSOutcomeCodeEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class ANSOutcomeCodeDAO implements BaseDAO<ANSOutcomeCodeEntity> {
    /**
     * Looks up by keyedEntity.getCode() alone. Returns null for a missing row, and for a logged
     * query error too.
     */
    @Override
    public ANSOutcomeCodeEntity read(ANSOutcomeCodeEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        ANSOutcomeCodeEntity entity;

        try {
            Dao<ANSOutcomeCodeEntity, String> ANSOutcomeCodeDao = dbHelper.getANSOutcomeCodeDao();

            entity = ANSOutcomeCodeDao.queryForId(keyedEntity.getCode());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSOutcomeCodeEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Unordered full read. Null signals a failed query, so callers must tell it apart from an
     * empty list before iterating. The failure log reuses the read() prefix.
     */
    @Override
    public List<ANSOutcomeCodeEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<ANSOutcomeCodeEntity> entities;

        try {
            Dao<ANSOutcomeCodeEntity, String> ANSOutcomeCodeDao = dbHelper.getANSOutcomeCodeDao();

            entities = ANSOutcomeCodeDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSOutcomeCodeEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * Upsert by code: ORMLite creates the row when the code is absent and updates it when present.
     * Errors are logged, not raised.
     */
    @Override
    public void write(ANSOutcomeCodeEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<ANSOutcomeCodeEntity, String> ANSOutcomeCodeDao = dbHelper.getANSOutcomeCodeDao();

            ANSOutcomeCodeDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSOutcomeCodeEntity.write(): " + e.toString());
        }
    }

    /**
     * Deletes the row whose code matches entity. A missing row is not an error here, and a
     * database failure is only logged.
     */
    @Override
    public void delete(ANSOutcomeCodeEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<ANSOutcomeCodeEntity, String> ANSOutcomeCodeDao = dbHelper.getANSOutcomeCodeDao();

            ANSOutcomeCodeDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSOutcomeCodeEntity.delete(): " + e.toString());
        }
    }

    /**
     * Runs as two statements, a full select and then a delete of the returned rows by key, so a
     * failing select means nothing is deleted.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<ANSOutcomeCodeEntity, String> ANSOutcomeCodeDao = dbHelper.getANSOutcomeCodeDao();

            // Get all of the entries
            List<ANSOutcomeCodeEntity> entities = ANSOutcomeCodeDao.queryForAll();

            // Delete them en masse
            ANSOutcomeCodeDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ANSOutcomeCodeEntity.deleteAll(): " + e.toString());
        }
    }
}

/*
 * Persists acceptance statements, keyed by an Integer id, through the ORMLite Dao from
 * DatabaseHelper, which each of the five methods obtains fresh. Failures from ORMLite are caught
 * as java.sql.SQLException and logged. read and readAll turn them into null, write and delete
 * simply return, and deleteAll stops after whichever of its two steps failed.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class AcceptanceStatementDAO implements BaseDAO<AcceptanceStatementEntity> {
    /**
     * Only keyedEntity.getId() is used as the key, and the entity's other fields are ignored. A
     * missing id and a failed query both yield null, and only the failure is logged.
     */
    @Override
    public AcceptanceStatementEntity read(AcceptanceStatementEntity keyedEntity, DatabaseHelper dbHelper)
            throws SQLException {
        AcceptanceStatementEntity entity;

        try {
            Dao<AcceptanceStatementEntity, Integer> AcceptanceStatementDao = dbHelper.getAcceptanceStatementDao();

            entity = AcceptanceStatementDao.queryForId(keyedEntity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "AcceptanceStatementEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Returns all statements unsorted. An empty table gives an empty list, while a query error
     * gives null, with a log line that carries the read() prefix.
     */
    @Override
    public List<AcceptanceStatementEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<AcceptanceStatementEntity> entities;

        try {
            Dao<AcceptanceStatementEntity, Integer> AcceptanceStatementDao = dbHelper.getAcceptanceStatementDao();

            entities = AcceptanceStatementDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "AcceptanceStatementEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * Inserts a new row when the entity's id is absent from the table and otherwise overwrites the
     * stored row. Errors are logged but not raised, so a failed save looks like a successful one.
     */
    @Override
    public void write(AcceptanceStatementEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<AcceptanceStatementEntity, Integer> AcceptanceStatementDao = dbHelper.getAcceptanceStatementDao();

            AcceptanceStatementDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "AcceptanceStatementEntity.write(): " + e.toString());
        }
    }

    /**
     * Removes the row with the entity's id. A failure is only logged.
     */
    @Override
    public void delete(AcceptanceStatementEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<AcceptanceStatementEntity, Integer> AcceptanceStatementDao = dbHelper.getAcceptanceStatementDao();

            AcceptanceStatementDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "AcceptanceStatementEntity.delete(): " + e.toString());
        }
    }

    /**
     * Selects every statement and then deletes that list by id. A failure in either call is logged
     * and ends the method.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<AcceptanceStatementEntity, Integer> AcceptanceStatementDao = dbHelper.getAcceptanceStatementDao();

            // Get all of the entries
            List<AcceptanceStatementEntity> entities = AcceptanceStatementDao.queryForAll();

            // Delete them en masse
            AcceptanceStatementDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "AcceptanceStatementEntity.deleteAll(): " + e.toString());
        }
    }
}

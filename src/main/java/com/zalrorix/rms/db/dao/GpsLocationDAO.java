/*
 * Stores GPS location rows keyed by a Long timestamp, using the Dao from DatabaseHelper for
 * lookups, upserts and deletes. It also hands out an ORMLite UpdateBuilder so callers can build
 * bulk updates. Each method catches java.sql.SQLException, and failures become null results or
 * no-ops.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.GpsLocationEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class GpsLocationDAO implements BaseDAO<GpsLocationEntity>
{
    @Override
    public GpsLocationEntity read(GpsLocationEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        GpsLocationEntity gps = null;

        try {
            Dao<GpsLocationEntity, Long> gpsDao = helper.getGpsLocationEntityDao();
            // The timestamp is the primary key, so two locations with the same timestamp map to
            // one row; null comes back if none matches or the query fails.
            gps = gpsDao.queryForId(entity.getTimestamp());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "GpsLocationEntity.read(): " + e.toString());
        }

        return gps;
    }

    /**
     * Returns a fresh UpdateBuilder for this table, which changes nothing until the caller sets
     * values and runs it. On failure the stack trace is printed and null is returned, so callers
     * must check before use.
     */
    public UpdateBuilder<GpsLocationEntity, Long> getUpdateBuilder(DatabaseHelper helper) {
        UpdateBuilder<GpsLocationEntity, Long> updateBuilder = null;
        try {
            Dao<GpsLocationEntity, Long> gpsDao = helper.getGpsLocationEntityDao();
            updateBuilder = gpsDao.updateBuilder();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return updateBuilder;
    }

    @Override
    public List<GpsLocationEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {

        List<GpsLocationEntity> entities;

        try {
            Dao<GpsLocationEntity, Long> gpsDao = helper.getGpsLocationEntityDao();
            // Any failure returns null instead of an empty list.
            entities = gpsDao.queryForAll();
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "GpsLocationEntity.readAll(): " + e.toString());
            return null;
        }

        return entities;
    }

    @Override
    public void write(GpsLocationEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<GpsLocationEntity, Long> gpsDao = helper.getGpsLocationEntityDao();
            // A location whose timestamp already has a row overwrites it; otherwise it is
            // inserted.
            gpsDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "GpsLocationEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(GpsLocationEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<GpsLocationEntity, Long> gpsDao = helper.getGpsLocationEntityDao();
            gpsDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "GpsLocationEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<GpsLocationEntity, Long> gpsDao = helper.getGpsLocationEntityDao();

            // Reads every row, then deletes that list by timestamp key; if the read fails, nothing
            // is removed.
            List<GpsLocationEntity> entities = gpsDao.queryForAll();
            gpsDao.delete(entities);

        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "JobEntity.deleteAll(): " + e.toString());
        }
    }
}

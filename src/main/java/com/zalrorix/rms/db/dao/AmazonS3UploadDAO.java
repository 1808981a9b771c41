/*
 * Stores upload records keyed by a UUID id, reaching them through the ORMLite Dao that
 * DatabaseHelper provides on each call. Reads turn a caught java.sql.SQLException into null, and
 * writes and deletes only log it. Every log message here carries the JobFileUploadEntity prefix
 * rather than this entity's name, so that is the text to search for in the log.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class AmazonS3UploadDAO implements BaseDAO<AmazonS3UploadEntity> {
    /**
     * The key comes from keyedEntity.getId(). Null covers both an unknown UUID and a logged query
     * error.
     */
    @Override
    public AmazonS3UploadEntity read(AmazonS3UploadEntity keyedEntity, DatabaseHelper dbHelper) throws SQLException {
        AmazonS3UploadEntity entity;

        try {
            Dao<AmazonS3UploadEntity, UUID> AmazonS3UploadDao = dbHelper.getAmazonS3UploadDao();

            entity = AmazonS3UploadDao.queryForId(keyedEntity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "JobFileUploadEntity.read(): " + e.toString());
            entity = null;
        }

        return entity;
    }

    /**
     * Builds and prepares a query with no where or order clause, so it fetches every row, in
     * whatever order the database returns, as queryForAll would. Conditions or an orderBy added to
     * qb here would narrow or sort the result. Null on error.
     */
    @Override
    public List<AmazonS3UploadEntity> readAll(DatabaseHelper dbHelper) throws SQLException {
        List<AmazonS3UploadEntity> entities;

        try {
            Dao<AmazonS3UploadEntity, UUID> AmazonS3UploadDao = dbHelper.getAmazonS3UploadDao();

            QueryBuilder<AmazonS3UploadEntity, UUID> qb = AmazonS3UploadDao.queryBuilder();

            PreparedQuery<AmazonS3UploadEntity> pq =
                    qb.prepare();

            entities = AmazonS3UploadDao.query(pq);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "JobFileUploadEntity.read(): " + e.toString());
            entities = null;
        }

        return entities;
    }

    /**
     * createOrUpdate chooses between insert and update by whether the UUID already exists in the
     * table. Failures are logged only.
     */
    @Override
    public void write(AmazonS3UploadEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<AmazonS3UploadEntity, UUID> AmazonS3UploadDao = dbHelper.getAmazonS3UploadDao();

            AmazonS3UploadDao.createOrUpdate(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "JobFileUploadEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(AmazonS3UploadEntity entity, DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<AmazonS3UploadEntity, UUID> AmazonS3UploadDao = dbHelper.getAmazonS3UploadDao();

            AmazonS3UploadDao.delete(entity);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "JobFileUploadEntity.delete(): " + e.toString());
        }
    }

    /**
     * Selects every row and then deletes that list by id. A failure in either step is logged and
     * ends the method without rethrowing.
     */
    @Override
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException {
        try {
            Dao<AmazonS3UploadEntity, UUID> AmazonS3UploadDao = dbHelper.getAmazonS3UploadDao();

            // Get all of the entries
            List<AmazonS3UploadEntity> entities = AmazonS3UploadDao.queryForAll();

            // Delete them en masse
            AmazonS3UploadDao.delete(entities);
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "JobFileUploadEntity.deleteAll(): " + e.toString());
        }
    }
}

/*
 * Stores and loads FormTemplateCompletedEntity rows, keyed by UUID, through the ORMLite Dao that
 * DatabaseHelper hands out. Each method fetches that Dao afresh from the helper and runs one
 * ORMLite call. It catches java.sql.SQLException and logs it under the ApexRMS tag instead of
 * passing it on, so write and the deletes report nothing to the caller when they fail. The methods
 * share no state and can be called in any order.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class FormTemplateCompletedDAO implements BaseDAO<FormTemplateCompletedEntity>
{
    /**
     * Looks up by getFormTemplateCompletedId() only, and other fields of the passed entity are
     * ignored. Returns null both when no row has that id and when the query fails, and that
     * failure is logged.
     */
    @Override
    public FormTemplateCompletedEntity read(FormTemplateCompletedEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        FormTemplateCompletedEntity formTemplateCompleted = null;

        try {
            Dao<FormTemplateCompletedEntity, UUID> dao = helper.getFormTemplateCompletedDao();
            formTemplateCompleted = dao.queryForId(entity.getFormTemplateCompletedId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateCompletedEntity.read(): " + e.toString());
        }

        return formTemplateCompleted;
    }

    @Override
    public List<FormTemplateCompletedEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {
        List<FormTemplateCompletedEntity> entities;

        try {
            Dao<FormTemplateCompletedEntity, UUID> FormTemplateCompletedDao = helper.getFormTemplateCompletedDao();
            // A QueryBuilder with no where clause prepares a select over the whole table, so this
            // returns the same rows as queryForAll.
            QueryBuilder<FormTemplateCompletedEntity, UUID> queryBuilder = FormTemplateCompletedDao.queryBuilder();
            PreparedQuery<FormTemplateCompletedEntity> query = queryBuilder.prepare();

            entities = FormTemplateCompletedDao.query(query);

        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateCompletedEntity.read(): " + e.toString());
            // Returning null here, not an empty list, lets a caller tell a failed query from a
            // table with no rows.
            return null;
        }

        return entities;
    }

    @Override
    public void write(FormTemplateCompletedEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateCompletedEntity, UUID> FormTemplateCompletedDao = helper.getFormTemplateCompletedDao();

            // createOrUpdate inserts when the entity's id is null or has no row, and otherwise
            // updates the existing row in place, so writing the same entity twice leaves one row.
            FormTemplateCompletedDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateCompletedEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(FormTemplateCompletedEntity entity, DatabaseHelper helper) throws android.database.SQLException {

        try {
            Dao<FormTemplateCompletedEntity, UUID> FormTemplateCompletedDao = helper.getFormTemplateCompletedDao();

            // Deletes by the entity's id; when no row matches, nothing is removed and no error is
            // raised.
            FormTemplateCompletedDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateCompletedEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateCompletedEntity, UUID> FormTemplateCompletedDao = helper.getFormTemplateCompletedDao();
            // Loads every row first and then deletes that list by id, so a row inserted between
            // the two calls is kept; if the query fails, nothing is deleted.
            List<FormTemplateCompletedEntity> entities = FormTemplateCompletedDao.queryForAll();
            FormTemplateCompletedDao.delete(entities);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateCompletedEntity.deleteAll(): " + e.toString());
        }
    }
}

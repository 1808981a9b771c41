/*
 * Persists FormTemplateFieldsCompletedEntity rows by UUID through the Dao that DatabaseHelper
 * supplies. Each method fetches that Dao, makes one ORMLite call and turns any
 * java.sql.SQLException into an ApexRMS log line. Reads fall back to null on error, while write,
 * delete and deleteAll return nothing, so a caller cannot see whether they took effect. No fields
 * are held, so calls need no set order.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.FormTemplateFieldsCompletedEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class FormTemplateFieldsCompletedDAO implements BaseDAO<FormTemplateFieldsCompletedEntity>
{
    /**
     * A null entity throws NullPointerException, which the catch below does not cover. A missing
     * row and a failed query both give null, and only the failed query is logged.
     */
    @Override
    public FormTemplateFieldsCompletedEntity read(FormTemplateFieldsCompletedEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        FormTemplateFieldsCompletedEntity formTemplateFieldsCompleted = null;

        try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> dao = helper.getFormTemplateFieldsCompletedDao();
            // The key is getFormTemplateFieldCompletedId(), so the passed entity only needs that
            // id set; its other fields are ignored.
            formTemplateFieldsCompleted = dao.queryForId(entity.getFormTemplateFieldCompletedId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsCompletedEntity.read(): " + e.toString());
        }

        return formTemplateFieldsCompleted;
    }

    @Override
    public List<FormTemplateFieldsCompletedEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {
        List<FormTemplateFieldsCompletedEntity> entities;

        try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> FormTemplateFieldsCompletedDao = helper.getFormTemplateFieldsCompletedDao();
            // With no where clause the prepared statement selects all rows; an empty table gives
            // an empty list, and a failed query gives null.
            QueryBuilder<FormTemplateFieldsCompletedEntity, UUID> queryBuilder = FormTemplateFieldsCompletedDao.queryBuilder();
            PreparedQuery<FormTemplateFieldsCompletedEntity> query = queryBuilder.prepare();

            entities = FormTemplateFieldsCompletedDao.query(query);

        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsCompletedEntity.read(): " + e.toString());
            return null;
        }

        return entities;
    }

    @Override
    public void write(FormTemplateFieldsCompletedEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> FormTemplateFieldsCompletedDao = helper.getFormTemplateFieldsCompletedDao();

            // createOrUpdate picks insert or update from whether the entity's id already has a
            // row; a null id always inserts.
            FormTemplateFieldsCompletedDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsCompletedEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(FormTemplateFieldsCompletedEntity entity, DatabaseHelper helper) throws android.database.SQLException {

        try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> FormTemplateFieldsCompletedDao = helper.getFormTemplateFieldsCompletedDao();

            // Matches on the entity's id only; deleting an entity that has no row removes nothing.
            FormTemplateFieldsCompletedDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsCompletedEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateFieldsCompletedEntity, UUID> FormTemplateFieldsCompletedDao = helper.getFormTemplateFieldsCompletedDao();
            // The rows are read first and then deleted by id as a batch, so rows added after the
            // read survive, and a read failure skips the delete.
            List<FormTemplateFieldsCompletedEntity> entities = FormTemplateFieldsCompletedDao.queryForAll();
            FormTemplateFieldsCompletedDao.delete(entities);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsCompletedEntity.deleteAll(): " + e.toString());
        }
    }
}

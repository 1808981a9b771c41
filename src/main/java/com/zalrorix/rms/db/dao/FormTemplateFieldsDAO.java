/*
 * Handles FormTemplateFieldsEntity rows, which use an Integer id rather than a UUID, through the
 * Dao obtained from DatabaseHelper. Each method runs one ORMLite operation inside a try that logs
 * java.sql.SQLException under ApexRMS and swallows it. Only the read methods signal failure, by
 * returning null.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class FormTemplateFieldsDAO implements BaseDAO<FormTemplateFieldsEntity>
{
    /**
     * Returns null when no row has the id or when the query fails. The failure is logged.
     */
    @Override
    public FormTemplateFieldsEntity read(FormTemplateFieldsEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        FormTemplateFieldsEntity formTemplateFields = null;

        try {
            Dao<FormTemplateFieldsEntity, Integer> dao = helper.getFormTemplateFieldsDao();
            // getId() supplies the Integer key; other fields of the passed entity play no part in
            // the lookup.
            formTemplateFields = dao.queryForId(entity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsEntity.read(): " + e.toString());
        }

        return formTemplateFields;
    }

    @Override
    public List<FormTemplateFieldsEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {
        List<FormTemplateFieldsEntity> entities;

        try {
            Dao<FormTemplateFieldsEntity, Integer> FormTemplateFieldsDao = helper.getFormTemplateFieldsDao();
            // No conditions are added, so the prepared query returns the full table, the same as
            // queryForAll.
            QueryBuilder<FormTemplateFieldsEntity, Integer> queryBuilder = FormTemplateFieldsDao.queryBuilder();
            PreparedQuery<FormTemplateFieldsEntity> query = queryBuilder.prepare();

            entities = FormTemplateFieldsDao.query(query);

        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsEntity.read(): " + e.toString());
            // A failure yields null while a table with no rows yields an empty list, so callers
            // must check for null.
            return null;
        }

        return entities;
    }

    @Override
    public void write(FormTemplateFieldsEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateFieldsEntity, Integer> FormTemplateFieldsDao = helper.getFormTemplateFieldsDao();

            // An entity whose id already has a row is updated; otherwise a new row is created.
            FormTemplateFieldsDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(FormTemplateFieldsEntity entity, DatabaseHelper helper) throws android.database.SQLException {

        try {
            Dao<FormTemplateFieldsEntity, Integer> FormTemplateFieldsDao = helper.getFormTemplateFieldsDao();

            // Deletes the row whose id matches the entity; the table is unchanged if no row
            // matches.
            FormTemplateFieldsDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateFieldsEntity, Integer> FormTemplateFieldsDao = helper.getFormTemplateFieldsDao();
            // Loads all rows and deletes that batch by id; a failed load skips the delete, and
            // rows inserted between the two calls are kept.
            List<FormTemplateFieldsEntity> entities = FormTemplateFieldsDao.queryForAll();
            FormTemplateFieldsDao.delete(entities);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateFieldsEntity.deleteAll(): " + e.toString());
        }
    }
}

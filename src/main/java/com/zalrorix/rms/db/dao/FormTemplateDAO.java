/*
 * Reads, writes and deletes FormTemplateEntity rows through the UUID-keyed Dao from
 * DatabaseHelper. Every method catches the ORMLite java.sql.SQLException and logs it. Lookups
 * therefore answer null on failure, while writes and deletes fail silently to the caller, and no
 * state is kept between calls.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.UUID;

public class FormTemplateDAO implements BaseDAO<FormTemplateEntity>
{
    /**
     * Looks up by getId() alone; a missing row and a failed query both yield null, and only the
     * failure is logged.
     */
    @Override
    public FormTemplateEntity read(FormTemplateEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        FormTemplateEntity formTempalte = null;

        try {
            Dao<FormTemplateEntity, UUID> dao = helper.getFormTemplateDao();
            formTempalte = dao.queryForId(entity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateEntity.read(): " + e.toString());
        }

        return formTempalte;
    }

    @Override
    public List<FormTemplateEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {
        List<FormTemplateEntity> entities;

        try {
            Dao<FormTemplateEntity, UUID> FormTemplateDao = helper.getFormTemplateDao();
            QueryBuilder<FormTemplateEntity, UUID> queryBuilder = FormTemplateDao.queryBuilder();
            // The unfiltered prepared query selects the whole table; null is returned on failure
            // rather than an empty list.
            PreparedQuery<FormTemplateEntity> query = queryBuilder.prepare();

            entities = FormTemplateDao.query(query);

        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateEntity.read(): " + e.toString());
            return null;
        }

        return entities;
    }

    @Override
    public void write(FormTemplateEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateEntity, UUID> FormTemplateDao = helper.getFormTemplateDao();
            // Inserts when the id has no row yet and otherwise overwrites the stored row, so
            // callers need not know whether the template already exists.
            FormTemplateDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(FormTemplateEntity entity, DatabaseHelper helper) throws android.database.SQLException {

        try {
            Dao<FormTemplateEntity, UUID> FormTemplateDao = helper.getFormTemplateDao();

            // Removal is by the entity's id, so only that field of the passed entity needs to be
            // set.
            FormTemplateDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<FormTemplateEntity, UUID> FormTemplateDao = helper.getFormTemplateDao();
            // Deletes exactly the rows loaded here; a failed load leaves the table untouched.
            List<FormTemplateEntity> entities = FormTemplateDao.queryForAll();
            FormTemplateDao.delete(entities);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "FormTemplateEntity.deleteAll(): " + e.toString());
        }
    }
}

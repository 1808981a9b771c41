package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.FormTemplateFieldsDAO;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to form field template rows. Every method throws RuntimeException when no database helper
 * has been set.
 */
public class FormTemplateFieldsManager extends DatabaseHelperAccess {
	// Singleton
	private static FormTemplateFieldsManager instance = null;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized FormTemplateFieldsManager getInstance() {
		if (instance == null) {
			instance = new FormTemplateFieldsManager();
		}

		return instance;
	}

	private FormTemplateFieldsManager() {
	}

	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}

	/**
	 * Get a form field by id.
	 */
	public FormTemplateFieldsEntity getFormTemplateFieldsById(int id) {
		FormTemplateFieldsEntity r = null;

		if (dbHelper != null) {
			FormTemplateFieldsDAO dao = new FormTemplateFieldsDAO();
			FormTemplateFieldsEntity keyedEntity = new FormTemplateFieldsEntity();
			// Looks the row up by primary key, using a blank entity that carries only the id.
			keyedEntity.setId(id);
			r = dao.read(keyedEntity, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in getFormTemplateFieldsById");
		}

		return r;
	}

	/**
	 * Get a list of form field templates. Searches for them by the id and version of the form template.
	 */
	public List<FormTemplateFieldsEntity> getFormTemplateFieldsByTemplateId(int templateId, int versionNo) {
		// Starts empty, so no matches return an empty list rather than null; a failed query
		// throws.
		List<FormTemplateFieldsEntity> l = new ArrayList<FormTemplateFieldsEntity>();

		if (dbHelper != null) {
			try {
				Dao<FormTemplateFieldsEntity, Integer> dao = dbHelper.getFormTemplateFieldsDao();
				QueryBuilder<FormTemplateFieldsEntity, Integer> qb = dao.queryBuilder();
				// Both the template id and the version number must match, so fields belonging to
				// other versions of the same template are left out.
				Where<FormTemplateFieldsEntity, Integer> where = qb.where();
				//do comparison
				where.eq("formTemplateFieldFormId", templateId);
				where.and();
				where.eq("formTemplateFieldVersionNo", versionNo);
	            
	            //need to prepare  then call query on qb
	            PreparedQuery<FormTemplateFieldsEntity> pq = qb.prepare();
	            l = dao.query(pq);
	            
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException("Query failed in getFormTemplateFieldsByTemplateId", e);
			}
		} else {
			throw new RuntimeException("Database helper not set in getFormTemplateFieldsByTemplateId");
		}

		return l;
	}

	/**
	 * Removes a form field template.
	 */
	public void DeleteFormTemplateField(FormTemplateFieldsEntity formField) {

		if (dbHelper != null) {
			FormTemplateFieldsDAO dao = new FormTemplateFieldsDAO();
			dao.delete(formField, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in DeleteFormTemplateField");
		}
	}

	/**
	 * Save a form field template to the database
	 */
	public void CreateOrUpdateFormTemplateFields(FormTemplateFieldsEntity FormTemplateFields) {
		if (dbHelper != null) {
			FormTemplateFieldsDAO dao = new FormTemplateFieldsDAO();
			// Writes the field, creating it or updating it.
			dao.write(FormTemplateFields, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in CreateOrUpdate");
		}
	}
}

/*
 * Reads, saves and deletes the per-field answers of a completed form. Each row is keyed by its own
 * UUID and linked to its parent form through the FormTemplateCompletedId column. It is a lazily
 * created singleton whose inherited dbHelper must be set first, or every method throws.
 * FormTemplateCompletedManager uses the by-parent lookup and the single delete here when it
 * removes a whole form.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.FormTemplateFieldsCompletedDAO;
import com.zalrorix.rms.dbentities.FormTemplateFieldsCompletedEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormTemplateFieldsCompletedManager extends DatabaseHelperAccess {
	// Singleton
	private static FormTemplateFieldsCompletedManager instance = null;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized FormTemplateFieldsCompletedManager getInstance() {
		if (instance == null) {
			instance = new FormTemplateFieldsCompletedManager();
		}

		return instance;
	}

	private FormTemplateFieldsCompletedManager() {
	}

	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}

	/**
	 * Get a completed form field by its id.
	 */
	public FormTemplateFieldsCompletedEntity getFormTemplateFieldCompletedById(UUID id) {
		FormTemplateFieldsCompletedEntity r = null;

		if (dbHelper != null) {
			FormTemplateFieldsCompletedDAO dao = new FormTemplateFieldsCompletedDAO();
			FormTemplateFieldsCompletedEntity keyedEntity = new FormTemplateFieldsCompletedEntity();
			// A blank entity carrying only the UUID serves as the lookup key for
			// FormTemplateFieldsCompletedDAO.read.
			keyedEntity.setFormTemplateFieldCompletedId(id);
			r = dao.read(keyedEntity, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in getFormTemplateFieldCompletedById");
		}

		return r;
	}

	/**
	 * Get a list of completed form fields by their template completed id.
	 */
	public List<FormTemplateFieldsCompletedEntity> getFormTemplatesFieldsCompletedByCompletedId(UUID templateCompletedId) {
		// Starts empty, so a SQLException yields an empty list rather than null. Callers such as
		// the form delete loop over the result without a null check.
		List<FormTemplateFieldsCompletedEntity> l = new ArrayList<FormTemplateFieldsCompletedEntity>();

		if (dbHelper != null) {
			try {
				Dao<FormTemplateFieldsCompletedEntity, UUID> dao = dbHelper.getFormTemplateFieldsCompletedDao();
				QueryBuilder<FormTemplateFieldsCompletedEntity, UUID> qb = dao.queryBuilder();
				// Selects every field row whose parent form id equals templateCompletedId. No
				// ordering is applied, so rows come back in whatever order the database returns
				// them.
				Where<FormTemplateFieldsCompletedEntity, UUID> where = qb.where();

				where.eq("FormTemplateCompletedId", templateCompletedId);

				PreparedQuery<FormTemplateFieldsCompletedEntity> pq = qb.prepare();

				l = dao.query(pq);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		} else {
			throw new RuntimeException("Database helper not set in getFormTemplatesFieldsCompletedByCompletedId");
		}

		return l;
	}

	/**
	 * Delete a completed form field.
	 */
	public void DeleteFormTemplateFieldCompleted(FormTemplateFieldsCompletedEntity formFieldCompleted) {

		if (dbHelper != null) {
			FormTemplateFieldsCompletedDAO dao = new FormTemplateFieldsCompletedDAO();
			// Deletes a single field row; deleting a whole form calls this once per field.
			dao.delete(formFieldCompleted, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in DeleteFormTemplateFieldCompleted");
		}
	}

	/**
	 * Save a completed form field to the database
	 */
	public void CreateOrUpdateFormTemplateFieldsCompleted(FormTemplateFieldsCompletedEntity FormTemplateFieldsCompleted) {
		if (dbHelper != null) {
			FormTemplateFieldsCompletedDAO dao = new FormTemplateFieldsCompletedDAO();
			dao.write(FormTemplateFieldsCompleted, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in CreateOrUpdateFormTemplateFieldsCompleted");
		}
	}
}

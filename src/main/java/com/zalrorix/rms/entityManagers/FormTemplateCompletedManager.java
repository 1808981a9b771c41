/*
 * Queries and deletes completed-form records, each keyed by a UUID and tied to a vehicle,
 * optionally to a job, and to a sent date that stays null while the form is being filled in.
 * Lookups build ORMLite where-clauses on the helper's completed-form Dao, while single reads,
 * saves and deletes go through FormTemplateCompletedDAO. Deleting a form first checks stored
 * image-send messages from MessageManager and backs out if one still refers to it. It then removes
 * the form's field rows via FormTemplateFieldsCompletedManager, then its image folder on disk, and
 * finally its own row. setDatabaseHelper must be called first or every method throws.
 */
package com.zalrorix.rms.entityManagers;

import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.FormTemplateCompletedDAO;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.utils.FileUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class FormTemplateCompletedManager extends DatabaseHelperAccess {
	// Singleton
	private static FormTemplateCompletedManager instance = null;

	/**
	 * Created lazily under the class lock, so only one instance exists even if first calls race.
	 */
	public static synchronized FormTemplateCompletedManager getInstance() {
		if (instance == null) {
			instance = new FormTemplateCompletedManager();
		}

		return instance;
	}

	private FormTemplateCompletedManager() {
	}

	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}

	/**
	 * Get a completed form by a job id where the sent date is not set i.e. currently creating.
	 */
	public FormTemplateCompletedEntity getInProgressCompletedFormByJobId(int jobId) {
		List<FormTemplateCompletedEntity> l = new ArrayList<FormTemplateCompletedEntity>();
		FormTemplateCompletedEntity r = null;

		if (dbHelper != null) {
			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				// Matches forms still in progress (sent date null) for the given job; if several
				// match, only the first one returned is used.
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.isNull("FormTemplateCompletedSentDate");
				where.and();
				where.eq("FormTemplateCompletedJobId", jobId);

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();

				l = dao.query(pq);

				if (l.size() > 0) {
					// The first match is read again by its UUID through the DAO, so the caller
					// gets what FormTemplateCompletedDAO.read loads rather than the query row.
					r = getFormTemplateCompletedById(l.get(0).getFormTemplateCompletedId());
				}

			} catch (SQLException e) {
				// On a SQLException the trace is printed and null is returned, the same result as
				// when no in-progress form exists.
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("Database helper not set in getInProgressCompletedFormByJobId");
		}

		return r;
	}

	/**
	 * Get a list of completed forms by a job id.
	 */
	public List<FormTemplateCompletedEntity> getCompletedFormsByJobId(int jobId) {
		// Starts as an empty list, so a failed query returns empty rather than null; a successful
		// query replaces it with the Dao's result.
		List<FormTemplateCompletedEntity> l = new ArrayList<FormTemplateCompletedEntity>();

		if (dbHelper != null) {
			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.eq("FormTemplateCompletedJobId", jobId);

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();

				l = dao.query(pq);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("Database helper not set in getCompletedFormsByJobId");
		}

		return l;
	}

	/**
	 * Get a completed form by its id.
	 */
	public FormTemplateCompletedEntity getFormTemplateCompletedById(UUID id) {
		FormTemplateCompletedEntity r = null;

		if (dbHelper != null) {
			FormTemplateCompletedDAO dao = new FormTemplateCompletedDAO();
			FormTemplateCompletedEntity keyedEntity = new FormTemplateCompletedEntity();
			keyedEntity.setFormTemplateCompletedId(id);
			r = dao.read(keyedEntity, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in getFormTemplateCompletedById");
		}

		return r;
	}

	/**
	 * Get an in-progress form by its vehicle Id, i.e. one that is not sent and not filled in against a job.
	 */
	public FormTemplateCompletedEntity getInProgressFormByVehicleId(int vehicleId) {
		FormTemplateCompletedEntity r = null;

		if (dbHelper != null) {
			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				// An in-progress ad hoc form is one for this vehicle with neither a sent date nor
				// a job id; the first match is returned, or null if there is none.
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.eq("FormTemplateCompletedVehicleId", vehicleId);
				where.and();
				where.isNull("FormTemplateCompletedSentDate");
				where.and();
				where.isNull("FormTemplateCompletedJobId");

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();

				List<FormTemplateCompletedEntity> l = dao.query(pq);
				if (l.size() > 0) {
					r = l.get(0);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("Database helper not set in getInProgressFormByVehicleId");
		}

		return r;
	}

	/**
	 * Get all forms by a vehicle Id, newest sent first. Returns null when there are none.
	 */
	public List<FormTemplateCompletedEntity> getAllForms(int vehicleId) {
		List<FormTemplateCompletedEntity> l = null;

		if (dbHelper != null) {
			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.eq("FormTemplateCompletedVehicleId", vehicleId);

				// Descending by sent date, so the most recently sent form comes first.
				qb.orderBy("FormTemplateCompletedSentDate", false);

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();

				l = dao.query(pq);
				// Both an empty result and a SQLException fall through to the final return of
				// null, so callers must test for null, not for an empty list.
				if (l != null) {
					if (l.size() > 0) {
						return l;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("Database helper not set in getAllCompletedFormsByVehicleId");
		}

		return null;
	}

	/**
	 * Get all completed forms by a vehicle Id.
	 */
	public List<FormTemplateCompletedEntity> getAllCompletedFormsByVehicleId(int vehicleId, Integer jobId) {
		List<FormTemplateCompletedEntity> l = null;

		if (dbHelper != null) {
			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.eq("FormTemplateCompletedVehicleId", vehicleId);
				where.and();
				where.isNotNull("FormTemplateCompletedSentDate");
				where.and();
				
				// A null jobId restricts the results to ad hoc forms with no job; otherwise only
				// that job's forms match. For example, jobId 42 returns this vehicle's sent forms
				// whose FormTemplateCompletedJobId is 42, newest first.
				if (jobId == null) {
					where.isNull("FormTemplateCompletedJobId");
				} else {
					where.eq("FormTemplateCompletedJobId", jobId);
				}

				qb.orderBy("FormTemplateCompletedSentDate", false);

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();

				l = dao.query(pq);
				// As in getAllForms, no matches and a query failure both end in null.
				if (l != null) {
					if (l.size() > 0) {
						return l;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("Database helper not set in getAllCompletedFormsByVehicleId");
		}

		return null;
	}

	/**
	 * Works out whether a given template version is used on a report somewhere.
	 */
	public boolean doesFormTemplateInUse(int formTemplateId, int templateVersion) {
		if (dbHelper != null) {
			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.eq("FormTemplateCompletedFormId", formTemplateId);
				where.and();
				where.eq("FormTemplateCompletedVersionNo", templateVersion);

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();
				List<FormTemplateCompletedEntity> l;

				l = dao.query(pq);
				// Any row with the same template id and version counts as in use. On a
				// SQLException the error is logged and false is returned, so the version is
				// reported as unused.
				if (l.size() > 0) {
					return true;
				}
			} catch (SQLException e) {
				PdaApp.logToLogFile("Exception: doesFormTemplateInUse(): " + e.getMessage());
			}
		} else {
			throw new RuntimeException("Database helper not set in doesFormTemplateInUse");
		}

		return false;
	}

	/**
	 * Delete adhoc completed forms older than a set number of days. Adhoc are those not filled in against a job
	 * 
	 * @param numberOfDaysToKeep
	 */
	public void DeleteAdHocCompletedFormsByDays(int numberOfDaysToKeep) {

		if (dbHelper != null) {

			// The cutoff is now minus numberOfDaysToKeep days. For 30, a form sent 31 days ago
			// matches and one sent 29 days ago is kept. A value of 0 puts the cutoff at the
			// present moment.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, (0 - numberOfDaysToKeep));

			try {
				Dao<FormTemplateCompletedEntity, UUID> dao = dbHelper.getFormTemplateCompletedDao();
				QueryBuilder<FormTemplateCompletedEntity, UUID> qb = dao.queryBuilder();
				// Only sent ad hoc forms qualify: the sent date is set, there is no job id, and
				// the form was sent on or before the cutoff.
				Where<FormTemplateCompletedEntity, UUID> where = qb.where();

				where.isNotNull("FormTemplateCompletedSentDate");
				where.and();
				where.isNull("FormTemplateCompletedJobId");

				where.and();
				where.le("FormTemplateCompletedSentDate", calendar.getTime());

				PreparedQuery<FormTemplateCompletedEntity> pq = qb.prepare();

				List<FormTemplateCompletedEntity> l = dao.query(pq);

				if (l != null) {
					// Each match goes through the single-form delete, so a form whose images are
					// still waiting to be sent survives this pass.
					DeleteFormTemplateCompleted(l);
				}
			} catch (SQLException e) {
				PdaApp.logToLogFile("Exception: DeleteAdHocCompletedFormsByDays(): " + e.getMessage());
			}
		} else {
			throw new RuntimeException("Database helper not set in DeleteAdhocCompletedFormsByDays");
		}
	}

	/**
	 * Removes all records associated with each Completed form in the list that is passed in.
	 * 
	 * @param formCompletedList
	 */
	public void DeleteFormTemplateCompleted(List<FormTemplateCompletedEntity> formCompletedList) {

		if (dbHelper != null) {

			// A null list is ignored. Each entry is deleted on its own, so one that is held back
			// does not stop the rest.
			if (formCompletedList != null) {
				for (FormTemplateCompletedEntity _formCompleted : formCompletedList) {
					DeleteFormTemplateCompleted(_formCompleted);
				}
			}
		} else {
			throw new RuntimeException("Database helper not set in DeleteFormTemplateCompleted");
		}
	}

	/**
	 * Removes all records and files associated with this Completed form that is passed in.
	 * 
	 * @param formCompleted
	 */
	public void DeleteFormTemplateCompleted(FormTemplateCompletedEntity formCompleted) {

		if (dbHelper != null) {

			if (formCompleted != null) {
				
				try {
					// Stored messages of type SEND_COMPLETED_FORM_IMAGES are treated as images not
					// yet sent.
					List<PDAMessageEntity> messageEntityList = MessageManager.getInstance().getMessagesByType(MessageType.SEND_COMPLETED_FORM_IMAGES);
					
					for (PDAMessageEntity msgEntity : messageEntityList) {
						String imageFilePath = msgEntity.GetImageFilePath();
						
						// The path is lowercased before matching because UUID.toString yields
						// lowercase hex. Any .jpg path containing this form's id blocks the whole
						// deletion, and nothing is removed.
						if (imageFilePath.toLowerCase().contains(formCompleted.getFormTemplateCompletedId().toString())) {
							if (imageFilePath.toLowerCase().endsWith(".jpg")) {
								//Okay there is an image that has not sent.
								PdaApp.logToLogFile("There is an image that still needs to be sent, cannot delete form:" + formCompleted.getFormTemplateCompletedId().toString());
								return;
							}
						}
					}
				} catch (Exception e) {
					// Any exception during the check, such as a message with a null image path,
					// also aborts the delete before anything is removed.
					PdaApp.logToLogFile("Exception on DeleteFormTemplateCompleted() - " + Log.getStackTraceString(e));
					return;
				}
				
				// Field rows are deleted before the parent row, so none are left pointing at a
				// form that no longer exists.
				FormTemplateFieldsCompletedManager _fieldManager = FormTemplateFieldsCompletedManager.getInstance();

				List<FormTemplateFieldsCompletedEntity> formFieldsCompleted = _fieldManager.getFormTemplatesFieldsCompletedByCompletedId(formCompleted
						.getFormTemplateCompletedId());

				// The field lookup returns an empty list rather than null when its query fails, so
				// this loop then simply runs zero times.
				for (FormTemplateFieldsCompletedEntity _formFieldCompleted : formFieldsCompleted) {
					_fieldManager.DeleteFormTemplateFieldCompleted(_formFieldCompleted);
				}

				// Now delete images on disk
				FileUtils.deleteDirectory(formCompleted.getImageStorageFolder());

				// Finally delete form parent
				FormTemplateCompletedDAO dao = new FormTemplateCompletedDAO();
				// The parent row goes last, after its fields and its image folder.
				dao.delete(formCompleted, dbHelper);
			}
		} else {
			throw new RuntimeException("Database helper not set in DeleteFormTemplateCompleted");
		}
	}

	/**
	 * Save a completed form to the database
	 */
	public void CreateOrUpdateFormTemplateCompleted(FormTemplateCompletedEntity FormTemplateCompleted) {
		if (dbHelper != null) {
			FormTemplateCompletedDAO dao = new FormTemplateCompletedDAO();
			// Whether this inserts or updates is left to FormTemplateCompletedDAO.write.
			dao.write(FormTemplateCompleted, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in CreateOrUpdateFormTemplateCompleted");
		}
	}
}

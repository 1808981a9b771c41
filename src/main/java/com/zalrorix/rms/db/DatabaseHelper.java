/*
 * Sets up the app's SQLite database through ORMLite and hands out typed Dao objects for each
 * entity. When the database file is new, onCreate builds one table per class in tableClasses. When
 * the stored schema is older, onUpgrade either rebuilds every table or applies version steps. Each
 * get...Dao method creates its Dao through getDao on the first call and keeps it in a field, so
 * later calls on the same helper return that same object. close releases the connection and resets
 * the cached messages Dao.
 */
package com.zalrorix.rms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.dbentities.ANSFaultCodeEntity;
import com.zalrorix.rms.dbentities.ANSOutcomeCodeEntity;
import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.rms.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.rms.dbentities.GpsLocationEntity;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.JobPartsEntity;
import com.zalrorix.rms.dbentities.JobPdaWaiverEntity;
import com.zalrorix.rms.dbentities.OutcomeCodeEntity;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.dbentities.PresetTextMessageEntity;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Name of the database file that the SQLite open helper creates or opens in the app's private
	 * storage.
	 */
	private static final String DATABASE_NAME = "apexrms.db";
	/**
	 * Schema version for SQLiteOpenHelper: if the version stored on the device is lower, Android
	 * calls onUpgrade with from set to the stored value and to set to this one. Raising this
	 * number needs a matching step in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 39;


	/**
	 * Entities that get their own table, processed in array order by onCreate and by the full
	 * rebuild in onUpgrade. A class added here appears on fresh installs and on devices upgrading
	 * from below 37. Devices already at 37 or later only get the new table if a version step in
	 * onUpgrade creates it.
	 */
	private final Class[] tableClasses = {
			PDAMessageEntity.class,
			DriverEntity.class,
			VehicleEntity.class,
			AcceptanceStatementEntity.class,
			ItemsPresentEntity.class,
			OutcomeCodeEntity.class,
			JobEntity.class,
			TextMessageEntity.class,
			RecoveryReportEntity.class,
			PresetTextMessageEntity.class,
			GpsLocationEntity.class,
			ANSFaultCodeEntity.class,
			ANSOutcomeCodeEntity.class,
			IncomingMsgQueueEntity.class,
			PdaWaiverEntity.class,
			PdaWaiverItemEntity.class,
			JobPdaWaiverEntity.class,
			VehicleInspectionTemplateEntity.class,
			VehicleInspectionTemplateItemsEntity.class,
			VehicleInspectionEntity.class,
			VehicleInspectionItemEntity.class,
			VehicleInventoryCheckEntity.class,
			VehicleInventoryCheckItemEntity.class,
			VehicleInventoryItemEntity.class,
			DriverActivityTypeEntity.class,
			DriverActivityEntity.class,
			FormTemplateEntity.class,
			FormTemplateCompletedEntity.class,
			FormTemplateFieldsCompletedEntity.class,
			FormTemplateFieldsEntity.class,
			JobPartsEntity.class,
			AmazonS3UploadEntity.class
	};

	/**
	 * Dao caches, each null until its getter first runs. The second type parameter is the id type
	 * used for keyed calls such as queryForId, so it differs by entity: UUID, Integer, Short,
	 * String or Long.
	 */
	private Dao<PDAMessageEntity, UUID> messagesRuntimeDao = null;
	private Dao<DriverEntity, Integer> driverDao = null;
	private Dao<VehicleEntity, Integer> vehicleDao = null;
	private Dao<VehicleInspectionEntity, Integer> vehicleInspectionDao = null;
	private Dao<VehicleInspectionItemEntity, Integer> vehicleInspectionItemDao = null;
	private Dao<VehicleInspectionTemplateEntity, Short> vehicleInspectionTemplateDao = null;
	private Dao<VehicleInspectionTemplateItemsEntity, Short> vehicleInspectionTemplateItemsDao = null;
	private Dao<VehicleInventoryItemEntity, String> vehicleInventoryItemDao = null;
	private Dao<VehicleInventoryCheckEntity, Integer> vehicleInventoryCheckDao = null;
	private Dao<VehicleInventoryCheckItemEntity, Integer> vehicleInventoryCheckItemDao = null;
	private Dao<AcceptanceStatementEntity, Integer> acceptanceStatementDao = null;
	private Dao<OutcomeCodeEntity, String> outcomeCodeDao = null;
	private Dao<ItemsPresentEntity, Integer> itemsPresentDao = null;
	private Dao<PresetTextMessageEntity, String> presetTextMesssageDao = null;
	private Dao<PdaWaiverEntity, Integer> waiverDao = null;
	private Dao<PdaWaiverItemEntity, Integer> waiverItemDao = null;
	private Dao<JobPdaWaiverEntity, Integer> jobWaiverDao = null;
	private Dao<JobEntity, Integer> jobsDao = null;
	private Dao<TextMessageEntity, Integer> textMessageEntityDao = null;
	private Dao<RecoveryReportEntity, Integer> recoveryReportDao = null;
	private Dao<GpsLocationEntity, Long> gpsLocationDao = null;
	private Dao<ANSFaultCodeEntity, String> ansFaultCodeDao = null;
	private Dao<ANSOutcomeCodeEntity, String> ansOutcomeCodeDao = null;
	private Dao<IncomingMsgQueueEntity, UUID> incomingMsgQueueDao = null;
	private Dao<DriverActivityTypeEntity, Integer> driverActivityTypeDao = null;
	private Dao<DriverActivityEntity, Integer> driverActivityDao = null;
	private Dao<FormTemplateEntity, UUID> formTemplateDao = null;
	private Dao<FormTemplateFieldsEntity, Integer> formTemplateFieldsDao = null;
	private Dao<FormTemplateCompletedEntity, UUID> formTemplateCompletedDao = null;
	private Dao<FormTemplateFieldsCompletedEntity, UUID> formTemplateFieldsCompletedDao = null;
	private Dao<JobPartsEntity, UUID> jobPartsDao = null;
	private Dao<AmazonS3UploadEntity, UUID> amazonS3UploadDao = null;

	/**
	 * Passing null as the cursor factory makes SQLiteOpenHelper use its default cursors.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Android calls this only when the database file has no schema yet, so every table here starts
	 * empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Creates the tables one by one in the order of tableClasses.
			for (int i=0;i<tableClasses.length;i++) {
				TableUtils.createTable(connectionSource, tableClasses[i]);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// The override cannot throw the checked SQLException, so it is rethrown unchecked and
			// opening the database fails instead of going on without its tables.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The version blocks are separate ifs, not else-ifs, so several can run in one call. For
	 * example, going from 36 to 39 runs the full rebuild and then the steps for 38 and 39 as well.
	 * Going from 37 to 39 skips the rebuild and runs only those two steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int from, int to) {
		// Any device below version 37 loses all stored rows: each table is dropped and created
		// again from the current entity definitions.
		if (from < 37) {
			try {
				for (int i=0;i<tableClasses.length;i++) {
					// The true flag tells ORMLite to ignore drop errors, so a table missing from
					// an old schema does not stop the rebuild.
					TableUtils.dropTable(connectionSource, tableClasses[i], true);
					TableUtils.createTable(connectionSource, tableClasses[i]);
				}
			} catch (SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
				// A failure during the rebuild aborts the upgrade, and the database is not marked
				// as upgraded.
				throw new RuntimeException(e);
			}
		}

		// Also checks to, so an upgrade that stops below 38 skips this step. Rows already in jobs
		// get NULL in the new column, because SQLite's ADD COLUMN without a default fills existing
		// rows with NULL.
		if (to>=38 && from < 38) {
			try {
				sqLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN hasTrailerDetails boolean");
			} catch (Exception e) {
				PdaApp.logToLogFile("Failed to execute DB update: " + "ALTER TABLE jobs ADD COLUMN hasTrailerDetails boolean" + e.getMessage());
			}
		}

		// Only the ANS outcome code table is dropped and created again, discarding its rows; every
		// other table keeps its data.
		if (to>=39 && from < 39) {
			try {
				TableUtils.dropTable(connectionSource, ANSOutcomeCodeEntity.class, true);
				TableUtils.createTable(connectionSource, ANSOutcomeCodeEntity.class);
			} catch (Exception e) {
				PdaApp.logToLogFile("Can't create database: " + e.getStackTrace());
			}
		}

		// Written after all the steps have run, even when a logged step failed.
		PdaApp.logToLogFile("DB update complete from " + from + " to " + to);
	}

	/**
	 * Each getter follows this lazy pattern. On the first call, getDao builds the Dao and may
	 * throw SQLException, in which case the field stays null and the next call tries again. Once
	 * set, the same instance is returned.
	 */
	public Dao<PDAMessageEntity, UUID> getMessagesDao() throws SQLException {

		if (messagesRuntimeDao == null) {
			messagesRuntimeDao = getDao(PDAMessageEntity.class);
		}

		return messagesRuntimeDao;
	}

	public Dao<DriverEntity, Integer> getDriverDao() throws SQLException {

		if (driverDao == null) {
			driverDao = getDao(DriverEntity.class);
		}

		return driverDao;
	}

	public Dao<VehicleEntity, Integer> getVehicleDao() throws SQLException {

		if (vehicleDao == null) {
			vehicleDao = getDao(VehicleEntity.class);
		}

		return vehicleDao;
	}

	/**
	 * Looks up uploads by a UUID key.
	 */
	public Dao<AmazonS3UploadEntity, UUID> getAmazonS3UploadDao() throws SQLException {

		if (amazonS3UploadDao == null) {
			amazonS3UploadDao = getDao(AmazonS3UploadEntity.class);
		}

		return amazonS3UploadDao;
	}

	public Dao<JobPartsEntity, UUID> getJobPartsDao() throws SQLException {

		if (jobPartsDao == null) {
			jobPartsDao = getDao(JobPartsEntity.class);
		}

		return jobPartsDao;
	}

	public Dao<JobPdaWaiverEntity, Integer> getJobPdaWaiverDao() throws SQLException {

		if (jobWaiverDao == null) {
			jobWaiverDao = getDao(JobPdaWaiverEntity.class);
		}

		return jobWaiverDao;
	}

	public Dao<PdaWaiverEntity, Integer> getPdaWaiverDao() throws SQLException {

		if (waiverDao == null) {
			waiverDao = getDao(PdaWaiverEntity.class);
		}

		return waiverDao;
	}

	public Dao<PdaWaiverItemEntity, Integer> getPdaWaiverItemDao() throws SQLException {

		if (waiverItemDao == null) {
			waiverItemDao = getDao(PdaWaiverItemEntity.class);
		}

		return waiverItemDao;
	}

	public Dao<JobEntity, Integer> getJobsDao() throws SQLException {

		if (jobsDao == null) {
			jobsDao = getDao(JobEntity.class);
		}

		return jobsDao;
	}

	public Dao<TextMessageEntity, Integer> getTextMessageDao() throws SQLException {

		if (textMessageEntityDao == null) {
			textMessageEntityDao = getDao(TextMessageEntity.class);
		}

		return textMessageEntityDao;
	}

	public Dao<AcceptanceStatementEntity, Integer> getAcceptanceStatementDao() throws SQLException {

		if (acceptanceStatementDao == null) {
			acceptanceStatementDao = getDao(AcceptanceStatementEntity.class);
		}
		return acceptanceStatementDao;
	}


	/**
	 * Outcome codes use a String key, so lookups go by code text rather than by number.
	 */
	public Dao<OutcomeCodeEntity, String> getOutcomeCodeDao() throws SQLException {

		if (outcomeCodeDao == null) {
			outcomeCodeDao = getDao(OutcomeCodeEntity.class);
		}
		return outcomeCodeDao;
	}

	public Dao<ANSFaultCodeEntity, String> getANSFaultCodeDao() throws SQLException {

		if (ansFaultCodeDao == null) {
			ansFaultCodeDao = getDao(ANSFaultCodeEntity.class);
		}
		return ansFaultCodeDao;
	}

	public Dao<ANSOutcomeCodeEntity, String> getANSOutcomeCodeDao() throws SQLException {

		if (ansOutcomeCodeDao == null) {
			ansOutcomeCodeDao = getDao(ANSOutcomeCodeEntity.class);
		}
		return ansOutcomeCodeDao;
	}
	/**
	 * Incoming queue entries are keyed by UUID, the same key type as getMessagesDao.
	 */
	public Dao<IncomingMsgQueueEntity, UUID> getIncomingMsgQueueDao() throws SQLException {

		if (incomingMsgQueueDao == null) {
			incomingMsgQueueDao = getDao(IncomingMsgQueueEntity.class);
		}
		return incomingMsgQueueDao;
	}

	public Dao<ItemsPresentEntity, Integer> getItemsPresentDao() throws SQLException {

		if (itemsPresentDao == null) {
			itemsPresentDao = getDao(ItemsPresentEntity.class);
		}
		return itemsPresentDao;
	}

	public Dao<RecoveryReportEntity, Integer> getRecoveryReportDao() throws SQLException {

		if (recoveryReportDao == null) {
			recoveryReportDao = getDao(RecoveryReportEntity.class);
		}
		return recoveryReportDao;
	}

	public Dao<PresetTextMessageEntity, String> getPresetTextMessageDao() throws SQLException {

		if (presetTextMesssageDao == null) {
			presetTextMesssageDao = getDao(PresetTextMessageEntity.class);
		}
		return presetTextMesssageDao;
	}

	/**
	 * There are no braces here, so only the assignment depends on the null check; the return
	 * always runs.
	 */
	public Dao<GpsLocationEntity, Long> getGpsLocationEntityDao() throws SQLException {
		if(gpsLocationDao == null)
			gpsLocationDao = getDao(GpsLocationEntity.class);
		
		return gpsLocationDao;
	}

	public Dao<VehicleInspectionEntity, Integer> getVehicleInspectionDao() throws SQLException {

		if (vehicleInspectionDao == null) {
			vehicleInspectionDao = getDao(VehicleInspectionEntity.class);
		}

		return vehicleInspectionDao;
	}

	public Dao<VehicleInspectionItemEntity, Integer> getVehicleInspectionItemDao() throws SQLException {

		if (vehicleInspectionItemDao == null) {
			vehicleInspectionItemDao = getDao(VehicleInspectionItemEntity.class);
		}

		return vehicleInspectionItemDao;
	}

	/**
	 * Template rows use Short keys, so ids passed to queryForId must be Short, not Integer.
	 */
	public Dao<VehicleInspectionTemplateEntity, Short> getVehicleInspectionTemplateDao() throws SQLException {
		if (vehicleInspectionTemplateDao == null) {
			vehicleInspectionTemplateDao = getDao(VehicleInspectionTemplateEntity.class);
		}

		return vehicleInspectionTemplateDao;
	}

	public Dao<VehicleInspectionTemplateItemsEntity, Short> getVehicleInspectionTemplateItemsDao() throws SQLException {

		if (vehicleInspectionTemplateItemsDao == null) {
			vehicleInspectionTemplateItemsDao = getDao(VehicleInspectionTemplateItemsEntity.class);
		}

		return vehicleInspectionTemplateItemsDao;
	}

	/**
	 * Inventory items are keyed by String rather than by a numeric id.
	 */
	public Dao<VehicleInventoryItemEntity, String> getVehicleInventoryItemDao() throws SQLException {

		if (vehicleInventoryItemDao == null) {
			vehicleInventoryItemDao = getDao(VehicleInventoryItemEntity.class);
		}

		return vehicleInventoryItemDao;
	}

	public Dao<VehicleInventoryCheckEntity, Integer> getVehicleInventoryCheckDao() throws SQLException {

		if (vehicleInventoryCheckDao == null) {
			vehicleInventoryCheckDao = getDao(VehicleInventoryCheckEntity.class);
		}

		return vehicleInventoryCheckDao;
	}

	public Dao<VehicleInventoryCheckItemEntity, Integer> getVehicleInventoryCheckItemDao() throws SQLException {

		if (vehicleInventoryCheckItemDao == null) {
			vehicleInventoryCheckItemDao = getDao(VehicleInventoryCheckItemEntity.class);
		}

		return vehicleInventoryCheckItemDao;
	}

	public Dao<DriverActivityTypeEntity, Integer> getDriverActivityTypeDao() throws SQLException {

		if (driverActivityTypeDao == null) {
			driverActivityTypeDao = getDao(DriverActivityTypeEntity.class);
		}

		return driverActivityTypeDao;
	}

	public Dao<DriverActivityEntity, Integer> getDriverActivityDao() throws SQLException {

		if (driverActivityDao == null) {
			driverActivityDao = getDao(DriverActivityEntity.class);
		}

		return driverActivityDao;
	}
	
	public Dao<FormTemplateEntity, UUID> getFormTemplateDao() throws SQLException {
		if (formTemplateDao == null) {
			formTemplateDao = getDao(FormTemplateEntity.class);
		}

		return formTemplateDao;
	}
	
	public Dao<FormTemplateFieldsEntity, Integer> getFormTemplateFieldsDao() throws SQLException {
		if(formTemplateFieldsDao == null) {
			formTemplateFieldsDao = getDao(FormTemplateFieldsEntity.class);
		}
		
		return formTemplateFieldsDao;
	}
	
	public Dao<FormTemplateCompletedEntity, UUID> getFormTemplateCompletedDao() throws SQLException {
		if(formTemplateCompletedDao == null) {
			formTemplateCompletedDao = getDao(FormTemplateCompletedEntity.class);
		}
		
		return formTemplateCompletedDao;
	}
	
	public Dao<FormTemplateFieldsCompletedEntity, UUID> getFormTemplateFieldsCompletedDao() throws SQLException {
		if(formTemplateFieldsCompletedDao == null) {
			formTemplateFieldsCompletedDao = getDao(FormTemplateFieldsCompletedEntity.class);
		}
		
		return formTemplateFieldsCompletedDao;
	}

	/**
	 * super.close releases the ORMLite connection source. Only messagesRuntimeDao is reset
	 * afterwards, so the next getMessagesDao call fetches a Dao again, while the other cached Daos
	 * stay as they are.
	 */
	@Override
	public void close() {
		super.close();
		messagesRuntimeDao = null;
	}
}

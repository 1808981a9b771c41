/*
 * Reads, writes and deletes single recovery report records through a lazily created singleton.
 * Each call builds a fresh RecoveryReportDAO over the database helper inherited from
 * DatabaseHelperAccess. setDatabaseHelper must be called first, or every method throws
 * RuntimeException.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.RecoveryReportDAO;
import com.zalrorix.rms.dbentities.RecoveryReportEntity;

public class RecoveryConditionReportManager extends DatabaseHelperAccess {

  private RecoveryConditionReportManager() {
  }

  private static RecoveryConditionReportManager instance = null;

  /**
   * Creates the one instance on first use. The method is synchronized so that racing first calls
   * share a single object.
   */
  public static synchronized RecoveryConditionReportManager getInstance() {

    if (instance == null)
      instance = new RecoveryConditionReportManager();
    return instance;
  }

  @Override
  public void setDatabaseHelper(DatabaseHelper dbHelper) {
    super.setDatabaseHelper(dbHelper);
  }

  public RecoveryReportEntity getRecoveryReportById(int id) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in recoveryReportEntity");
    }

    RecoveryReportDAO dao = new RecoveryReportDAO();
    // The entity built from the id alone serves as the key for the DAO read.
    RecoveryReportEntity keyedEntity = new RecoveryReportEntity(id);
    return dao.read(keyedEntity, dbHelper);

  }

  public void DeleteRecoveryReport(RecoveryReportEntity recoveryReportEntity) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in recoveryReportEntity");
    }

    RecoveryReportDAO dao = new RecoveryReportDAO();
    dao.delete(recoveryReportEntity, dbHelper);
  }

  /**
   * Delegates the write to RecoveryReportDAO.write, the counterpart of DeleteRecoveryReport above.
   */
  public void CreateOrUpdateRecoveryReport(RecoveryReportEntity recoveryReportEntity) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in recoveryReportEntity");
    }
    RecoveryReportDAO dao = new RecoveryReportDAO();
    dao.write(recoveryReportEntity, dbHelper);
  }


}

/*
 * Keeps the device's local lookup tables in step with parameter data. It wraps per-table DAOs and
 * ORMLite Dao queries behind one lazily created singleton that reads, counts, clears and writes
 * rows through the database helper inherited from DatabaseHelperAccess. That helper must be set
 * with setDatabaseHelper before the accessors are used; without it they throw RuntimeException.
 * Two bulk refresh methods take a ParamsResponse and, table by table, delete every row and then
 * write each entity the response carries, partly through other managers' singletons. The ANS
 * outcome and fault code tables are filled separately from tab-separated raw resources bundled
 * with the app.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.ANSFaultCodeDAO;
import com.zalrorix.rms.db.dao.ANSOutcomeCodeDAO;
import com.zalrorix.rms.db.dao.AcceptanceStatementDAO;
import com.zalrorix.rms.db.dao.ItemsPresentDAO;
import com.zalrorix.rms.db.dao.JobPdaWaiverDAO;
import com.zalrorix.rms.db.dao.OutcomeCodeDAO;
import com.zalrorix.rms.db.dao.PdaWaiverDAO;
import com.zalrorix.rms.db.dao.PdaWaiverItemDAO;
import com.zalrorix.rms.db.dao.PresetTextMessageDAO;
import com.zalrorix.rms.db.dao.VehicleInventoryItemDAO;
import com.zalrorix.rms.dbentities.ANSFaultCodeEntity;
import com.zalrorix.rms.dbentities.ANSOutcomeCodeEntity;
import com.zalrorix.rms.dbentities.AcceptanceStatementEntity;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.zalrorix.rms.dbentities.OutcomeCodeEntity;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.dbentities.PresetTextMessageEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.rms.remote.response.ParamsResponse;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Its only static field is the singleton reference, and each method builds a fresh DAO, so the one
 * piece of state shared across calls is the inherited helper.
 */
public class ParamsManager extends DatabaseHelperAccess {

  private ParamsManager() {

  }

  /**
   * Stays null until the first getInstance call creates the instance.
   */
  private static ParamsManager instance = null;

  /**
   * The method is synchronized so that concurrent first calls cannot build two instances. Every
   * later call returns the same object.
   */
  public static synchronized ParamsManager getInstance() {

    if (instance == null) {
      instance = new ParamsManager();
    }
    return instance;
  }

  /**
   * Only delegates to the base class. Callers use it to hand the shared helper to this singleton
   * before any query runs.
   */
  @Override
  public void setDatabaseHelper(DatabaseHelper dbHelper) {
    super.setDatabaseHelper(dbHelper);
  }

  public List<OutcomeCodeEntity> getAllOutcomeCodes() {
    // This guard recurs in the other accessors. With no helper set, the call fails with a
    // RuntimeException before any DAO is built.
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllOutcomeCodes");
    }
    OutcomeCodeDAO dao = new OutcomeCodeDAO();
    // The result is whatever OutcomeCodeDAO.readAll returns for the whole table.
    final List<OutcomeCodeEntity> l = dao.readAll(dbHelper);
    return l;
  }

  public void DeleteAllOutcomeCodes() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllOutcomeCodes");
    }
    OutcomeCodeDAO dao = new OutcomeCodeDAO();
    dao.deleteAll(dbHelper);
  }

  /**
   * Delegates to OutcomeCodeDAO.write. updateExtraParameters calls this once per entity, right
   * after clearing the table.
   */
  public void CreateOrUpdateOutcomeCode(OutcomeCodeEntity OutcomeCode) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdate");
    }
    OutcomeCodeDAO dao = new OutcomeCodeDAO();
    dao.write(OutcomeCode, dbHelper);
  }

  public List<AcceptanceStatementEntity> getAllAcceptanceStatements() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllAcceptanceStatements");
    }
    AcceptanceStatementDAO dao = new AcceptanceStatementDAO();
    final List<AcceptanceStatementEntity> l = dao.readAll(dbHelper);
    return l;
  }

  /**
   * Builds a throwaway entity that carries only the id and passes it to read as the key for the
   * lookup. For example, id 7 asks for the stored statement whose id is 7.
   */
  public AcceptanceStatementEntity getAcceptanceStatementById(int id) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAcceptanceStatementById");
    }
    AcceptanceStatementDAO dao = new AcceptanceStatementDAO();
    AcceptanceStatementEntity keyedEntity = new AcceptanceStatementEntity();
    keyedEntity.setId(id);
    return dao.read(keyedEntity, dbHelper);
  }

  public void DeleteAllAcceptanceStatements() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllAcceptanceStatements");
    }
    AcceptanceStatementDAO dao = new AcceptanceStatementDAO();
    dao.deleteAll(dbHelper);
  }

  public void CreateOrUpdateAcceptanceStatement(AcceptanceStatementEntity AcceptanceStatement) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdate");
    }
    AcceptanceStatementDAO dao = new AcceptanceStatementDAO();
    dao.write(AcceptanceStatement, dbHelper);
  }

  public List<ItemsPresentEntity> getAllItemsPresents() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllItemsPresents");
    }
    ItemsPresentDAO dao = new ItemsPresentDAO();
    final List<ItemsPresentEntity> l = dao.readAll(dbHelper);
    return l;
  }

  public void DeleteAllItemsPresent() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllItemsPresents");
    }
    ItemsPresentDAO dao = new ItemsPresentDAO();
    dao.deleteAll(dbHelper);
  }

  public void CreateOrUpdateItemsPresent(ItemsPresentEntity ItemsPresent) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdate");
    }
    ItemsPresentDAO dao = new ItemsPresentDAO();
    dao.write(ItemsPresent, dbHelper);
  }

  /**
   * countOf counts every row in the ANS fault code table. A SQLException is printed and reported
   * as 0, so callers cannot tell an empty table from a failed count.
   */
  public long getTotalANSFaultCodes() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getTotalANSFaultCodes");
    }
    try {
      Dao<ANSFaultCodeEntity, String> faultDao = dbHelper.getANSFaultCodeDao();
      return (faultDao.countOf());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (0);
  }

  public List<ANSFaultCodeEntity> getAllANSFaultCodes() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllOutcomeCodes");
    }
    ANSFaultCodeDAO dao = new ANSFaultCodeDAO();
    final List<ANSFaultCodeEntity> l = dao.readAll(dbHelper);
    return l;
  }

  /**
   * Selects only the category column with DISTINCT, so the result holds one entity per distinct
   * category, with its other fields left unset. For example, rows in categories X, X and Y give
   * two entities. Returns null on SQLException.
   */
  public List<ANSFaultCodeEntity> getANSFaultCodeCategory() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSFaultCodeCategory");
    }
    try {
      Dao<ANSFaultCodeEntity, String> faultDao = dbHelper.getANSFaultCodeDao();
      QueryBuilder<ANSFaultCodeEntity, String> qb = faultDao.queryBuilder().distinct().selectColumns("category");
      PreparedQuery<ANSFaultCodeEntity> pq = qb.prepare();
      return (faultDao.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  /**
   * The code argument becomes the SQL LIKE pattern exactly as given. A caller who wants partial
   * matches must add % or _ itself, and a plain value matches only whole column values. Returns
   * null, not an empty list, when the query fails.
   */
  public List<ANSFaultCodeEntity> getANSFaultCodeByCode(String code) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSFaultCodeByCode");
    }
    try {
      Dao<ANSFaultCodeEntity, String> faultDao = dbHelper.getANSFaultCodeDao();
      QueryBuilder<ANSFaultCodeEntity, String> qb = faultDao.queryBuilder();
      qb.where().like("code", code);
      PreparedQuery<ANSFaultCodeEntity> pq = qb.prepare();
      return (faultDao.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  /**
   * The same caller-supplied LIKE pattern lookup as getANSFaultCodeByCode, applied to the
   * description column. Returns null on SQLException.
   */
  public List<ANSFaultCodeEntity> getANSFaultCodeByDesc(String desc) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSFaultCodeByDesc");
    }
    try {
      Dao<ANSFaultCodeEntity, String> faultDao = dbHelper.getANSFaultCodeDao();
      QueryBuilder<ANSFaultCodeEntity, String> qb = faultDao.queryBuilder();
      qb.where().like("description", desc);
      PreparedQuery<ANSFaultCodeEntity> pq = qb.prepare();
      return (faultDao.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  /**
   * Uses equality rather than LIKE, so the category must match exactly. Values taken from
   * getANSFaultCodeCategory fit this form. Returns null on SQLException.
   */
  public List<ANSFaultCodeEntity> getANSFaultCodeByCategory(String category) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSFaultCodeByCategory");
    }
    try {
      Dao<ANSFaultCodeEntity, String> faultDao = dbHelper.getANSFaultCodeDao();
      QueryBuilder<ANSFaultCodeEntity, String> qb = faultDao.queryBuilder();
      qb.where().eq("category", category);
      PreparedQuery<ANSFaultCodeEntity> pq = qb.prepare();
      return (faultDao.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  /**
   * Loads ANS outcome codes from a bundled raw text resource through the static application
   * context. All lines are read, and the stream is closed, before any database write happens.
   * There is no helper guard here; the guard in CreateOrUpdateANSOutcomeCode fires on the first
   * row written.
   */
  public void populateANSOutcomeCodeTable() {
    List<ANSOutcomeCodeEntity> ansOutcomeCodes = new ArrayList<ANSOutcomeCodeEntity>();

    Scanner s = new Scanner(PdaApp.context.getResources().openRawResource(R.raw.ans_outcome_codes));

    try {
      while (s.hasNextLine()) {
        // Each line is split on tabs. Lines with fewer than two fields are skipped, and fields
        // past the second are ignored. For example, A<tab>B<tab>C yields new
        // ANSOutcomeCodeEntity("A", "B").
        String[] split = s.nextLine().split("\t");
        if (split != null && split.length > 1) {
          ansOutcomeCodes.add(new ANSOutcomeCodeEntity(split[0], split[1]));
        }
      }
    } finally {
      // Closing in finally releases the resource stream even if reading throws part way.
      s.close();
    }

    // Writes go through getInstance, which is this same object, one row at a time. Existing rows
    // are not cleared first.
    for (ANSOutcomeCodeEntity ansOutcomeCode : ansOutcomeCodes) {
      ParamsManager.getInstance().CreateOrUpdateANSOutcomeCode(ansOutcomeCode);
    }
  }

  /**
   * Loads ANS fault codes from their raw resource in the same two phases: first read and close the
   * file, then write each parsed row.
   */
  public void populateANSFaultCodeTable() {
    List<ANSFaultCodeEntity> ansFaultCodes = new ArrayList<ANSFaultCodeEntity>();

    Scanner s = new Scanner(PdaApp.context.getResources().openRawResource(R.raw.ans_fault_codes));

    try {
      while (s.hasNextLine()) {
        String[] split = s.nextLine().split("\t");
        // Needs at least three tab-separated fields. The first field is passed as the
        // constructor's third argument, so A<tab>B<tab>C gives new ANSFaultCodeEntity("B", "C",
        // "A").
        if (split != null && split.length > 2) {
          ansFaultCodes.add(new ANSFaultCodeEntity(split[1], split[2], split[0]));
        }
      }
    } finally {
      s.close();
    }

    // As in the outcome loader, rows are written individually without clearing the table first.
    for (ANSFaultCodeEntity ansFaultCode : ansFaultCodes) {
      ParamsManager.getInstance().CreateOrUpdateANSFaultCode(ansFaultCode);
    }
  }

  /**
   * LIKE match on the description column, with any wildcards supplied by the caller. Returns null
   * on SQLException.
   */
  public List<ANSOutcomeCodeEntity> getANSOutcomeCodeByDesc(String desc) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSOutcomeCodeByDesc");
    }
    try {
      Dao<ANSOutcomeCodeEntity, String> outcomeDao = dbHelper.getANSOutcomeCodeDao();
      QueryBuilder<ANSOutcomeCodeEntity, String> qb = outcomeDao.queryBuilder();
      qb.where().like("description", desc);
      PreparedQuery<ANSOutcomeCodeEntity> pq = qb.prepare();
      return (outcomeDao.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  /**
   * LIKE match on the code column, following the same pattern rules as the fault code lookup.
   * Returns null on SQLException.
   */
  public List<ANSOutcomeCodeEntity> getANSOutcomeCodeByCode(String code) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSOutcomeCodeByCode");
    }
    try {
      Dao<ANSOutcomeCodeEntity, String> outcomeDao = dbHelper.getANSOutcomeCodeDao();
      QueryBuilder<ANSOutcomeCodeEntity, String> qb = outcomeDao.queryBuilder();
      qb.where().like("code", code);
      PreparedQuery<ANSOutcomeCodeEntity> pq = qb.prepare();
      return (outcomeDao.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  /**
   * Counts the ANS outcome code rows. Any SQLException is printed and turned into 0.
   */
  public long getTotalANSOutcomeCodes() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getTotalANSOutcomeCodes");
    }
    try {
      Dao<ANSOutcomeCodeEntity, String> OutcomeDao = dbHelper.getANSOutcomeCodeDao();
      return (OutcomeDao.countOf());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (0);
  }

  public List<ANSOutcomeCodeEntity> getAllANSOutcomeCodes() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllAnsOutcomeCodes");
    }
    ANSOutcomeCodeDAO dao = new ANSOutcomeCodeDAO();
    final List<ANSOutcomeCodeEntity> l = dao.readAll(dbHelper);
    return l;
  }

  /**
   * Unlike the other readAll wrappers, this one swallows any exception from the DAO and returns
   * null without printing anything.
   */
  public List<VehicleInventoryItemEntity> getAllInventoryItems() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllAnsOutcomeCodes");
    }
    VehicleInventoryItemDAO dao = new VehicleInventoryItemDAO();
    try {
      final List<VehicleInventoryItemEntity> l = dao.readAll(dbHelper);
      return l;
    } catch (Exception e) {
      return (null);
    }
  }

  /**
   * LIKE match on the VehInvItemName column using the caller's pattern. Returns null on
   * SQLException.
   */
  public List<VehicleInventoryItemEntity> getAllInventoryItemByName(String itemname) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getANSOutcomeCodeByDesc");
    }
    try {
      Dao<VehicleInventoryItemEntity, String> Dao1 = dbHelper.getVehicleInventoryItemDao();
      QueryBuilder<VehicleInventoryItemEntity, String> qb = Dao1.queryBuilder();
      qb.where().like("VehInvItemName", itemname);
      PreparedQuery<VehicleInventoryItemEntity> pq = qb.prepare();
      return (Dao1.query(pq));
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return (null);
  }

  public List<PresetTextMessageEntity> getAllPresetTextMessages() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in getAllPresetTextMessages");
    }
    PresetTextMessageDAO dao = new PresetTextMessageDAO();
    final List<PresetTextMessageEntity> l = dao.readAll(dbHelper);
    return l;
  }

  /**
   * Empties the ANS fault code table through the DAO's deleteAll. The populate method can then
   * refill it.
   */
  public void DeleteAllANSFaultCode() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllANSFaultCode");
    }
    ANSFaultCodeDAO dao = new ANSFaultCodeDAO();
    dao.deleteAll(dbHelper);
  }

  public void DeleteAllANSOutcomeCode() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllANSOutcomeCode");
    }
    ANSOutcomeCodeDAO dao = new ANSOutcomeCodeDAO();
    dao.deleteAll(dbHelper);
  }

  /**
   * Clears and writes the waiver tables through separate DAOs. updateExtraParameters pairs each
   * clear with writes of that table's entities.
   */
  public void DeleteAllPdaWaiver() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllPdaWaiver");
    }
    PdaWaiverDAO dao = new PdaWaiverDAO();
    dao.deleteAll(dbHelper);
  }

  public void CreateOrUpdatePdaWaiver(PdaWaiverEntity PdaWaiver) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdatePdaWaiver");
    }
    PdaWaiverDAO dao = new PdaWaiverDAO();
    dao.write(PdaWaiver, dbHelper);
  }

  public void DeleteAllPdaWaiverItem() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllPdaWaiverItem");
    }
    PdaWaiverItemDAO dao = new PdaWaiverItemDAO();
    dao.deleteAll(dbHelper);
  }

  public void DeleteAllJobPdaWaiver() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllJobPdaWaiver");
    }
    JobPdaWaiverDAO dao = new JobPdaWaiverDAO();
    dao.deleteAll(dbHelper);
  }

  public void CreateOrUpdatePdaWaiverItem(PdaWaiverItemEntity PdaWaiverItem) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdatePdaWaiverItem");
    }
    PdaWaiverItemDAO dao = new PdaWaiverItemDAO();
    dao.write(PdaWaiverItem, dbHelper);
  }

  public void DeleteAllPresetTextMessage() {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in DeleteAllPresetTextMessages");
    }
    PresetTextMessageDAO dao = new PresetTextMessageDAO();
    dao.deleteAll(dbHelper);
  }

  public void CreateOrUpdatePresetTextMessage(PresetTextMessageEntity PresetTextMessage) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdatePresetTextMessage");
    }
    PresetTextMessageDAO dao = new PresetTextMessageDAO();
    dao.write(PresetTextMessage, dbHelper);
  }

  public void CreateOrUpdateANSFaultCode(ANSFaultCodeEntity ANSFaultCode) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdateANSFaultCode");
    }
    ANSFaultCodeDAO dao = new ANSFaultCodeDAO();
    dao.write(ANSFaultCode, dbHelper);
  }

  public void CreateOrUpdateANSOutcomeCode(ANSOutcomeCodeEntity ANSOutcomeCode) {
    if (dbHelper == null) {
      throw new RuntimeException("Database helper not set in CreateOrUpdateANSOutcomeCode");
    }
    ANSOutcomeCodeDAO dao = new ANSOutcomeCodeDAO();
    dao.write(ANSOutcomeCode, dbHelper);
  }

  /**
   * Replaces drivers, vehicles, inspection templates and template items wholesale: for each, the
   * owning manager clears its table and then writes every entity from the response. Each list
   * getter must return non-null, because a null list throws in the for-each after its table has
   * already been emptied. No transaction is opened here, so a failure part way leaves earlier
   * tables refreshed and later ones stale or empty.
   */
  public void updateParameters(ParamsResponse resp) {

    DriverManager.getInstance().DeleteAllDrivers();
    for (DriverEntity driver : resp.getDrivers()) {
      DriverManager.getInstance().CreateOrUpdateDriver(driver);
    }

    VehicleManager.getInstance().DeleteAllVehicles();
    for (VehicleEntity vehicle : resp.getVehicles()) {
      VehicleManager.getInstance().CreateOrUpdateVehicle(vehicle);
    }

    VehicleInspectionTemplateManager.getInstance().DeleteAllVehicleInspectionTemplate();
    for (VehicleInspectionTemplateEntity template : resp.getVehicleInspectionTemplates()) {
      VehicleInspectionTemplateManager.getInstance().CreateOrUpdateVehicleInspectionTemplate(template);
    }

    VehicleInspectionTemplateItemsManager.getInstance().DeleteAllVehicleInspectionTemplateItems();
    for (VehicleInspectionTemplateItemsEntity item : resp.getVehicleInspectionTemplateItems()) {
      VehicleInspectionTemplateItemsManager.getInstance().CreateOrUpdateVehicleInspectionTemplateItem(item);
    }
  }

  /**
   * Runs the same clear-then-write refresh for eight more tables. The first six go through this
   * manager's own guarded methods, and the last two through their managers' deleteAll and
   * createOrUpdate. The same non-null list and partial-failure rules apply.
   */
  public void updateExtraParameters(ParamsResponse resp){
    DeleteAllOutcomeCodes();
    for (OutcomeCodeEntity outcomeCode : resp.getOutcomeCodes()) {
      CreateOrUpdateOutcomeCode(outcomeCode);
    }

    DeleteAllAcceptanceStatements();
    for (AcceptanceStatementEntity acceptanceStatement : resp.getAcceptanceStatements()) {
      CreateOrUpdateAcceptanceStatement(acceptanceStatement);
    }

    DeleteAllItemsPresent();
    for (ItemsPresentEntity itemsPresent : resp.getItemsPresent()) {
      CreateOrUpdateItemsPresent(itemsPresent);
    }

    DeleteAllPresetTextMessage();
    for (PresetTextMessageEntity presetTextMessage : resp.getPresetTextMessages()) {
      CreateOrUpdatePresetTextMessage(presetTextMessage);
    }

    DeleteAllPdaWaiver();
    for (PdaWaiverEntity pdaWaiver : resp.getPdaWaiver()) {
      CreateOrUpdatePdaWaiver(pdaWaiver);
    }

    DeleteAllPdaWaiverItem();
    for (PdaWaiverItemEntity pdaWaiverItem : resp.getPdaWaiverItem()) {
      CreateOrUpdatePdaWaiverItem(pdaWaiverItem);
    }

    // Driver activity types and inventory items come last and are handled by their own singletons
    // rather than by DAOs built here.
    DriverActivityTypeManager.getInstance().deleteAll();
    for (DriverActivityTypeEntity item : resp.getDriverActivityTypes()) {
      DriverActivityTypeManager.getInstance().createOrUpdate(item);
    }

    VehicleInventoryItemManager.getInstance().deleteAll();
    for (VehicleInventoryItemEntity item : resp.getInventoryItems()) {
      VehicleInventoryItemManager.getInstance().createOrUpdate(item);
    }


  }
}

/*
 * Gives single-instance access to stored vehicles: reading all of them or one by id, looking up a
 * vehicle's inspection and pre-logoff template ids, resolving the template name through
 * VehicleInspectionTemplateManager, and bulk write and delete. The database helper must be set
 * first, or each method throws a RuntimeException. The query-builder lookups catch SQLException
 * and return null, while the methods built on VehicleDAO add no exception handling of their own.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleDAO;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class VehicleManager extends DatabaseHelperAccess
{
  private static VehicleManager instance = null;
  public static synchronized VehicleManager getInstance()
  {
    if (instance == null) instance = new VehicleManager();
    return instance;
  }

  private VehicleManager() { }

  @Override
  public void setDatabaseHelper(DatabaseHelper dbHelper)
  {
    super.setDatabaseHelper(dbHelper);
  }

  /**
   * Finds all Vehicles in the database
   *
   * @return List<VehicleEntity>
   */
  public List<VehicleEntity> getAllVehicles() {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in getAllVehicles");

    //Get all Vehicles
    VehicleDAO dao = new VehicleDAO();
    List<VehicleEntity> l = dao.readAll(dbHelper);

    return l;
  }

  /**
   * @param id
   * Returns Vehicle Entity for selected Id
   * @return VehicleEntity
   */
  public VehicleEntity getVehicleById(int id) {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in getVehicleById");

    VehicleDAO dao = new VehicleDAO();

    // The entity carries only the id that the DAO read uses as its key.
    VehicleEntity keyedEntity = new VehicleEntity();
    keyedEntity.setId(id);

    return dao.read(keyedEntity, dbHelper);
  }

  /**
   * Returns the pre-logoff template id of the vehicle with the given id
   *
   * @param vehId
   * @return Short
   */
  public Short getPreLogoffTemplateIdByVehicleId(int vehId) {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in PdaApp");

    try {
      Dao<VehicleEntity, Integer> vehicleDao = dbHelper.getVehicleDao();
      QueryBuilder<VehicleEntity, Integer> qb = vehicleDao.queryBuilder();
      Where<VehicleEntity, Integer> where = qb.where();
      where.eq("id", vehId);
      PreparedQuery<VehicleEntity> pq = qb.prepare();

      // The prepared query runs twice, once for the size check and once for the row. A missing
      // vehicle and a failed query both return null, so callers cannot tell those cases from a
      // null template id.
      if (vehicleDao.query(pq).size() > 0)
        return vehicleDao.query(pq).get(0).getPreLogoffTemplateId();
    }
    catch (SQLException e) { e.printStackTrace(); }
    return null;
  }

  /**
   * Follows the same lookup pattern as getPreLogoffTemplateIdByVehicleId but returns the vehicle's
   * inspection template id.
   */
  public Short getTemplateIdByVehicleId(int vehId) {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in PdaApp");

    try {
      Dao<VehicleEntity, Integer> vehicleDao = dbHelper.getVehicleDao();
      QueryBuilder<VehicleEntity, Integer> qb = vehicleDao.queryBuilder();
      Where<VehicleEntity, Integer> where = qb.where();
      where.eq("id", vehId);
      PreparedQuery<VehicleEntity> pq = qb.prepare();

      if (vehicleDao.query(pq).size() > 0)
        return vehicleDao.query(pq).get(0).getTemplateId();
    }
    catch (SQLException e) { e.printStackTrace(); }
    return null;
  }

  /**
   * A two-step lookup that finds the vehicle's template id and then that template's name; it
   * returns null when the vehicle, its template id or the template entity is missing.
   */
  public String getTemplateNameByVehicleId(int vehId)
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in PdaApp");

    try {
      Dao<VehicleEntity, Integer> vehicleDao = dbHelper.getVehicleDao();
      QueryBuilder<VehicleEntity, Integer> qb = vehicleDao.queryBuilder();
      Where<VehicleEntity, Integer> where = qb.where();
      where.eq("id", vehId);
      PreparedQuery<VehicleEntity> pq = qb.prepare();

      if (vehicleDao.query(pq).size() > 0)
      {
        Short _templateId = vehicleDao.query(pq).get(0).getTemplateId();

        if (_templateId != null)
        {
          VehicleInspectionTemplateEntity _templateEntity = VehicleInspectionTemplateManager.getInstance().getTemplateByTemplateId(_templateId);
          if (_templateEntity != null) return _templateEntity.getTemplateName();
        }
      }
    }
    catch (SQLException e) { e.printStackTrace(); }
    return null;
  }

  public void DeleteAllVehicles() {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in DeleteAllVehicles");

    VehicleDAO dao = new VehicleDAO();
    // Nothing is caught here, so whatever the DAO delete raises reaches the caller.
    dao.deleteAll(dbHelper);
  }

  public void CreateOrUpdateVehicle(VehicleEntity Vehicle) {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in CreateOrUpdate");

    VehicleDAO dao = new VehicleDAO();
    // Like DeleteAllVehicles, this write has no exception handling of its own.
    dao.write(Vehicle, dbHelper);
  }
}

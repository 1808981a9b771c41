/*
 * Stores and manages vehicle inventory checks through ORMLite: it reads a check by id, finds a
 * driver's open check or a vehicle's completed ones, decides whether a check is overdue, creates a
 * check with one check item per inventory item, and deletes checks together with their items and
 * image folders. Callers work through the single shared instance, and its database helper must be
 * set with setDatabaseHelper first, because most methods throw a RuntimeException without it.
 * Database errors are mostly caught and printed or logged, so callers get null, false or no effect
 * rather than an exception. Creation takes its item list from VehicleInventoryItemManager, and
 * deletion asks MessageManager whether any image message is still pending.
 */
package com.zalrorix.rms.entityManagers;

import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInventoryCheckDAO;
import com.zalrorix.rms.dbentities.PDAMessageEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.utils.FileUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleInventoryCheckManager extends DatabaseHelperAccess
{
  /**
   * Created lazily on the first getInstance call; the synchronized getter keeps two threads from
   * building separate instances.
   */
  private static VehicleInventoryCheckManager instance = null;

  public static synchronized VehicleInventoryCheckManager getInstance()
  {
    if (instance == null) instance = new VehicleInventoryCheckManager();
    return instance;
  }

  private VehicleInventoryCheckManager() { }

  @Override
  public void setDatabaseHelper(DatabaseHelper dbHelper)
  {
    super.setDatabaseHelper(dbHelper);
  }

  public VehicleInventoryCheckEntity getById(int id) {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::getById");

    // The keyed entity carries only the id that the DAO read needs; an SQLException is printed and
    // the method returns null.
    VehicleInventoryCheckEntity keyedEntity = new VehicleInventoryCheckEntity(id);
    try
    {
      VehicleInventoryCheckDAO dao = new VehicleInventoryCheckDAO();
      return dao.read(keyedEntity, dbHelper);
    }
    catch (SQLException e) { e.printStackTrace(); }
    return null;
  }

  /**
   * Returns null rather than an empty list when vehicleId is null, when the vehicle has no
   * completed checks, or when the query fails.
   */
  public List<VehicleInventoryCheckEntity> getAllCompletedChecks(Integer vehicleId)
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::getAllCompletedChecksForVehicleId");

    if (vehicleId != null)
    {
      try
      {
        Dao<VehicleInventoryCheckEntity, Integer> dao = dbHelper.getVehicleInventoryCheckDao();
        QueryBuilder<VehicleInventoryCheckEntity, Integer> qb = dao.queryBuilder();
        Where<VehicleInventoryCheckEntity, Integer> where = qb.where();
        where.and(where.isNotNull("VehInvCheckCompletedDateTime"), where.eq("VehInvCheckVehicleId", vehicleId));
        // Passing false sorts descending, so the most recently completed check comes first.
        qb.orderBy("VehInvCheckCompletedDateTime", false);
        PreparedQuery<VehicleInventoryCheckEntity> pq = qb.prepare();
        List<VehicleInventoryCheckEntity> completeInventory = dao.query(pq);
        if (!completeInventory.isEmpty()) return completeInventory;
      }
      catch (SQLException e) { e.printStackTrace(); }
    }
    return null;
  }

  /**
   * A check counts as current while its completion time is null and both its vehicle and driver
   * match; if several match, the first row the unordered query returns is used.
   */
  public VehicleInventoryCheckEntity getCurrentCheck(Integer vehicleId, Integer driverId)
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::getCurrentCheck");

    if ((vehicleId != null) && (driverId != null))
    {
      try
      {
        Dao<VehicleInventoryCheckEntity, Integer> dao = dbHelper.getVehicleInventoryCheckDao();
        QueryBuilder<VehicleInventoryCheckEntity, Integer> qb = dao.queryBuilder();
        Where<VehicleInventoryCheckEntity, Integer> where = qb.where();
        where.and(where.isNull("VehInvCheckCompletedDateTime"), where.eq("VehInvCheckVehicleId", vehicleId), where.eq("VehInvCheckDriverId", driverId));
        PreparedQuery<VehicleInventoryCheckEntity> pq = qb.prepare();
        List<VehicleInventoryCheckEntity> incompleteInventory = dao.query(pq);
        if (!incompleteInventory.isEmpty()) return incompleteInventory.get(0);
      }
      catch (SQLException e) { e.printStackTrace(); }
    }
    return null;
  }

  /**
   * Returns false when either id is null, when forced checks are turned off in config, or when no
   * inventory items exist. Otherwise a configured due date decides the result; without one, the
   * check is overdue when no completed check for this driver and vehicle was created within the
   * configured number of days.
   */
  public boolean isVehicleInventoryCheckOverdue(Integer vehicleId, Integer driverId)
  {
    if ((driverId != null) && (vehicleId != null))
    {
      // We'll check the app config and bail here if we're not hitting it
      boolean confVehicleInventoryCheckForced = ConfigManager.getInstance().isVehicleInventoryCheckForced();
      if (!confVehicleInventoryCheckForced)
      {
        PdaApp.logToLogFile("Forced VehicleInventoryCheck - Disabled");
        return false;
      }

      // Check and make sure we have an inventory before we try to do this
      boolean _inventoryItemsAvailable = false;
      List<VehicleInventoryItemEntity> _inventoryItems = VehicleInventoryItemManager.getInstance().getAll();
      if ((_inventoryItems != null) && (_inventoryItems.size() > 0))
      {
        _inventoryItemsAvailable = true;
      }

      // Bail if no inventory items
      if (!_inventoryItemsAvailable)
      {
        PdaApp.logToLogFile("No inventory items");
        return false;
      }

      // When a configured due date is present it takes precedence, and the rolling-window query
      // below never runs.
      Date _inventoryCheckDueDate = ConfigManager.getInstance().getVehInventoryCheckDueDt(PdaApp.context);

      if (_inventoryCheckDueDate == null)
      {
        if (dbHelper == null)
          throw new RuntimeException("Database helper not set in isVehicleInventoryCheckOverdue");

        int inventoryCheckDueDays = ConfigManager.getInstance().getInventoryCheckDueDays();
        Calendar calendar = Calendar.getInstance();
        // With 7 due days the calendar moves back 7 days, so a completed check created 3 days ago
        // matches and the result is false, while one created 10 days ago falls outside the window.
        calendar.add(Calendar.DATE, 0 - inventoryCheckDueDays);

        try
        {
          Dao<VehicleInventoryCheckEntity, Integer> dao = dbHelper.getVehicleInventoryCheckDao();
          QueryBuilder<VehicleInventoryCheckEntity, Integer> qb = dao.queryBuilder();
          Where<VehicleInventoryCheckEntity, Integer> where = qb.where();
          where.gt("VehInvCheckCreatedDateTime", calendar.getTime());
          where.and();
          where.eq("VehInvCheckDriverId", driverId);
          where.and();
          where.eq("VehInvCheckVehicleId", vehicleId);
          where.and();
          where.isNotNull("VehInvCheckCompletedDateTime");
          PreparedQuery<VehicleInventoryCheckEntity> pq = qb.prepare();
          // Zero matching checks means overdue; an SQL failure returns false, so a failed query
          // never forces a check.
          return (dao.query(pq).size() == 0);
        }
        catch (SQLException e) { PdaApp.logToLogFile("isVehicleInventoryCheckOverdue() - " + e.getMessage()); return false; }
      }
      return System.currentTimeMillis() > _inventoryCheckDueDate.getTime();
    }
    return false;
  }

  /**
   * Returns null only when the item list is null, which is what a failed read gives; an empty list
   * still creates a check with no items. Errors while saving are printed, and the check is
   * returned anyway, possibly without its items.
   */
  public VehicleInventoryCheckEntity CreateVehicleInventoryCheck(Integer vehicleId, Integer driverId)
  {
    PdaApp.logToLogFile("In CreateVehicleInventoryCheck:");
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::CreateVehicleInventoryCheck");

    List<VehicleInventoryItemEntity> items = VehicleInventoryItemManager.getInstance().getAll();

    //Vehicle Inventory not Downloaded..So no Inventory Check is Created.
    if (items == null)
    {
      return null;
    }

    VehicleInventoryCheckEntity check = new VehicleInventoryCheckEntity(driverId, vehicleId);

    try
    {
      // The check is written before the items because each item is built from
      // check.getVehInvCheckId(), which is read after this write.
      getInstance().createOrUpdate(check);
      PdaApp.logToLogFile("CreateVehicleInventoryCheck: Id=" + check.getVehInvCheckId());
      VehicleInventoryCheckItemManager _checkItemManager = VehicleInventoryCheckItemManager.getInstance();
      for (VehicleInventoryItemEntity item : items)
      {
        // Each check item copies the inventory item's name, quantity, forced-images flag and id,
        // and links to the check through its id.
        VehicleInventoryCheckItemEntity _itemEntity = new VehicleInventoryCheckItemEntity(Integer.valueOf(check.getVehInvCheckId()), item.getVehInventoryItemName(), Integer.valueOf(item.getVehInventoryItemQuantity()), item.getVehInventoryItemForcedImagesCheck(), Short.valueOf(item.getVehInventoryItemId()).shortValue());
        _checkItemManager.createOrUpdate(_itemEntity);
      }
      PdaApp.logToLogFile("CreateVehicleInventoryCheck: " + items.size() + " items saved");
    }
    catch (Exception e) { e.printStackTrace(); }

    return check;
  }
  /**
   * Purges completed inventory checks prior to a certain date
   */
  public void PurgeOldInventoryChecks(Date purgeDate) {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheckManager::PurgeOldInventoryChecks");

    try
    {
      Dao<VehicleInventoryCheckEntity, Integer> dao = dbHelper.getVehicleInventoryCheckDao();
      QueryBuilder<VehicleInventoryCheckEntity, Integer> qb = dao.queryBuilder();

      // Only completed checks whose completion time is before purgeDate match, so open checks are
      // never purged.
      Where<VehicleInventoryCheckEntity, Integer> where = qb.where();
      where.lt("VehInvCheckCompletedDateTime", purgeDate);
      where.and();
      where.isNotNull("VehInvCheckCompletedDateTime");

      PreparedQuery<VehicleInventoryCheckEntity> pq = qb.prepare();

      List<VehicleInventoryCheckEntity> oldChecks = dao.query(pq);
      if (!oldChecks.isEmpty())
      {
        for (VehicleInventoryCheckEntity check : oldChecks)
        {
          // DeleteCheck catches its own failures, so one check that cannot be deleted does not
          // stop the loop; only a failed query ends the purge early.
          DeleteCheck(check);
        }
      }
    }
    catch (Exception e) { PdaApp.logToLogFile("Exception -  PurgeOldInventoryChecks(): " + e.getMessage()); }

  }

  /**
   * Ignores null. If the image folder exists and a pending inventory image message still points
   * into it, the method returns and leaves the folder, the items and the check row in place.
   * Otherwise it removes the folder, then each item, then the check, using
   * PdaApp.getDatabaseHelper() rather than the dbHelper field.
   */
  public void DeleteCheck(VehicleInventoryCheckEntity check)
  {
    if (check == null) return;

    try
    {
      // Delete the images folder so they don't stick around
      if (check.getImageStorageFolder().exists())
      {
        // Leave the check alone while an image of it is still waiting to be sent
        try
        {
          // Pending messages are only consulted when the image folder exists; without a folder,
          // the database rows are deleted straight away.
          List<PDAMessageEntity> messageEntityList = MessageManager.getInstance().getMessagesByType(MessageType.VEHICLE_INVENTORYCHECK_IMAGE);
          for(PDAMessageEntity msgEntity : messageEntityList)
          {
            String imageFilePath = msgEntity.GetImageFilePath();
            // For check id 42 the pattern is "Inventories/42/", and a path ending in
            // "inventories/42/photo1.JPG" matches because both sides are lowercased; the trailing
            // slash keeps check 4 from matching check 42's images.
            String subFilePath = "Inventories/" + check.getVehInvCheckId() + "/";

            if (imageFilePath.toLowerCase().contains(subFilePath.toLowerCase()) && imageFilePath.toLowerCase().endsWith(".jpg"))
            {
              return;
            }
          }
        }
        catch (Exception e)
        {
          // If pending messages can't be read, deletion is skipped as if one were pending.
          PdaApp.logToLogFile("Exception on DeleteCheck - " + Log.getStackTraceString(e));
          return;
        }

        FileUtils.deleteDirectory(check.getImageStorageFolder());
      }

      // Items are deleted one at a time before the check row that they refer to.
      List<VehicleInventoryCheckItemEntity> items = VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(check.getVehInvCheckId());
      for (VehicleInventoryCheckItemEntity item : items)
      {
        PdaApp.getDatabaseHelper().getVehicleInventoryCheckItemDao().delete(item);
      }

      PdaApp.getDatabaseHelper().getVehicleInventoryCheckDao().delete(check);
      PdaApp.logToLogFile("Deleted inventory check, checkId: " + check.getVehInvCheckId());
    }
    catch (Exception e)
    {
      PdaApp.logToLogFile("Exception on DeleteCheck - " + Log.getStackTraceString(e));
    }
  }

  public void deleteAll()
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheck::deleteAll");

    // Any failure in the DAO bulk delete is printed and swallowed.
    VehicleInventoryCheckDAO dao = new VehicleInventoryCheckDAO();
    try { dao.deleteAll(dbHelper); } catch (Exception e) { e.printStackTrace(); }
  }

  public void createOrUpdate(VehicleInventoryCheckEntity check)
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryCheck::createOrUpdate");

    VehicleInventoryCheckDAO dao = new VehicleInventoryCheckDAO();

    // Write failures are printed and swallowed, so the caller cannot tell whether the check was
    // saved.
    try { dao.write(check, dbHelper); } catch (Exception e) { e.printStackTrace(); }
  }
}

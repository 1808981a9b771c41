/*
 * Gives single-instance access to the stored vehicle inventory item list through
 * VehicleInventoryItemDAO, with methods to read, write and clear it. The database helper must be
 * set first, or getAll, deleteAll and createOrUpdate throw, and hasAnyInventoryItem throws too
 * because it calls getAll. Read and write failures are printed instead of thrown.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInventoryItemDAO;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;

import java.util.List;

public class VehicleInventoryItemManager extends DatabaseHelperAccess
{
  private static VehicleInventoryItemManager instance = null;

  public static synchronized VehicleInventoryItemManager getInstance()
  {
    if (instance == null) instance = new VehicleInventoryItemManager();
    return instance;
  }

  private VehicleInventoryItemManager() { }

  @Override
  public void setDatabaseHelper(DatabaseHelper dbHelper)
  {
    super.setDatabaseHelper(dbHelper);
  }

  //Return true if Any InventoryItem exists
  public boolean hasAnyInventoryItem()
  {
    List<VehicleInventoryItemEntity> l = getAll();
    // getAll returns null when its read throws; in that case this returns false.
    return l != null && l.size()>0;
  }

  /**
   * A failed read returns null, which is different from an empty list; CreateVehicleInventoryCheck
   * relies on this null to skip creating a check.
   */
  public List<VehicleInventoryItemEntity> getAll()
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryItem::getAll");

    VehicleInventoryItemDAO dao = new VehicleInventoryItemDAO();
    List<VehicleInventoryItemEntity> l = null;
    try { l = dao.readAll(dbHelper); } catch (Exception e) { e.printStackTrace(); }

    return l;
  }

  public void deleteAll()
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryItem::deleteAll");

    VehicleInventoryItemDAO dao = new VehicleInventoryItemDAO();
    try { dao.deleteAll(dbHelper); } catch (Exception e) { e.printStackTrace(); }
  }

  public void createOrUpdate(VehicleInventoryItemEntity item)
  {
    if (dbHelper == null)
      throw new RuntimeException("Database helper not set in VehicleInventoryItem::createOrUpdate");

    VehicleInventoryItemDAO dao = new VehicleInventoryItemDAO();
    // Write failures are printed and swallowed, so the caller gets no signal that the item was not
    // stored.
    try { dao.write(item, dbHelper); } catch (Exception e) { e.printStackTrace(); }
  }
}

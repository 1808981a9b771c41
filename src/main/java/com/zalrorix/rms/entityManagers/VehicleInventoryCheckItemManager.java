/*
 * Looks up, lists, saves and clears the items of vehicle inventory checks. The manager is a lazily
 * created singleton whose inherited database helper must be set before use, and each data method
 * throws a RuntimeException when it is null. Failures inside the database calls are caught and
 * printed rather than passed on. Reads report them as null, while writes and deletes report
 * nothing to the caller.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInventoryCheckItemDAO;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class VehicleInventoryCheckItemManager extends DatabaseHelperAccess {

    private static VehicleInventoryCheckItemManager instance = null;

    /**
     * Synchronized so concurrent first calls still share one instance and its helper.
     */
    public static synchronized VehicleInventoryCheckItemManager getInstance()
    {
        if (instance == null)
        {
            instance = new VehicleInventoryCheckItemManager();
        }
        return instance;
    }

    private VehicleInventoryCheckItemManager()
    {

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Reads by primary key using an entity built from only the id, and returns null when the read
     * throws SQLException.
     */
    public VehicleInventoryCheckItemEntity getById(int checkItemId)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemEntity::getById");
        }

        VehicleInventoryCheckItemEntity keyedEntity = new VehicleInventoryCheckItemEntity(checkItemId);
        try {
            VehicleInventoryCheckItemDAO dao = new VehicleInventoryCheckItemDAO();
            return dao.read(keyedEntity, dbHelper);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters on the VehInvCheckItemCheckId column, so for check 12 only items whose
     * VehInvCheckItemCheckId is 12 are returned. Returns null, not an empty list, when the query
     * throws SQLException.
     */
    public List<VehicleInventoryCheckItemEntity> getAllForInventoryCheckId(Integer checkId)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemManager::getAllForInventoryCheckId");
        }

        try {
            Dao<VehicleInventoryCheckItemEntity, Integer> inventoryCheckItemDao = dbHelper.getVehicleInventoryCheckItemDao();
            QueryBuilder<VehicleInventoryCheckItemEntity, Integer> qb = inventoryCheckItemDao.queryBuilder();

            qb.where().eq("VehInvCheckItemCheckId", checkId);
            PreparedQuery<VehicleInventoryCheckItemEntity> pq = qb.prepare();

            return inventoryCheckItemDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteAll()
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemManager::deleteAll");
        }

        VehicleInventoryCheckItemDAO dao = new VehicleInventoryCheckItemDAO();
        try {
            // Any Exception here is only printed, so the caller cannot tell whether the table was
            // cleared.
            dao.deleteAll(dbHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the given item through the DAO's write; any Exception is printed and swallowed, so the
     * caller gets no sign of a failed save.
     */
    public void createOrUpdate(VehicleInventoryCheckItemEntity check)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in VehicleInventoryCheckItemManager::createOrUpdate");
        }
        VehicleInventoryCheckItemDAO dao = new VehicleInventoryCheckItemDAO();
        try {
            dao.write(check, dbHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

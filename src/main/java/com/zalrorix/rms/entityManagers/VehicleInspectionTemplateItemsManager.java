/*
 * Gives the rest of the app one shared access point for inspection template item rows. A lazily
 * built singleton holds the database helper inherited from DatabaseHelperAccess. That helper must
 * be set through setDatabaseHelper before any data method runs, because each data method checks it
 * first and throws a RuntimeException when it is null. Reads, writes and deletes go through a new
 * VehicleInspectionTemplateItemsDAO on each call, while the filtered read builds an ORMLite query
 * on the helper's items Dao directly.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInspectionTemplateItemsDAO;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VehicleInspectionTemplateItemsManager extends DatabaseHelperAccess
{
    /**
     * Created on the first getInstance call and kept for the life of the process; the database
     * helper is stored on this one object.
     */
    private static VehicleInspectionTemplateItemsManager instance = null;

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances with separate helpers.
     */
    public static synchronized VehicleInspectionTemplateItemsManager getInstance()
    {
        if (instance == null)
        {
            instance = new VehicleInspectionTemplateItemsManager();
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain a manager.
     */
    private VehicleInspectionTemplateItemsManager()
    {

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        super.setDatabaseHelper(dbHelper);
    }

    public List<VehicleInspectionTemplateItemsEntity> getAllVehicleInspectionTemplateItems()
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        List<VehicleInspectionTemplateItemsEntity> l = null;
        VehicleInspectionTemplateItemsDAO dao = new VehicleInspectionTemplateItemsDAO();
        l = dao.readAll(dbHelper);
        return l;
    }

    /**
     * A null id skips the query and yields an empty list. If the query throws SQLException, the
     * assignment below never happens, so the caller also gets the empty list rather than null and
     * cannot tell a failure from a template with no items.
     */
    public List<VehicleInspectionTemplateItemsEntity> getAllVehicleInspectionTemplateItems(Short inspectionTemplateId)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in VehicleInspectionTemplateItemsManager::getAllVehicleInspectionTemplateItems()");
        }

        List<VehicleInspectionTemplateItemsEntity> vehicleTemplateItems = new ArrayList<>();

        if(inspectionTemplateId != null)
        {
            try {
                Dao<VehicleInspectionTemplateItemsEntity, Short> inspectionItemsDao = dbHelper.getVehicleInspectionTemplateItemsDao();

                QueryBuilder<VehicleInspectionTemplateItemsEntity, Short> qb = inspectionItemsDao.queryBuilder();
                // Filters on the templateId column, so for id 3 only rows whose templateId is 3
                // come back.
                qb.where().eq("templateId", inspectionTemplateId);
                PreparedQuery<VehicleInspectionTemplateItemsEntity> pq = qb.prepare();

                vehicleTemplateItems = inspectionItemsDao.query(pq);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return vehicleTemplateItems;
    }

    public VehicleInspectionTemplateItemsEntity getTemplateItemById(short id)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateItemsDAO dao = new VehicleInspectionTemplateItemsDAO();
        // An entity built from only the id serves as the lookup key for the DAO read.
        VehicleInspectionTemplateItemsEntity keyedEntity = new VehicleInspectionTemplateItemsEntity(id);
        VehicleInspectionTemplateItemsEntity tmp = dao.read(keyedEntity,dbHelper);
        return tmp;
    }

    public void CreateOrUpdateVehicleInspectionTemplateItem(VehicleInspectionTemplateItemsEntity item)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateItemsDAO dao = new VehicleInspectionTemplateItemsDAO();
        // One write call is used for both insert and update.
        dao.write(item, dbHelper);
    }

    public void DeleteVehicleInspectionTemplateItems(VehicleInspectionTemplateItemsEntity item)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateItemsDAO dao = new VehicleInspectionTemplateItemsDAO();
        dao.delete(item, dbHelper);

    }

    public void DeleteAllVehicleInspectionTemplateItems()
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateItemsDAO dao = new VehicleInspectionTemplateItemsDAO();
        dao.deleteAll(dbHelper);
    }
}

/*
 * Singleton that saves vehicle inspection items through a VehicleInspectionItemDAO, using the
 * database helper supplied by setDatabaseHelper. Saving before a helper is set throws a
 * RuntimeException.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInspectionItemDAO;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;

public class VehicleInspectionItemManager extends DatabaseHelperAccess
{

    /**
     * Created on first getInstance call and shared by every caller.
     */
    private static VehicleInspectionItemManager instance = null;

    //region Constructors

    public static synchronized VehicleInspectionItemManager getInstance()
    {
        if (instance == null)
            instance = new VehicleInspectionItemManager();
        return instance;
    }

    private VehicleInspectionItemManager()
    {

    }

//endregion

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        super.setDatabaseHelper(dbHelper);
    }

//region Public methods

    public void createOrUpdateVehicleInspectionItem(VehicleInspectionItemEntity item)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in UpdateVehicleInspectionItem()");

        VehicleInspectionItemDAO dao = new VehicleInspectionItemDAO();
        try
        {
            dao.write(item, dbHelper);
        }
        catch (Exception e)
        {
            // Any exception from the write is printed and swallowed, so the caller gets no sign
            // that the save failed.
            e.printStackTrace();
        }
    }

//endregion
}

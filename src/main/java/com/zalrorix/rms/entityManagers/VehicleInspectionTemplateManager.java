/*
 * Reads and maintains inspection templates and answers questions about them: whether any exist,
 * which one is the default, which ones have items, and lookups by id. Like the items manager, it
 * is a lazily created singleton whose inherited database helper must be set before the data
 * methods run, or they throw a RuntimeException. The item-aware methods go through
 * VehicleInspectionTemplateItemsManager's singleton, so that manager needs its own helper set as
 * well. Most methods use a new VehicleInspectionTemplateDAO on each call, while the templateId and
 * item lookups build ORMLite queries on the helper's Daos.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.VehicleInspectionTemplateDAO;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateItemsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VehicleInspectionTemplateManager extends DatabaseHelperAccess
{
    /**
     * Single shared instance that holds this manager's database helper.
     */
    private static VehicleInspectionTemplateManager instance = null;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized VehicleInspectionTemplateManager getInstance()
    {
        if (instance == null)
        {
            instance = new VehicleInspectionTemplateManager();
        }
        return instance;
    }

    private VehicleInspectionTemplateManager()
    {

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * Keeps only the templates that have at least one item row, in the order returned by
     * getAllVehicleInspectionTemplates. A null list from the read yields an empty list, never
     * null. For example, with templates 1, 2 and 3, where only 2 has items, the result holds just
     * template 2. Each template costs one extra items query.
     */
    public List<VehicleInspectionTemplateEntity> getAllVehicleInspectionTemplatesHasItems()
    {
        List<VehicleInspectionTemplateEntity> l = getAllVehicleInspectionTemplates();

        List<VehicleInspectionTemplateEntity> vehicleTemplates = new ArrayList<>();
        if (l == null)
            return vehicleTemplates;
        for (VehicleInspectionTemplateEntity template : l)
        {
            // getInstance() returns this same singleton, so this call is the same as calling the
            // method on this; null entries are skipped before their id is read.
            if(template != null && getInstance().hasVehicleTemplateGotAnyItems(template.getTemplateId()))
            {
                vehicleTemplates.add(template);
            }
        }

        return vehicleTemplates;
    }

    /**
     * Returns false both when the read gives null and when it gives an empty list.
     */
    public boolean HasAnyVehicleInspectionTemplates()
    {
        List<VehicleInspectionTemplateEntity> l = getAllVehicleInspectionTemplates();
        return l != null && l.size()>0;
    }

    public List<VehicleInspectionTemplateEntity> getAllVehicleInspectionTemplates()
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        List<VehicleInspectionTemplateEntity> l = null;
        VehicleInspectionTemplateDAO dao = new VehicleInspectionTemplateDAO();
        l = dao.readAll(dbHelper);
        return l;
    }

    /**
     * Walks all templates in read order and returns the first one whose default flag is set, so if
     * several are flagged only the earliest wins; returns null when none is flagged or there are
     * no templates.
     */
    public VehicleInspectionTemplateEntity getDefaultInspectionTemplate()
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        List<VehicleInspectionTemplateEntity> l = getAllVehicleInspectionTemplates();

        if (l != null && l.size()>0)
        {
            for (int i = 0; i < l.size(); i++)
            {
                VehicleInspectionTemplateEntity _template = l.get(i);

                if(_template.getTemplateIsDefault())
                    return _template;
            }
        }

        return null;
    }

    /**
     * Unlike the items manager's filtered read, this returns null rather than an empty list when
     * the query throws SQLException, so callers must check for null.
     */
    public List<VehicleInspectionTemplateItemsEntity> getTemplateItemsByTemplateId(short templateId)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getPdaWaiverItemById");
        }

        try
        {
            Dao<VehicleInspectionTemplateItemsEntity, Short> templateItemsDao = dbHelper.getVehicleInspectionTemplateItemsDao();

            QueryBuilder<VehicleInspectionTemplateItemsEntity, Short> qb = templateItemsDao.queryBuilder();
            Where<VehicleInspectionTemplateItemsEntity, Short> where = qb.where();
            where.eq("templateId", templateId);

            PreparedQuery<VehicleInspectionTemplateItemsEntity> pq = qb.prepare();

            return templateItemsDao.query(pq);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to the items manager, which returns an empty list for a null id or a failed query,
     * so both of those cases answer false here.
     */
    public boolean hasVehicleTemplateGotAnyItems(Short templateId)
    {
        List<VehicleInspectionTemplateItemsEntity> items = VehicleInspectionTemplateItemsManager.getInstance().getAllVehicleInspectionTemplateItems(templateId);
        return items != null && items.size() > 0;
    }

    /**
     * Reads by primary key through the DAO, using an entity built from only the id as the key.
     */
    public VehicleInspectionTemplateEntity getTemplateById(short id)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("VehicleInspectionTemplateManager: Database helper not set in PdaApp");
        }

        VehicleInspectionTemplateDAO dao = new VehicleInspectionTemplateDAO();
        VehicleInspectionTemplateEntity keyedEntity = new VehicleInspectionTemplateEntity(id);
        return dao.read(keyedEntity,dbHelper);
    }

    /**
     * Queries the templateId column instead of reading by key, and returns the first matching row;
     * returns null when nothing matches or the query throws SQLException.
     */
    public VehicleInspectionTemplateEntity getTemplateByTemplateId(short templateId)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in getTemplateByTemplateId");
        }

        try
        {
            Dao<VehicleInspectionTemplateEntity, Short> templateDao = dbHelper.getVehicleInspectionTemplateDao();

            QueryBuilder<VehicleInspectionTemplateEntity, Short> qb = templateDao.queryBuilder();
            Where<VehicleInspectionTemplateEntity, Short> where = qb.where();
            where.eq("templateId", templateId);

            PreparedQuery<VehicleInspectionTemplateEntity> pq = qb.prepare();

            List<VehicleInspectionTemplateEntity> l = templateDao.query(pq);

            if(l != null && l.size() > 0)
                return l.get(0);

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void CreateOrUpdateVehicleInspectionTemplate(VehicleInspectionTemplateEntity template)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateDAO dao = new VehicleInspectionTemplateDAO();
        dao.write(template, dbHelper);
    }

    public void DeleteVehicleInspectionTemplate(VehicleInspectionTemplateEntity template)
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateDAO dao = new VehicleInspectionTemplateDAO();
        dao.delete(template, dbHelper);
    }

    public void DeleteAllVehicleInspectionTemplate()
    {
        if (dbHelper == null)
        {
            throw new RuntimeException("Database helper not set in PdaApp initialise()");
        }

        VehicleInspectionTemplateDAO dao = new VehicleInspectionTemplateDAO();
        dao.deleteAll(dbHelper);
    }
}

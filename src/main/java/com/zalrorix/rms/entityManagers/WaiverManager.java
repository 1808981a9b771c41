/*
 * Gives the rest of the app one shared object for reading waiver definitions, waiver items and
 * per-job waiver records through a database helper that setDatabaseHelper installs.
 * setDatabaseHelper has to be called before any other method, because each one throws a
 * RuntimeException while dbHelper is still null. Filtered lookups build ORMLite queries on the
 * DAOs the helper returns. They print any SQLException and answer false, -1, null or the list
 * built so far instead of throwing. Whole-table reads, lookups by key, and the create, update and
 * delete calls go through a new JobDAO, PdaWaiverDAO, PdaWaiverItemDAO or JobPdaWaiverDAO on every
 * call.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.JobDAO;
import com.zalrorix.rms.db.dao.JobPdaWaiverDAO;
import com.zalrorix.rms.db.dao.PdaWaiverDAO;
import com.zalrorix.rms.db.dao.PdaWaiverItemDAO;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.dbentities.JobPdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverEntity;
import com.zalrorix.rms.dbentities.PdaWaiverItemEntity;
import com.zalrorix.rms.enums.PdaWaiverType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WaiverManager extends DatabaseHelperAccess {
    /**
     * Set the first time getInstance runs; nothing in this class clears it afterwards.
     */
    private static WaiverManager instance;

    /**
     * Synchronized so that two threads calling at once can't each build their own manager; the
     * helper still has to be set on the returned object before it is used.
     */
    public static synchronized WaiverManager getInstance() {
        if (instance == null)
            instance = new WaiverManager();

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the manager.
     */
    private WaiverManager() {
    }

    /**
     * Public setter that forwards to the base class; every query method below checks the inherited
     * dbHelper field for null before doing anything else.
     */
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    /**
     * True when at least one job-waiver row has this job send id and the id that
     * getWaiverIdByWaiverType finds for the type. When no waiver of that type exists, the id
     * filter uses -1. A database error is printed and gives false.
     */
    public boolean hasCustomerWaiverDoneByWaiverType(int jobSendId, PdaWaiverType wiverType) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in doesJobPdaWaiverExistsByWaiverType");

        boolean found = false;

        try {

            Dao<JobPdaWaiverEntity, Integer> jobPdaWaiverDao = dbHelper.getJobPdaWaiverDao();

            QueryBuilder<JobPdaWaiverEntity, Integer> qb = jobPdaWaiverDao.queryBuilder();

            // Both conditions are joined with AND, so a row for the same job but a different
            // waiver does not count.
            Where<JobPdaWaiverEntity, Integer> where = qb.where();
            where.eq("jobPdaWaiverJobSendId", jobSendId);
            where.and();
            where.eq("jobPdaWaiverId", getWaiverIdByWaiverType(wiverType));

            PreparedQuery<JobPdaWaiverEntity> pq = qb.prepare();

            return jobPdaWaiverDao.query(pq).size() > 0;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return found;
    }

    /**
     * True when any waiver definition has the given type; false when none does or the query fails.
     */
    public boolean doesWaiverExistsByWaiverType(PdaWaiverType wiverType) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in doesWaiverExistsByWaiverType");

        boolean found = false;

        try {

            Dao<PdaWaiverEntity, Integer> pdaWaiverDao = dbHelper.getPdaWaiverDao();

            QueryBuilder<PdaWaiverEntity, Integer> qb = pdaWaiverDao.queryBuilder();
            qb.where().eq("pdaWaiverType", wiverType);

            PreparedQuery<PdaWaiverEntity> pq = qb.prepare();

            return pdaWaiverDao.query(pq).size() > 0;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return found;
    }

    /**
     * Returns the id of the first waiver of this type, in whatever order the database returns
     * rows. It returns -1 when no waiver matches or the query fails, and callers such as
     * hasCustomerWaiverDoneByWaiverType pass that -1 straight on as a filter.
     */
    public int getWaiverIdByWaiverType(PdaWaiverType wiverType) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getWaiverIdByWaiverType");

        try {

            Dao<PdaWaiverEntity, Integer> pdaWaiverDao = dbHelper.getPdaWaiverDao();

            QueryBuilder<PdaWaiverEntity, Integer> qb = pdaWaiverDao.queryBuilder();
            qb.where().eq("pdaWaiverType", wiverType);

            PreparedQuery<PdaWaiverEntity> pq = qb.prepare();

            // The size check keeps get(0) from throwing on an empty result.
            if (pdaWaiverDao.query(pq).size() > 0)
                return pdaWaiverDao.query(pq).get(0).getPdaWaiverId();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Uses DISTINCT on the type column alone, so each stored type appears once and the returned
     * entities carry no other fields. For example, three waivers sharing two types give a list of
     * two.
     */
    public List<PdaWaiverType> getAllWaiverTypes() {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllWaiverTypes");

        List<PdaWaiverType> waiverType = new ArrayList<>();

        try {

            Dao<PdaWaiverEntity, Integer> pdaWaiverDao = dbHelper.getPdaWaiverDao();

            QueryBuilder<PdaWaiverEntity, Integer> qb = pdaWaiverDao.queryBuilder();

            // On a database error the list gathered so far is returned rather than null, unlike
            // the filtered queries further down.
            for (PdaWaiverEntity waiver : qb.distinct().selectColumns("pdaWaiverType").query())
                waiverType.add(waiver.getPdaWaiverType());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return waiverType;
    }

    /* Job Entity */
    public JobEntity getJobById(int id) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getJobEntity");

        JobDAO dao = new JobDAO();
        // A key-only entity lets the DAO look the job up by id; the DAO is created fresh on each
        // call.
        JobEntity keyedEntity = new JobEntity(id);

        return dao.read(keyedEntity, dbHelper);
    }

    /**
     * Reads every waiver definition, with no type filter.
     */
    public List<PdaWaiverEntity> getAllPdaWaivers() {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllPdaWaivers");

        PdaWaiverDAO dao = new PdaWaiverDAO();

        List<PdaWaiverEntity> l = dao.readAll(dbHelper);

        return l;
    }

    /**
     * Reads job-waiver rows for all jobs, not just one.
     */
    public List<JobPdaWaiverEntity> getAllJobPdaWaiver() {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllJobPdaWaiver");

        JobPdaWaiverDAO dao = new JobPdaWaiverDAO();

        List<JobPdaWaiverEntity> l = dao.readAll(dbHelper);

        return l;
    }
    /* Pda Waiver */
    public PdaWaiverEntity getPdaWaiverById(int id) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getPdaWaiverById");

        PdaWaiverDAO dao = new PdaWaiverDAO();
        // Key-only lookup by primary key, done the same way as getJobById.
        PdaWaiverEntity keyedEntity = new PdaWaiverEntity(id);

        return dao.read(keyedEntity, dbHelper);
    }

    /* Pda Waiver Item */
    public PdaWaiverItemEntity getPdaWaiverItemById(int id) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getPdaWaiverItemById");

        PdaWaiverItemDAO dao = new PdaWaiverItemDAO();
        PdaWaiverItemEntity keyedEntity = new PdaWaiverItemEntity(id);

        return dao.read(keyedEntity, dbHelper);
    }

    /**
     * Returns the items whose pdaWaiverItemWaiverId equals waiverId. The result is an empty list
     * when there are none and null on a database error, so callers must handle both cases.
     */
    public List<PdaWaiverItemEntity> getPdaWaiverItemByWaiverId(int waiverId) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getPdaWaiverItemById");

        try {
            Dao<PdaWaiverItemEntity, Integer> waiverItemsDao = dbHelper.getPdaWaiverItemDao();
            QueryBuilder<PdaWaiverItemEntity, Integer> qb = waiverItemsDao.queryBuilder();
            Where<PdaWaiverItemEntity, Integer> where = qb.where();

            where.eq("pdaWaiverItemWaiverId", waiverId);

            PreparedQuery<PdaWaiverItemEntity> pq = qb.prepare();
            return waiverItemsDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }


    /** Gets all pda waivers of the given waiver type, or null on a database error. */
    public List<PdaWaiverEntity> getAllPdaWaiversByType(PdaWaiverType waiverType) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getAllPdaWaiversByType");

        try {
            Dao<PdaWaiverEntity,Integer> pdaWaiverDao = dbHelper.getPdaWaiverDao();

            QueryBuilder<PdaWaiverEntity, Integer> qb = pdaWaiverDao.queryBuilder();
            // Several waivers can share one type, so the list may hold more than one row.
            qb.where().eq("pdaWaiverType", waiverType);

            PreparedQuery<PdaWaiverEntity> pq = qb.prepare();

            return pdaWaiverDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the first result of getAllPdaWaiversByType. Null covers both "no match" and "database
     * error", and callers can't tell the two apart.
     */
    public PdaWaiverEntity getPdaWaiverByType(PdaWaiverType waiverType){

        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getPdaWaiverByType");

        List<PdaWaiverEntity> pdaWaiver = getAllPdaWaiversByType(waiverType);

        if (pdaWaiver != null && pdaWaiver.size() > 0)
            return pdaWaiver.get(0);
        else
            return null;
    }

    /**
     * Returns waivers of type None whose id is not in waiverIds. For example, with ids [3, 5] and
     * None waivers 3, 7 and 8, the result is 7 and 8. Returns null on a database error.
     */
    public List<PdaWaiverEntity> getPdaWaiverCanBeDone(List<Integer> waiverIds) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getJobPdaWaiverByJobSendId");

        try {
            Dao<PdaWaiverEntity, Integer> pdaWaiverDao = dbHelper.getPdaWaiverDao();

            QueryBuilder<PdaWaiverEntity, Integer> qb = pdaWaiverDao.queryBuilder();

            Where<PdaWaiverEntity, Integer> where = qb.where();
            where.eq("pdaWaiverType", PdaWaiverType.None);
            where.and();
            where.notIn("pdaWaiverId", waiverIds);

            PreparedQuery<PdaWaiverEntity> pq = qb.prepare();

            return pdaWaiverDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /* Job Pda Waiver */
    public List<JobPdaWaiverEntity> getJobPdaWaiverByJobSendId(int jobSendId) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getJobPdaWaiverByJobSendId");

        try {
            Dao<JobPdaWaiverEntity, Integer> jobPdaWaiverDao = dbHelper.getJobPdaWaiverDao();

            QueryBuilder<JobPdaWaiverEntity, Integer> qb = jobPdaWaiverDao.queryBuilder();

            // Returns every waiver row recorded for one job send id: an empty list when there are
            // none, null on a database error.
            Where<JobPdaWaiverEntity, Integer> where = qb.where();
            where.eq("jobPdaWaiverJobSendId", jobSendId);

            PreparedQuery<JobPdaWaiverEntity> pq = qb.prepare();

            return jobPdaWaiverDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public JobPdaWaiverEntity getJobPdaWaiverById(int id) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getJobPdaWaiverById");

        JobPdaWaiverDAO dao = new JobPdaWaiverDAO();
        JobPdaWaiverEntity keyedEntity = new JobPdaWaiverEntity(id);

        return dao.read(keyedEntity, dbHelper);
    }

    /**
     * Create and update both hand the entity to JobPdaWaiverDAO.write with the shared helper, so
     * the two methods follow the same path.
     */
    public void CreateJobPdaWaiver(JobPdaWaiverEntity jobPdaWaiver) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in CreateJobPdaWaiver");

        JobPdaWaiverDAO dao = new JobPdaWaiverDAO();

        dao.write(jobPdaWaiver, dbHelper);
    }

    /**
     * Same call as CreateJobPdaWaiver.
     */
    public void UpdateJobPdaWaiver(JobPdaWaiverEntity jobPdaWaiver) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in UpdateJobPdaWaiver");

        JobPdaWaiverDAO dao = new JobPdaWaiverDAO();

        dao.write(jobPdaWaiver, dbHelper);
    }

    public void DeleteJobPdaWaiver(JobPdaWaiverEntity jobPdaWaiver) {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in DeleteJobPdaWaiver");

        JobPdaWaiverDAO dao = new JobPdaWaiverDAO();

        dao.delete(jobPdaWaiver, dbHelper);
    }
}

/*
 * Reads and writes driver activity rows through one shared instance holding a DatabaseHelper,
 * which setDatabaseHelper must supply first; each data method throws a RuntimeException when the
 * helper is missing. An activity with no end time is treated as current, and one with an end time
 * as complete. Apart from getDriverActivityById, database exceptions are printed and swallowed, so
 * callers get null or no effect instead of an error.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.DriverActivityDAO;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.Date;
import java.util.List;

public class DriverActivityManager extends DatabaseHelperAccess {
	
	private static DriverActivityManager instance;
	
	public static synchronized DriverActivityManager getInstance() {
		if (instance == null) {
			instance = new DriverActivityManager();
		}
		
		return instance;
	}

	private DriverActivityManager() {
		
	}
	
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}
	
	/**
	 * Builds an entity carrying only the id and lets the DAO read the matching row by it.
	 */
	public DriverActivityEntity getDriverActivityById(int id) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getDriverById");
		}
		
		DriverActivityDAO dao = new DriverActivityDAO();
		
		DriverActivityEntity keyedEntity = new DriverActivityEntity();
		keyedEntity.setDrvActId(id);
		
		return dao.read(keyedEntity, dbHelper);
	}
	
	/**
	 * Among the driver's rows with a null end time, the one with the latest start sorts first and
	 * is returned. Null means either no open activity or a failed query, because exceptions are
	 * swallowed.
	 */
	public DriverActivityEntity getCurrentForDriver(int driverId) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivity::getCurrentForDriver");
		}
		
		try {
			Dao<DriverActivityEntity,Integer> dao = dbHelper.getDriverActivityDao();
			QueryBuilder<DriverActivityEntity,Integer> qb = dao.queryBuilder();
			
			Where<DriverActivityEntity,Integer> where = qb.where();
			where.eq("DrvActDriverId",driverId);
			where.and();
			where.isNull("DrvActEndDateTime");
			qb.orderBy("DrvActStartDateTime",false);
			
			PreparedQuery<DriverActivityEntity> pq = qb.prepare();
			
			DriverActivityEntity a = dao.queryForFirst(pq);
			return a;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Get all of the complete activities for a given driver
	 */
	public List<DriverActivityEntity> getAllCompleteForDriver(int driverId) {
		// Returns the driver's ended activities oldest first, an empty list when there are none,
		// and null only if the query fails.
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivity::getAllForDriver");
		}
		
		try {
			Dao<DriverActivityEntity,Integer> dao = dbHelper.getDriverActivityDao();
			QueryBuilder<DriverActivityEntity,Integer> qb = dao.queryBuilder();
			
			Where<DriverActivityEntity,Integer> where = qb.where();
			where.eq("DrvActDriverId",driverId);
			where.and();
			where.isNotNull("DrvActEndDateTime");
			qb.orderBy("DrvActStartDateTime",true);
			
			PreparedQuery<DriverActivityEntity> pq = qb.prepare();
			
			List<DriverActivityEntity> l = dao.query(pq);
			return l;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Purge all information about old activities that are older than the given date
	 */
	public void PurgeOldDriverActivities(Date purgeDate) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivityManager::PurgeOldDriverActivities");
		}
		
		try {
			Dao<DriverActivityEntity,Integer> activityDao = dbHelper.getDriverActivityDao();
			
			QueryBuilder<DriverActivityEntity,Integer> qb = activityDao.queryBuilder();
			
			// lt means strictly before, so an activity starting exactly at purgeDate is kept; the
			// filter covers every driver and ignores end time.
			Where<DriverActivityEntity,Integer> where = qb.where();
			where.lt("DrvActStartDateTime", purgeDate);
			PreparedQuery<DriverActivityEntity> pq = qb.prepare();
			
			List<DriverActivityEntity> activities = activityDao.query(pq);
			if (!activities.isEmpty()) {
				// Deletes row by row; if one delete fails, the exception ends the loop and rows
				// already deleted stay deleted.
				for (DriverActivityEntity activity : activities) {
					activityDao.delete(activity);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the whole table through the DAO; a failure is only printed.
	 */
	public void deleteAll() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivity::deleteAll");
		}
		
		DriverActivityDAO dao = new DriverActivityDAO();
		try {
			dao.deleteAll(dbHelper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Write errors are printed rather than thrown, so the caller cannot tell whether the item was
	 * saved.
	 */
	public void createOrUpdate(DriverActivityEntity item) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivity::createOrUpdate");
		}
		
		DriverActivityDAO dao = new DriverActivityDAO();
		try {
			dao.write(item, dbHelper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

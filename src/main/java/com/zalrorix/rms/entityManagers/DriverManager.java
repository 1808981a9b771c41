/*
 * Reads and writes driver rows through a single shared instance whose database helper must be set
 * before use. Each method checks the inherited dbHelper and throws a RuntimeException when it is
 * null. Plain reads, saves and deletes go through a fresh DriverDAO per call. The redeploy list
 * instead builds an ORMLite query directly on the helper's driver Dao.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.DriverDAO;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DriverManager extends DatabaseHelperAccess {
	// Singleton
	private static DriverManager instance = null;

	/**
	 * Created lazily under the class lock, so concurrent first calls still share one instance.
	 */
	public static synchronized DriverManager getInstance() {
		if (instance == null) {
			instance = new DriverManager();
		}

		return instance;
	}

	private DriverManager() {
	}

	@Override
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		// Only forwards to the base class; callers must invoke this once before any other method
		// here, or each one throws.
		super.setDatabaseHelper(dbHelper);
	}

	/**
	 * Get a list of all drivers
	 */
	public List<DriverEntity> getAllDrivers() {
		List<DriverEntity> l = null;

		if (dbHelper != null) {
			DriverDAO dao = new DriverDAO();
			l = dao.readAll(dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in getAllDrivers");
		}

		return l;
	}
	
	/**
	 * Get a list of all drivers, excluding passed in driver id
	 */
	public List<DriverEntity> getDriversToRedeploy(int excluedDriverId) {
		List<DriverEntity> l = null;

		if (dbHelper != null) {
			
			try {
				Dao<DriverEntity,Integer> driverDao = dbHelper.getDriverDao();
				QueryBuilder<DriverEntity, Integer> qb = driverDao.queryBuilder();
				// A notIn with a single id amounts to "id is not this driver", and the results are
				// then ordered by name ascending.
				Where<DriverEntity, Integer> where = qb.where();
				//do comparison
				where.notIn("id", excluedDriverId); 
				
	            //add order by
				qb.orderBy("name", true);
	            
	            //need to prepare  then call query on qb
	            PreparedQuery<DriverEntity> pq = qb.prepare();
	            l = driverDao.query(pq);
	            
			} catch (SQLException e) {
				// On a SQLException only the trace is printed and l is still null, so callers get
				// null rather than an empty list.
				e.printStackTrace();
			}
			
		} else {
			throw new RuntimeException("Database helper not set in getDriversToRedeploy");
		}

		return l;
	}

	/**
	 * Get a driver using an id
	 */
	public DriverEntity getDriverById(int id) {
		DriverEntity r = null;

		if (dbHelper != null) {
			DriverDAO dao = new DriverDAO();
			// DriverDAO.read takes a keyed entity, so a blank one carrying only the id is built as
			// the lookup key.
			DriverEntity keyedEntity = new DriverEntity();
			keyedEntity.setId(id);
			r = dao.read(keyedEntity, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in getDriverById");
		}

		return r;
	}

	/**
	 * Remove all drivers from the database
	 */
	public void DeleteAllDrivers() {
		if (dbHelper != null) {
			DriverDAO dao = new DriverDAO();
			dao.deleteAll(dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in DeleteAllDrivers");
		}
	}

	/**
	 * Save a driver to the database
	 */
	public void CreateOrUpdateDriver(DriverEntity driver) {
		if (dbHelper != null) {
			DriverDAO dao = new DriverDAO();
			dao.write(driver, dbHelper);
		} else {
			throw new RuntimeException("Database helper not set in CreateOrUpdate");
		}
	}
}

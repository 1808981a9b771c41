/*
 * Keeps one lazily created instance that reads and writes driver activity type rows through
 * DriverActivityTypeDAO, using the DatabaseHelper set by setDatabaseHelper. Each query and write
 * method throws a RuntimeException when no helper is set.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.DriverActivityTypeDAO;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;

import java.util.List;

public class DriverActivityTypeManager extends DatabaseHelperAccess {
	
	private static DriverActivityTypeManager instance;
	
	public static synchronized DriverActivityTypeManager getInstance() {
		if (instance == null) {
			instance = new DriverActivityTypeManager();
		}
		
		return instance;
	}

	private DriverActivityTypeManager() {
		
	}
	
	public void setDatabaseHelper(DatabaseHelper dbHelper) {
		super.setDatabaseHelper(dbHelper);
	}
	
	/**
	 * Looks the row up using an entity that carries only the id.
	 */
	public DriverActivityTypeEntity getDriverActivityTypeById(int id) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in getDriverById");
		}
		
		DriverActivityTypeDAO dao = new DriverActivityTypeDAO();
		
		DriverActivityTypeEntity keyedEntity = new DriverActivityTypeEntity();
		keyedEntity.setId(id);
		
		return dao.read(keyedEntity, dbHelper);
	}
	
	/**
	 * Returns null, not an empty list, when the read throws, so callers must check for null.
	 */
	public List<DriverActivityTypeEntity> getAll() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivityType::getAll");
		}
		
		DriverActivityTypeDAO dao = new DriverActivityTypeDAO();
		
		List<DriverActivityTypeEntity> l = null;
		try {
			l = dao.readAll(dbHelper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * Exceptions from deleting here, and from writing in createOrUpdate, are printed and
	 * swallowed.
	 */
	public void deleteAll() {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivityType::deleteAll");
		}
		
		DriverActivityTypeDAO dao = new DriverActivityTypeDAO();
		try {
			dao.deleteAll(dbHelper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createOrUpdate(DriverActivityTypeEntity item) {
		if (dbHelper == null) {
			throw new RuntimeException("Database helper not set in DriverActivityType::createOrUpdate");
		}
		
		DriverActivityTypeDAO dao = new DriverActivityTypeDAO();
		try {
			dao.write(item, dbHelper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

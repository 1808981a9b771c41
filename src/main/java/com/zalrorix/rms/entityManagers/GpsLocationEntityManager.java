/*
 * A singleton that stores, deletes and batches GPS location rows through a DatabaseHelper, which
 * must be set first; each data method throws a RuntimeException without it.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.GpsLocationDAO;
import com.zalrorix.rms.dbentities.GpsLocationEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class GpsLocationEntityManager extends DatabaseHelperAccess 
{
	private static GpsLocationEntityManager instance;
	
	/**
	 * Lazily creates the one shared instance; synchronized keeps concurrent first calls from
	 * making two.
	 */
	public static synchronized GpsLocationEntityManager getInstance()
	{
		if(instance == null)
		{
			instance = new GpsLocationEntityManager();
		}
		
		return instance;
	}
	
	private GpsLocationEntityManager()
	{
		
	}
	
	@Override
	public void setDatabaseHelper( DatabaseHelper dbHelper)
	{
		super.setDatabaseHelper(dbHelper);
	}
	
	public void deleteGpsLocation(GpsLocationEntity entity)
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllGpsLocations");
		}
		
		GpsLocationDAO dao = new GpsLocationDAO();
		dao.delete(entity, dbHelper); 
	}
	
	public void createGpsLocation(GpsLocationEntity entity)
	{

		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllGpsLocations");
		}
		
		GpsLocationDAO dao = new GpsLocationDAO();
		dao.write(entity, dbHelper);
	}
	
	/**
	 * Returns at most 500 rows, oldest timestamp first. It returns null, not an empty list, when
	 * the query throws SQLException.
	 */
	public List<GpsLocationEntity> getLocationsToSend()
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getLocationsToSend");
		}
		
		try 
		{
			Dao<GpsLocationEntity,Long> dao =  dbHelper.getGpsLocationEntityDao();
			QueryBuilder<GpsLocationEntity,Long> qb = dao.queryBuilder().limit(500l);
			qb.orderBy("timestamp", true);
			PreparedQuery<GpsLocationEntity> pq = qb.prepare();
			List<GpsLocationEntity> l = dao.query(pq);
			
			return l;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
}

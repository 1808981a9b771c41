/*
 * A singleton for job part rows, backed by a DatabaseHelper that must be set before use. Rows are
 * found by UUID key through JobPartsDAO or by integer job id through an ORMLite query. The per-job
 * list feeds both the duplicate part-number check and the per-job delete, which removes parts one
 * at a time through DeletePart. hasPartAlreadyAdded has no helper check of its own but reaches the
 * one in getByJobId.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.JobPartsDAO;
import com.zalrorix.rms.dbentities.JobPartsEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class JobPartsManager extends DatabaseHelperAccess 
{
	private static JobPartsManager instance;
	
	public static synchronized JobPartsManager getInstance()
	{
		if(instance == null)
		{
			instance = new JobPartsManager();
		}
		
		return instance;
	}
	
	private JobPartsManager()
	{
	}
	
	@Override
	public void setDatabaseHelper( DatabaseHelper dbHelper)
	{
		super.setDatabaseHelper(dbHelper);
	}
	
	//Get All List
	public List<JobPartsEntity> getAllJobParts()
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllDrivers");
		}
		
		JobPartsDAO dao = new JobPartsDAO();
		List<JobPartsEntity> l = dao.readAll(dbHelper);
		
		return l;
	}
	
	//Get
	public JobPartsEntity getByJobPartId(UUID id)
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getDriverById");
		}
		
		JobPartsDAO dao = new JobPartsDAO();
		// Only the UUID key is set, which dao.read uses to find the stored part.
		JobPartsEntity  keyedEntity = new JobPartsEntity();
		keyedEntity.setJobPartId(id);
		
		return dao.read(keyedEntity, dbHelper);
	}
	
	//Get by jobId
	public List<JobPartsEntity> getByJobId(int jobId)
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in PdaApp");
		}
		
		try 
		{
			Dao<JobPartsEntity, UUID> jobPartsDao =  dbHelper.getJobPartsDao();
			QueryBuilder<JobPartsEntity,UUID> qb = jobPartsDao.queryBuilder();
			
			Where<JobPartsEntity,UUID> where = qb.where();
			
			where.eq("jobPartJobId", jobId);
			PreparedQuery<JobPartsEntity> pq = qb.prepare();
			List<JobPartsEntity> l = jobPartsDao.query(pq);
			
			return l;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Comparison ignores case. The stored number is trimmed but partNo is not, so a stored " AB12
	 * " matches "ab12" but not "ab12 ". A null or empty part list gives false.
	 */
	public boolean hasPartAlreadyAdded(int jobId, String partNo)
	{
		List<JobPartsEntity> l = getByJobId(jobId);
		
		if(l == null || l.size() == 0)
		{
			return false;
		}
		
		for(JobPartsEntity partsEntity : l)
		{
			if(partsEntity.getJobPartNumber().trim().toLowerCase().equals(partNo.toLowerCase()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	//Delete all parts by jobId
	public void DeleteAllPartsByJobId(int jobId)
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllPartsByJobId");
		}
		
		List<JobPartsEntity> allJobPartsList = getByJobId(jobId);
		
		if(allJobPartsList != null && allJobPartsList.size() > 0)
		{
			for(JobPartsEntity partsEntity : allJobPartsList)
			{
				DeletePart(partsEntity);
			}
		}
	}
	
	//Delete All
	public void DeleteAllParts() 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteAllDrivers");
		}
		
		JobPartsDAO dao = new JobPartsDAO();
		dao.deleteAll(dbHelper); 
	}
	
	//Delete Part
	public void DeletePart(JobPartsEntity jobPartsEntity) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeletePart");
		}
		
		JobPartsDAO dao = new JobPartsDAO();
		dao.delete(jobPartsEntity, dbHelper); 
	}
	
	//Create or Update
	public void CreateOrUpdateParts(JobPartsEntity entity) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdate");
		}
		
		JobPartsDAO dao = new JobPartsDAO();
		// The DAO write serves both for inserting a new part and for updating an existing one.
		dao.write(entity, dbHelper); 
	}
}

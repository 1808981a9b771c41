/*
 * A singleton over the incoming message queue table, backed by a DatabaseHelper set beforehand.
 * Plain reads, writes and deletes use IncomingMsgQueueDAO, while filtered lookups build ORMLite
 * queries on MsgType, MsgInProcess, MsgDriverId, priority and received time, returning the first
 * match or null. Methods declaring SQLException pass it to the caller and skip the helper check
 * the other methods make. Saving a message of one of four types first deletes every queued message
 * of that type.
 */
package com.zalrorix.rms.entityManagers;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.IncomingMsgQueueDAO;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.rms.enums.MessageType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class IncomingMsgQueueManager extends DatabaseHelperAccess 
{
	private static IncomingMsgQueueManager instance;
	
	public static synchronized IncomingMsgQueueManager getInstance()
	{
		if(instance == null)
		{
			instance = new IncomingMsgQueueManager();
		}
		
		return instance;
	}
	
	private IncomingMsgQueueManager()
	{
	}
	
	@Override
	public void setDatabaseHelper( DatabaseHelper dbHelper)
	{
		super.setDatabaseHelper(dbHelper);
	}
	
	//Get All List
	public List<IncomingMsgQueueEntity> getAllIncomingMsg()
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getAllIncomingMsg");
		}
		
		IncomingMsgQueueDAO dao = new IncomingMsgQueueDAO();
		List<IncomingMsgQueueEntity> l = dao.readAll(dbHelper);
		
		return l;
	}
	
	/**
	 * in() with a single type acts as equality. No ordering is set, so which row comes first is up
	 * to the database.
	 */
	public IncomingMsgQueueEntity getIncomingMsgByTypes(MessageType msgType) throws SQLException
	{
		Dao<IncomingMsgQueueEntity,UUID> dao =  dbHelper.getIncomingMsgQueueDao();
		
		QueryBuilder<IncomingMsgQueueEntity,UUID> qb = dao.queryBuilder();
		Where<IncomingMsgQueueEntity,UUID> where = qb.where();
		where.in("MsgType", msgType);
		PreparedQuery<IncomingMsgQueueEntity> pq = qb.prepare();
		List<IncomingMsgQueueEntity> l = dao.query(pq);
		
		if (l.size() > 0)
		{
			return l.get(0);
		}
		
		return null;
	}
	
	/**
	 * Only in-process SENDCANCEL, SENDANSJOB or SENDJOB messages count, and the earliest received
	 * wins.
	 */
	public IncomingMsgQueueEntity getInProcessJobMsg() throws SQLException
	{
		Dao<IncomingMsgQueueEntity,UUID> dao =  dbHelper.getIncomingMsgQueueDao();
		
		QueryBuilder<IncomingMsgQueueEntity,UUID> qb = dao.queryBuilder();
		Where<IncomingMsgQueueEntity,UUID> where = qb.where();
		where.eq("MsgInProcess", true);
		where.and();
		where.in("MsgType", MessageType.SENDCANCEL, MessageType.SENDANSJOB, MessageType.SENDJOB);
		qb.orderBy("MsgReceivedDateTime", true);
		
		PreparedQuery<IncomingMsgQueueEntity> pq = qb.prepare();
		List<IncomingMsgQueueEntity> l = dao.query(pq);
		
		if (l.size() > 0)
		{
			return l.get(0);
		}
		
		return null;
	}
	
	/**
	 * Returns null rather than an empty list when no message is in process.
	 */
	public List<IncomingMsgQueueEntity> getIncomingMsgInProcess() throws SQLException
	{
		Dao<IncomingMsgQueueEntity,UUID> dao =  dbHelper.getIncomingMsgQueueDao();
		
		QueryBuilder<IncomingMsgQueueEntity,UUID> qb = dao.queryBuilder();
		Where<IncomingMsgQueueEntity,UUID> where = qb.where();
		where.eq("MsgInProcess", true);
		
		PreparedQuery<IncomingMsgQueueEntity> pq = qb.prepare();
		List<IncomingMsgQueueEntity> l = dao.query(pq);
		
		if (l.size() > 0)
		{
			return l;
		}
		
		return null;
	}
	
	public IncomingMsgQueueEntity getIncomingMsgByTextMsgSendId(int textMsgSendId) throws SQLException
	{
		Dao<IncomingMsgQueueEntity,UUID> dao =  dbHelper.getIncomingMsgQueueDao();
		
		QueryBuilder<IncomingMsgQueueEntity,UUID> qb = dao.queryBuilder();
		Where<IncomingMsgQueueEntity,UUID> where = qb.where();
		where.eq("MsgTextMsgSendId", textMsgSendId);
		
		PreparedQuery<IncomingMsgQueueEntity> pq = qb.prepare();
		List<IncomingMsgQueueEntity> l = dao.query(pq);
		
		if (l.size() > 0)
		{
			return l.get(0);
		}
		
		return null;
	}
	
	/**
	 * Picks the driver's unprocessed message with the lowest MsgPriority value, using received
	 * time only to break ties. A priority 1 message received later is chosen over a priority 2
	 * message received earlier.
	 */
	public IncomingMsgQueueEntity getNextIncomingMsg(int driverId) throws SQLException
	{
		Dao<IncomingMsgQueueEntity,UUID> dao =  dbHelper.getIncomingMsgQueueDao();
		
		QueryBuilder<IncomingMsgQueueEntity,UUID> qb = dao.queryBuilder();
		Where<IncomingMsgQueueEntity,UUID> where = qb.where();
		where.eq("MsgInProcess", false);
		where.and();
		where.eq("MsgDriverId", driverId);
		qb.orderBy("MsgPriority", true);
		qb.orderBy("MsgReceivedDateTime", true);
		
		PreparedQuery<IncomingMsgQueueEntity> pq = qb.prepare();
		List<IncomingMsgQueueEntity> l = dao.query(pq);
		
		if (l.size() > 0)
		{
			return l.get(0);
		}
		
		return null;
	}
	
	//Get
	public IncomingMsgQueueEntity getIncomingMsgQueueById(UUID msgId)
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in getIncomingMsgQueueById");
		}
		
		IncomingMsgQueueDAO dao = new IncomingMsgQueueDAO();
		IncomingMsgQueueEntity keyedEntity = new IncomingMsgQueueEntity(msgId);
		
		return dao.read(keyedEntity, dbHelper);
	}
	
	//Delete
	public void DeleteIncomingMsgQueueByType(MessageType msgType) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteIncomingMsgQueue");
		}

		try
		{
			IncomingMsgQueueEntity messages_ = getIncomingMsgByTypes(msgType);

			if (messages_ != null)
			{
				DeleteIncomingMsgQueue(messages_);
			}
		} 
		catch (SQLException e) 
		{
			PdaApp.logToLogFile("Exception in DeleteIncomingMsgQueueByType() - IncomingMsgQueueManager.java");
		}
	}
	
	/**
	 * Any exception from the DAO delete is logged, not rethrown, so callers cannot tell whether
	 * the row was removed.
	 */
	public void DeleteIncomingMsgQueue(IncomingMsgQueueEntity incomingMsg) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in DeleteIncomingMsgQueue");
		}

		try
		{
			IncomingMsgQueueDAO dao = new IncomingMsgQueueDAO();
			dao.delete(incomingMsg, dbHelper);
		}
		catch(Exception e)
		{
			PdaApp.logToLogFile("Exception in DeleteIncomingMsgQueue() - IncomingMsgQueueManager.java");
		}
	}
	
	//Create or Update
	public void CreateOrUpdateIncomingMsgQueue(IncomingMsgQueueEntity incomingMsg) 
	{
		if(dbHelper == null)
		{
			throw new RuntimeException("Database helper not set in CreateOrUpdateIncomingMsgQueue");
		}
		
		// For these four types, older queued messages of the same type are removed before saving.
		// A clearing failure is ignored and the write still runs. An existing row for this same
		// message is also among those deleted before dao.write.
		if(incomingMsg.getMsgType().equals(MessageType.VEHICLE_INVENTORY_CHECK) || incomingMsg.getMsgType().equals(MessageType.DAILYVEHICLECHECK) || incomingMsg.getMsgType().equals(MessageType.VEHICLE_CHECK) || incomingMsg.getMsgType().equals(MessageType.SOFTWARE_UPDATE))
		{
			try
			{
				ClearMessagesByType(incomingMsg.getMsgType());
			}
			catch (SQLException e)
			{
			}
		}
		
		IncomingMsgQueueDAO dao = new IncomingMsgQueueDAO();
		dao.write(incomingMsg, dbHelper); 
	}
	
	/**
	 * For VEHICLE_INVENTORY_CHECK, the notification with id -9 is also cancelled. Then every row
	 * whose MsgType equals the given type is deleted, one at a time.
	 */
	public void ClearMessagesByType(MessageType messageType) throws SQLException
	{
		if(messageType.equals(MessageType.VEHICLE_INVENTORY_CHECK))
		{
			NotificationUtils.GetInstance().cancel(-9);
		}
		
		Dao<IncomingMsgQueueEntity,UUID> messageDao =  dbHelper.getIncomingMsgQueueDao();
		List<IncomingMsgQueueEntity> currentMessages = messageDao.queryForEq("MsgType", messageType);
		for(IncomingMsgQueueEntity currentMessage : currentMessages)
		{
			messageDao.delete(currentMessage);
		}
	}
}

/*
 * Singleton that reads, counts, updates and deletes stored text messages for a driver or a job,
 * using the database helper handed in through setDatabaseHelper. Multi-row lookups build an
 * ORMLite WHERE clause, chaining each condition with and(), and run it on the DAO from the helper.
 * Single-record read, update and delete go through a new TextMessageDAO that is given the helper.
 * Bulk deletes query first, then remove each matching row through deleteTextMessage. A
 * SQLException is swallowed and becomes 0, null or a log entry.
 */
package com.zalrorix.rms.entityManagers;

import android.util.Log;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.db.DatabaseHelperAccess;
import com.zalrorix.rms.db.dao.TextMessageDAO;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class TextMessagesManager extends DatabaseHelperAccess
{

    /**
     * Created lazily and shared by every caller; getInstance is synchronized, so concurrent first
     * calls still create only one instance.
     */
    private static TextMessagesManager instance = null;

    //region Constructors

    public static synchronized TextMessagesManager getInstance()
    {
        if (instance == null)
            instance = new TextMessagesManager();
        return instance;
    }

    private TextMessagesManager()
    {

    }

//endregion

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper)
    {
        // The helper stored here is the dbHelper that every method below reads, so it must be set
        // before any of them are called.
        super.setDatabaseHelper(dbHelper);
    }

//region Public methods

    public int getUnreadMessagesCountForDriverId(int driverId)
    {
        try
        {
            // This is thrown inside the try, but it is not a SQLException, so it reaches the
            // caller instead of becoming 0.
            if (dbHelper == null)
                throw new RuntimeException("Database helper not set in getTextMessageEntity");

            Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();

            QueryBuilder<TextMessageEntity, Integer> qb = dao.queryBuilder();
            Where<TextMessageEntity, Integer> where = qb.where();

            // unread incoming messages for this driver
            where.isNull("textMsgReadDateTime");
            where.and();
            where.eq("textMsgIsIncoming", true);
            where.and();
            where.eq("textMsgDriverId", driverId);

            // Matches only incoming messages for this driver whose read time is null.
            PreparedQuery<TextMessageEntity> pq = qb.prepare();

            List<TextMessageEntity> messages = dao.query(pq);

            // The count comes from loading every matching row and taking the list size.
            return messages.size();
        }
        catch (SQLException e)
        {
            // A query failure reports 0 unread, which looks the same as having none.
            return 0;
        }
    }

    public List<TextMessageEntity> getAllMessagesForDriver(int driverId)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getTextMessageEntity");

        try
        {
            Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();

            QueryBuilder<TextMessageEntity, Integer> qb = dao.queryBuilder();
            // At most 200 rows come back.
            qb.limit((long) 200);

            Where<TextMessageEntity, Integer> where = qb.where();

            where.eq("textMsgIsIncoming", true);
            where.and();
            where.eq("textMsgDriverId", driverId);

            // false sorts by received time in descending order, so the 200-row limit keeps the
            // newest messages.
            qb.orderBy("textMsgReceivedTime", false);
            PreparedQuery<TextMessageEntity> pq = qb.prepare();

            List<TextMessageEntity> messages = dao.query(pq);

            return messages;
        }
        catch (SQLException e)
        {
            // Callers get null on failure, which is not the same as an empty list when nothing
            // matches.
            return null;
        }
    }

    public TextMessageEntity getMessageByMsgSendId(int sendId)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getTextMessageEntity");

        try
        {
            Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();

            QueryBuilder<TextMessageEntity, Integer> qb = dao.queryBuilder();

            Where<TextMessageEntity, Integer> where = qb.where();

            where.eq("textMsgIsIncoming", true);
            where.and();
            where.eq("textMsgSendId", sendId);

            PreparedQuery<TextMessageEntity> pq = qb.prepare();

            List<TextMessageEntity> messages = dao.query(pq);

            // Only incoming messages match. No order is set, so if several share a send id, the
            // one returned is the database's first.
            if (messages.size() > 0)
                return messages.get(0);
            else
                return null;

        }
        catch (SQLException e)
        {
            return null;
        }
    }

    public void deleteAllJobRelatedTextMessages(int jobId)
    {
        try
        {
            Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();
            QueryBuilder<TextMessageEntity, Integer> qb = dao.queryBuilder();

            Where<TextMessageEntity, Integer> where = qb.where();
            where.eq("textMsgJobId", jobId);

            PreparedQuery<TextMessageEntity> pq = qb.prepare();

            List<TextMessageEntity> messagesToDelete = dao.query(pq);
            // Each row is removed through deleteTextMessage, which does its own helper check.
            if (messagesToDelete != null)
            {
                for (TextMessageEntity entity : messagesToDelete)
                    deleteTextMessage(entity);
            }
        } catch (SQLException e)
        {
            // deleteTextMessage declares no SQLException, so this can only come from building or
            // running the query. In that case nothing has been deleted, and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    public void deleteAllAdhocTextMessages(int numberOfDaysToKeep)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            // The cutoff is now minus numberOfDaysToKeep days: 7 gives this time seven days ago,
            // and 0 gives now.
            calendar.add(Calendar.DATE, 0 - numberOfDaysToKeep);

            Dao<TextMessageEntity, Integer> dao = dbHelper.getTextMessageDao();
            QueryBuilder<TextMessageEntity, Integer> qb = dao.queryBuilder();
            // Each call looks at no more than 50 read messages with job id 0. Clearing a larger
            // backlog takes repeated calls.
            qb.limit((long) 50);

            // read messages not linked to a job, oldest first
            Where<TextMessageEntity, Integer> where = qb.where();
            where.isNotNull("textMsgReadDateTime");
            where.and();
            where.eq("textMsgJobId", 0);
            // Ascending order puts the oldest first, so the 50-row batch holds the messages most
            // likely to be past the cutoff.
            qb.orderBy("textMsgReceivedTime", true);
            PreparedQuery<TextMessageEntity> pq = qb.prepare();

            List<TextMessageEntity> messagesToDelete = dao.query(pq);
            if (messagesToDelete != null)
            {
                for (TextMessageEntity entity : messagesToDelete)
                {
                    // The age test runs here in Java after the limit, so a batch may delete fewer
                    // than 50. A message received exactly at the cutoff is deleted, because the
                    // test uses <= 0.
                    if (entity.getTextMsgReceivedDateTime().compareTo(calendar.getTime()) <= 0)
                    {
                        deleteTextMessage(entity);
                    }
                }
            }
        } catch (SQLException e)
        {
            PdaApp.logToLogFile("Exception deleteAllAdhocTextMessages() - " + Log.getStackTraceString(e));
        }
    }

    public TextMessageEntity getTextMessageById(int id)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getTextMessageEntity");

        TextMessageDAO dao = new TextMessageDAO();
        // The new entity carries only the id, which serves as the key for the read.
        TextMessageEntity keyedEntity = new TextMessageEntity(id);
        return dao.read(keyedEntity, dbHelper);
    }

    public void deleteTextMessage(TextMessageEntity textMessage)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getTextMessageEntity");

        TextMessageDAO dao = new TextMessageDAO();
        dao.delete(textMessage, dbHelper);
    }

    public void updateTextMessage(TextMessageEntity textMessage)
    {
        if (dbHelper == null)
            throw new RuntimeException("Database helper not set in getTextMessageEntity");

        TextMessageDAO dao = new TextMessageDAO();
        dao.write(textMessage, dbHelper);
    }

//endregion
}

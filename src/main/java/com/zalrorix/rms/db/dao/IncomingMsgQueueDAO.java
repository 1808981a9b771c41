/*
 * Keeps queued incoming messages as IncomingMsgQueueEntity rows keyed by the UUID from getMsgId(),
 * through the Dao that DatabaseHelper provides. Callers write a message, read it back or list the
 * queue, and delete entries one at a time or all at once. Every ORMLite SQLException is logged and
 * swallowed, so only reads show failure, as null.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.IncomingMsgQueueEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.UUID;

public class IncomingMsgQueueDAO implements BaseDAO<IncomingMsgQueueEntity>
{
    /**
     * A message that is not queued and a failed lookup both return null. The failure is
     * logged.
     */
    @Override
    public IncomingMsgQueueEntity read(IncomingMsgQueueEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        IncomingMsgQueueEntity msg = null;
        try {
            Dao<IncomingMsgQueueEntity, UUID> IncomingMsgQueueDao = helper.getIncomingMsgQueueDao();
            msg = IncomingMsgQueueDao.queryForId(entity.getMsgId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "IncomingMsgQueueEntity.read(): " + e.toString());
        }

        return msg;
    }

    @Override
    public List<IncomingMsgQueueEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {
        List<IncomingMsgQueueEntity> entities;

        try {
            Dao<IncomingMsgQueueEntity, UUID> IncomingMsgQueueDao = helper.getIncomingMsgQueueDao();
            // queryForAll returns the whole queue in whatever order the database yields, with no
            // sorting applied; null signals a failed query.
            entities = IncomingMsgQueueDao.queryForAll();
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "IncomingMsgQueueEntity.read(): " + e.toString());
            return null;
        }

        return entities;
    }

    @Override
    public void write(IncomingMsgQueueEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<IncomingMsgQueueEntity, UUID> IncomingMsgQueueDao = helper.getIncomingMsgQueueDao();
            // Writing a message whose id is already queued updates that entry rather than adding a
            // duplicate.
            IncomingMsgQueueDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "IncomingMsgQueueEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(IncomingMsgQueueEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<IncomingMsgQueueEntity, UUID> IncomingMsgQueueDao = helper.getIncomingMsgQueueDao();
            // Removes the entry by message id; an id not in the queue removes nothing.
            IncomingMsgQueueDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "IncomingMsgQueueEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<IncomingMsgQueueEntity, UUID> IncomingMsgQueueDao = helper.getIncomingMsgQueueDao();
            // Clears the queue by deleting the rows just read, so a message queued between the
            // read and the delete stays; a failed read deletes nothing.
            List<IncomingMsgQueueEntity> entities = IncomingMsgQueueDao.queryForAll();
            IncomingMsgQueueDao.delete(entities);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "IncomingMsgQueueEntity.deleteAll(): " + e.toString());
        }
    }

}

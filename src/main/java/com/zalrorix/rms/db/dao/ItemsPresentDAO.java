/*
 * Reads and writes ItemsPresentEntity rows keyed by an Integer id, using the Dao from
 * DatabaseHelper for single lookups, full listings, upserts and deletes. Every method logs and
 * swallows java.sql.SQLException, so read and readAll return null on failure and the other methods
 * return normally.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class ItemsPresentDAO implements BaseDAO<ItemsPresentEntity>
{
    @Override
    public ItemsPresentEntity read(ItemsPresentEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        ItemsPresentEntity itemsPresent = null;
        try {
            Dao<ItemsPresentEntity, Integer> ItemsPresentDao = helper.getItemsPresentDao();
            // The lookup uses only getId(); a missing row and a failed query both give null, and
            // only the failure is logged.
            itemsPresent = ItemsPresentDao.queryForId(entity.getId());
        } catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ItemsPresentEntity.read(): " + e.toString());
        }

        return itemsPresent;
    }

    @Override
    public List<ItemsPresentEntity> readAll(DatabaseHelper helper) throws android.database.SQLException {
        List<ItemsPresentEntity> entities;

        try {
            Dao<ItemsPresentEntity, Integer> ItemsPresentDao = helper.getItemsPresentDao();
            // An empty table yields an empty list; only a failed query yields null.
            entities = ItemsPresentDao.queryForAll();
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ItemsPresentEntity.read(): " + e.toString());
            return null;
        }

        return entities;
    }

    @Override
    public void write(ItemsPresentEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<ItemsPresentEntity, Integer> ItemsPresentDao = helper.getItemsPresentDao();
            // Inserts a new row or updates the row with the same id, so repeated writes of one
            // entity do not duplicate it.
            ItemsPresentDao.createOrUpdate(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ItemsPresentEntity.write(): " + e.toString());
        }
    }

    @Override
    public void delete(ItemsPresentEntity entity, DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<ItemsPresentEntity, Integer> ItemsPresentDao = helper.getItemsPresentDao();
            // Deletes by id alone; an entity with no stored row leaves the table unchanged.
            ItemsPresentDao.delete(entity);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ItemsPresentEntity.delete(): " + e.toString());
        }
    }

    @Override
    public void deleteAll(DatabaseHelper helper) throws android.database.SQLException {
        try {
            Dao<ItemsPresentEntity, Integer> ItemsPresentDao = helper.getItemsPresentDao();
            // Deletes only the rows this query returned; when the query fails, the delete is
            // skipped.
            List<ItemsPresentEntity> entities = ItemsPresentDao.queryForAll();
            ItemsPresentDao.delete(entities);
        }
        catch (java.sql.SQLException e) {
            Log.e("ApexRMS", "ItemsPresentEntity.deleteAll(): " + e.toString());
        }
    }

}

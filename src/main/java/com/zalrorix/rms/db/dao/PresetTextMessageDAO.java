/*
 * Stores preset text messages keyed by their name string, using the ORMLite Dao that the
 * DatabaseHelper returns on each call. It offers lookup by name, an unsorted full read, upsert,
 * single delete and clearing the table. A java.sql.SQLException is logged, after which reads
 * return null and writes return without changes.
 */
package com.zalrorix.rms.db.dao;

import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.PresetTextMessageEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class PresetTextMessageDAO implements BaseDAO<PresetTextMessageEntity> 
{

	public PresetTextMessageEntity read(PresetTextMessageEntity keyedObject, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PresetTextMessageEntity, String> PresetTextMessageDao = databaseHelper.getPresetTextMessageDao();
			// The name is the primary key, so the lookup uses only getName(); an unknown name and
			// a failed query both return null.
			return PresetTextMessageDao.queryForId(keyedObject.getName());

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PresetTextMessageEntity.read(): " + e.toString());
		}
		return null;
	}

	public List<PresetTextMessageEntity> readAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PresetTextMessageEntity, String> PresetTextMessageDao = databaseHelper.getPresetTextMessageDao();
			// No ordering is applied, so the order of messages depends on the database; an empty
			// table gives an empty list.
			List<PresetTextMessageEntity> PresetTextMessages = PresetTextMessageDao.queryForAll();
			return PresetTextMessages;

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PresetTextMessageEntity.read(): " + e.toString());
		}
		return null;
	}


	public void write(PresetTextMessageEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PresetTextMessageEntity, String> PresetTextMessageDao = databaseHelper.getPresetTextMessageDao();
			// Since the name is the id, writing a message whose name already exists replaces the
			// stored text rather than adding a second message, so names stay unique.
			PresetTextMessageDao.createOrUpdate(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PresetTextMessageEntity.write(): " + e.toString());
		}
	}

	public void delete(PresetTextMessageEntity Order, DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PresetTextMessageEntity, String> PresetTextMessageDao = databaseHelper.getPresetTextMessageDao();
			// Removes the message matched by name; its other fields are not compared.
			PresetTextMessageDao.delete(Order);

		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PresetTextMessageEntity.delete(): " + e.toString());
		}
	}

	public void deleteAll(DatabaseHelper databaseHelper) 
			throws android.database.SQLException
	{
		try {
			Dao<PresetTextMessageEntity, String> PresetTextMessageDao = databaseHelper.getPresetTextMessageDao();
			List<PresetTextMessageEntity> objects = PresetTextMessageDao.queryForAll();
			// Loads every message, then deletes those by name in a second call, so messages added
			// in between remain.
			PresetTextMessageDao.delete(objects);
		} catch (java.sql.SQLException e) {
			Log.e("ApexRMS", "PresetTextMessageEntity.deleteAll(): " + e.toString());
		}
	}

}

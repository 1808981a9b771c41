/*
 * Persists text message entities through the ORMLite Dao that DatabaseHelper hands out, offering
 * single-row read, insert-or-update, delete, delete-all and read-all. Each method asks the helper
 * for the Dao anew, so the class holds no state of its own. Every java.sql.SQLException is caught
 * and logged under the tag ApexRMS. The read methods then return null and the others return
 * normally, so callers cannot tell a failed write or delete from a successful one. The declared
 * android.database.SQLException is unchecked and is not what the ORMLite calls throw.
 */
package com.zalrorix.rms.db.dao;

import android.database.SQLException;
import android.util.Log;

import com.zalrorix.rms.db.DatabaseHelper;
import com.zalrorix.rms.dbentities.TextMessageEntity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class TextMessageDAO implements BaseDAO<TextMessageEntity> {
	
	public TextMessageDAO() {

	}

	@Override
	public TextMessageEntity read(TextMessageEntity keyedEntity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<TextMessageEntity, Integer> TextMessageDao = databaseHelper.getTextMessageDao();
			// Looks up by text message id only; other fields of keyedEntity are ignored. Returns
			// null when no row has that id or the query fails, and that failure is logged.
			return TextMessageDao.queryForId(keyedEntity.getTextMsgId());
		} catch (java.sql.SQLException e) {
			 Log.e("ApexRMS", "TextMessageEntity.read(): " + e.toString());
		}
		return null;
	}

	@Override
	public void write(TextMessageEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<TextMessageEntity, Integer> TextMessageDao = databaseHelper.getTextMessageDao();
			// Inserts when no row has the entity's id yet, and updates that row otherwise.
			TextMessageDao.createOrUpdate(entity);
		} catch (java.sql.SQLException e) {
			 Log.e("ApexRMS", "TextMessageEntity.write(): " + e.toString());
		}
	}

	@Override
	public void delete(TextMessageEntity entity, DatabaseHelper databaseHelper)
			throws SQLException {
		try {
			Dao<TextMessageEntity, Integer> TextMessageDao = databaseHelper.getTextMessageDao();
			TextMessageDao.delete(entity);
		} catch (java.sql.SQLException e) {
			 Log.e("ApexRMS", "TextMessageEntity.delete(): " + e.toString());
		}
	}

	@Override
	public void deleteAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<TextMessageEntity, Integer> TextMessageDao = databaseHelper.getTextMessageDao();
			List<TextMessageEntity> entities = TextMessageDao.queryForAll();
			// Deletes by the ids just loaded. An empty table gives an empty list, and nothing is
			// removed.
			TextMessageDao.delete(entities);
		} catch (java.sql.SQLException e) {
			 Log.e("ApexRMS", "TextMessageEntity.deleteAll(): " + e.toString());
		}
	}

	@Override
	public List<TextMessageEntity> readAll(DatabaseHelper databaseHelper) throws SQLException {
		try {
			Dao<TextMessageEntity, Integer> TextMessageDao = databaseHelper.getTextMessageDao();
			List<TextMessageEntity> entities = TextMessageDao.queryForAll();
			return entities;
		} catch (java.sql.SQLException e) {
			 Log.e("ApexRMS", "TextMessageEntity.read(): " + e.toString());
		}
		return null;
	}

}

/*
 * Contract for per-entity database access through a DatabaseHelper: keyed read, full read, write,
 * single delete and delete of all rows, each declaring the checked java.sql.SQLException.
 */
package com.zalrorix.rms.db.dao;

import com.zalrorix.rms.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public interface BaseDAO<T> {
    public T read(T keyedEntity, DatabaseHelper dbHelper) throws SQLException;
    public List<T> readAll(DatabaseHelper dbHelper) throws SQLException;
    public void write(T t, DatabaseHelper dbHelper) throws SQLException;
    public void delete(T t, DatabaseHelper dbHelper) throws SQLException;
    public void deleteAll(DatabaseHelper dbHelper) throws SQLException;
}

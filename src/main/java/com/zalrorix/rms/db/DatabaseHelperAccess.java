/*
 * Base class that receives a shared DatabaseHelper through its setter.
 */
package com.zalrorix.rms.db;

public abstract class DatabaseHelperAccess {
    public DatabaseHelper dbHelper;

    public void setDatabaseHelper(DatabaseHelper helper) {
        dbHelper = helper;
    }
}

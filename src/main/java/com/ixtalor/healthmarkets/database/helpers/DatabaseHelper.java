/*
 * Manages the SQLite file healthmarkets.db through ORMLite. On first open it creates the tables
 * for the Login and Company entities, and when DATABASE_VERSION rises it drops both and builds
 * them again. A table that cannot be created is logged and rethrown unchecked, so opening the
 * database fails instead of going on without tables.
 */
package com.ixtalor.healthmarkets.database.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixtalor.healthmarkets.models.entities.Company;
import com.ixtalor.healthmarkets.models.entities.Login;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database and creates the Login and companies tables on first use.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "healthmarkets.db";
    /**
     * Raising this number is what makes the next open run onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Login.class);
            TableUtils.createTable(connectionSource, Company.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * A new version drops the old tables and creates them again; stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is already missing does not stop the
            // rebuild.
            TableUtils.dropTable(connectionSource, Login.class, true);
            TableUtils.dropTable(connectionSource, Company.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't upgrade database", e);
            throw new RuntimeException(e);
        }
    }
}

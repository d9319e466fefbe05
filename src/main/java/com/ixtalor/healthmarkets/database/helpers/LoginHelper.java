/*
 * Stores and reads login records in the local database through an ORMLite Dao, which the one
 * shared instance builds on the first getInstance call. addLogin inserts one row, getLoginDetails
 * turns the first stored row into the app's Login model, getRowCount counts the rows and
 * resetTables deletes them. Database errors are printed and swallowed, so each method falls back:
 * nothing written, null, zero, or rows left in place.
 */
package com.ixtalor.healthmarkets.database.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.ixtalor.healthmarkets.models.entities.Login;

import java.sql.SQLException;
import java.util.List;

public class LoginHelper {

    private Dao<Login, String> loginDao;

    private static LoginHelper loginHelper = null; // singleton

    public static LoginHelper getInstance(Context context) {
        if (loginHelper == null) loginHelper = new LoginHelper(context);
        return loginHelper;
    }

    private LoginHelper(Context context) { // create Dao
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        ConnectionSource cs = new AndroidConnectionSource(helper);

        try {
            loginDao = DaoManager.createDao(cs, Login.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * No check for an existing row is made here, so every call attempts a new insert.
     */
    public void addLogin(String name, String email, String uid, String created) {
        Login newLogin = new Login();
        newLogin.setName(name);
        newLogin.setEmail(email);
        newLogin.setUid(uid);
        newLogin.setCreated(created);

        try {
            loginDao.create(newLogin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public com.ixtalor.healthmarkets.models.Login getLoginDetails()
    {
        com.ixtalor.healthmarkets.models.Login login = null;
        QueryBuilder<Login, String> qb = loginDao.queryBuilder();

        try {
            PreparedQuery<Login> pq = qb.prepare();

            List<Login> results = loginDao.query(pq);
            // The query has no where clause or ordering, so the row used is whichever one the
            // database returns first; an empty table gives null.
            if(results.size() > 0) login = com.ixtalor.healthmarkets.models.Login.getInstance(results.get(0));
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }

        return  login;
    }

    public int getRowCount() {
        int rowCount = 0;
        QueryBuilder<Login, String> qb = loginDao.queryBuilder();

        try {
            PreparedQuery<Login> pq = qb.prepare();

            // All rows are loaded only to take their count.
            List<Login> results = loginDao.query(pq);
            rowCount = results.size();
        }
        catch(SQLException e) {
            e.printStackTrace();
        }

        return rowCount;
    }

    public void resetTables()
    {
        try
        {
            // Every row that queryForAll returns is passed to one batch delete, which empties the
            // table.
            loginDao.delete(loginDao.queryForAll());
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
    }
}

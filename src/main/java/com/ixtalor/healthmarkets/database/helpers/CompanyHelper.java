/*
 * Looks up a company by its ticker in the local ORMLite database and returns it as the app's model
 * type. The first getInstance call builds the one shared helper. Its constructor opens a
 * connection source over DatabaseHelper and creates a Dao for the Company entity. Later
 * getInstance calls return that same helper and ignore the context they pass. getCompanyByTicker
 * then queries through that Dao and converts the matching rows.
 */
package com.ixtalor.healthmarkets.database.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.ixtalor.healthmarkets.models.entities.Company;

import java.sql.SQLException;
import java.util.List;

public class CompanyHelper {

    private Dao<Company, String> companyDao = null;

    private Context context = null;

    private static CompanyHelper companyHelper = null; // singleton

    public static CompanyHelper getInstance(Context context) {
        if (companyHelper == null) companyHelper = new CompanyHelper(context);
        return companyHelper;
    }

    private CompanyHelper(Context context) { // create Dao
        this.context = context;
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        ConnectionSource cs = new AndroidConnectionSource(helper);

        try {
            companyDao = DaoManager.createDao(cs, Company.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public com.ixtalor.healthmarkets.models.Company getCompanyByTicker(String companyTicker) {

        com.ixtalor.healthmarkets.models.Company thisCompany = null;

        try {
            QueryBuilder<Company, String> qb = companyDao.queryBuilder();
            qb.where().eq("companyTicker", companyTicker);
            PreparedQuery<Company> pq = qb.prepare();

            List<Company> results = companyDao.query(pq);

            // When several rows share the ticker, each is converted in turn and the last one is
            // returned; with no matching rows the result stays null.
            for (Company company : results) {
                thisCompany = com.ixtalor.healthmarkets.models.Company.getInstance(company);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("IRApp", "SQLException during querying for all my companies");
            // A failed query also returns null, so a caller cannot tell it apart from an unknown
            // ticker.
            thisCompany = null;
        }

        return thisCompany;
    }
}

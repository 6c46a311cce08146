/*
 * ORMLite helper for the local SQLite database advert.db at version 1. On first creation it makes
 * the table for SearchData. Callers get the shared instance through getHelper and should balance
 * each call with release, because OpenHelperManager counts these calls and closes the helper when
 * the count returns to zero.
 */
package com.evmetia.advert.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evmetia.advert.integralstore.entity.SearchData;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库（ORMLite）：保存商品搜索记录 search_data。getHelper 与 release 成对调用
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "advert.db";
    private static final int DB_VERSION = 1;

    public DataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DataHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DataHelper.class);
    }

    public static void release() {
        OpenHelperManager.releaseHelper();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // onCreate cannot declare SQLException, so the exception is rethrown unchecked and the
            // database creation fails.
            TableUtils.createTableIfNotExists(connectionSource, SearchData.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}

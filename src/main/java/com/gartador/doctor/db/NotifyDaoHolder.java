/*
 * Process-wide ORMLite helper for the doctor.db SQLite database, created lazily by the
 * synchronized getInstance. onCreate builds the NotifyBean table the first time the database is
 * opened. getNotifyDao looks the DAO up once and caches it, so all callers share one instance.
 */
package com.gartador.doctor.db;

import android.database.sqlite.SQLiteDatabase;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.entity.NotifyBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * description：本地数据库，保存收到的推送通知
 */
public class NotifyDaoHolder extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "doctor.db";
    private static final int DB_VERSION = 1;

    private static NotifyDaoHolder instance;

    private Dao<NotifyBean, Integer> notifyDao;

    private NotifyDaoHolder() {
        // Uses the application object, which lives as long as this singleton does.
        super(DoctorApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized NotifyDaoHolder getInstance() {
        if (instance == null) {
            instance = new NotifyDaoHolder();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, NotifyBean.class);
        } catch (SQLException e) {
            // A table that cannot be created is rethrown unchecked, because onCreate cannot
            // declare SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public synchronized Dao<NotifyBean, Integer> getNotifyDao() throws SQLException {
        if (notifyDao == null) {
            notifyDao = getDao(NotifyBean.class);
        }
        return notifyDao;
    }
}

/*
 * Holds the settings that SqliteDao reads when it opens a database: context, file name, path,
 * schema version, upgrade listener and SQL logging flag.
 */
package com.ixdetec.baseframe.dao;

import android.content.Context;

import com.ixdetec.baseframe.utils.KJLoger;

/**
 * sqlite配置信息
 */
public final class DaoConfig {

    /**
     * 数据库的路径
     */
    private String path;

    /**
     * android上下文对象
     */
    private Context context = null;

    /**
     * 数据库名称
     */
    private String dbName = "Bqmm.db";

    /**
     * 数据库版本号
     */
    private int version = 1;

    /**
     * 数据表更新监听
     */
    private SqliteDao.OnUpgradeListener upgradeListener;

    /**
     * 是否调试sql语句
     */
    private boolean debug = KJLoger.debugEnabled;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * SqliteDao also uses this as the key for its cached instances; there is no setter, so every
     * config carries the default name.
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * Passed to SQLiteOpenHelper; a higher value than the stored one triggers the upgrade
     * listener, or without a listener, the dropping of all tables.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isDebug() {
        return debug;
    }

    public SqliteDao.OnUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public void setUpgradeListener(SqliteDao.OnUpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public String getPath() {
        return path;
    }

}

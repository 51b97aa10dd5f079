/*
 * Maps entity classes to SQLite tables and runs insert, update, delete and select statements for
 * them. Instances are cached per database name through a synchronized factory, and each one opens
 * its database either through SQLiteOpenHelper or directly from a file path. Entity operations
 * first call checkTable, which creates the class's table on first use and caches its existence in
 * TableInfo, and then run SQL produced by SqlBuilder. Query results become objects row by row
 * through CursorMapper, which receives this instance so lazy relation loaders can query later.
 */
package com.ixdetec.baseframe.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixdetec.baseframe.dao.table.TableInfo;
import com.ixdetec.baseframe.dao.table.TableName;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqliteDao {
    /**
     * Keyed by database name. A later getInstance with the same name returns the cached object and
     * ignores its new config; for example, getInstance(ctx) followed by getInstance(ctx, 2,
     * listener) both return the version 1 instance.
     */
    private static HashMap<String, SqliteDao> instances = new HashMap<String, SqliteDao>();
    private final DaoConfig config;
    private SQLiteDatabase database;

    private SqliteDao(DaoConfig config) {
        if (config == null)
            throw new RuntimeException("daoConfig is null");
        if (config.getContext() == null)
            throw new RuntimeException("android context is null");

        // A missing or blank path selects the helper, which gets the application context.
        // getWritableDatabase may call DbHelper.onUpgrade before this constructor returns.
        if (config.getPath() == null || config.getPath().trim().length() <= 0) {
            DbHelper dbHelper = new DbHelper(config.getContext()
                    .getApplicationContext(), config.getDbName(),
                    config.getVersion(), config.getUpgradeListener());
            database = dbHelper.getWritableDatabase();
        } else {
            database = openDatabase(config.getPath(), config.getDbName());
        }
        // config is assigned last, and logSql tolerates a null config for any call made before
        // this point.
        this.config = config;
    }

    /**
     * Synchronized so that two threads asking for the same name at the same time share a single
     * instance.
     */
    private static synchronized SqliteDao getOrCreate(DaoConfig config) {
        SqliteDao dao = instances.get(config.getDbName());
        if (dao == null) {
            dao = new SqliteDao(config);
            instances.put(config.getDbName(), dao);
        }
        return dao;
    }

    public static SqliteDao getInstance(Context context) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        return getInstance(config);
    }

    public static SqliteDao getInstance(Context context, int version,
                                        OnUpgradeListener upgradeListener) {
        DaoConfig config = new DaoConfig();
        config.setContext(context);
        config.setVersion(version);
        config.setUpgradeListener(upgradeListener);
        return getInstance(config);
    }

    public static SqliteDao getInstance(DaoConfig config) {
        return getOrCreate(config);
    }

    public void save(Object entity) {
        checkTable(entity.getClass());
        execSqlInfo(SqlBuilder.insert(entity));
    }

    /**
     * A null list does nothing. Each entity is inserted as its own statement, so an exception
     * stops the loop with the earlier rows already written.
     */
    public void saveAll(List<? extends Object> list) {
        if (list != null) {
            for (Object entity : list) {
                save(entity);
            }
        }
    }

    public void delete(Object entity) {
        checkTable(entity.getClass());
        execSqlInfo(SqlBuilder.delete(entity));
    }

    public void update(Object entity) {
        checkTable(entity.getClass());
        execSqlInfo(SqlBuilder.update(entity));
    }

    /**
     * Builds a statement from the class and the where text through SqlBuilder.deleteWhere and runs
     * it without bind arguments.
     */
    public void execute(Class<?> clazz, String whereCause) {
        checkTable(clazz);
        String sql = SqlBuilder.deleteWhere(clazz, whereCause);
        logSql(sql);// 调试sql语句
        database.execSQL(sql);
    }

    public void deleteById(Class<BQMMEvent> clazz, int arg) {
        checkTable(clazz);
        String sql = SqlBuilder.deleteById(clazz, arg);
        logSql(sql);
        database.execSQL(sql);
    }


    /**
     * Drops every table listed in sqlite_master; a drop that fails is logged and the loop
     * continues.
     */
    public void dropAllTables() {

        Cursor c = database
                .rawQuery(
                        "SELECT name FROM sqlite_master WHERE type ='table'",
                        null);
        if (c != null) {
            while (c.moveToNext()) {
                try {
                    database.execSQL("DROP TABLE " + c.getString(0));
                } catch (SQLException e) {
                    KJLoger.debug(this.getClass().getName() + e.getMessage());
                }
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * A null SqlInfo is logged and skipped rather than thrown.
     */
    private void execSqlInfo(SqlInfo sqlInfo) {
        if (sqlInfo != null) {
            logSql(sqlInfo.getSql());// 调试sql语句
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } else {
            KJLoger.debug(this.getClass().getName()
                    + "sava error:sqlInfo is null");
        }
    }

    public <T> List<T> findAll(Class<T> clazz) {
        checkTable(clazz);
        return queryList(clazz, SqlBuilder.selectAll(clazz));
    }

    public <T> List<T> findByWhere(Class<T> clazz, String whereCause) {
        checkTable(clazz);
        return queryList(clazz, SqlBuilder.selectWhere(clazz, whereCause));
    }

    /**
     * Returns a list even for an id lookup; the list is empty when no row matches.
     */
    public <T> List<T> findById(Class<T> clazz, int arg) {
        checkTable(clazz);
        return queryList(clazz, SqlBuilder.selectById(clazz, arg));
    }

    /**
     * Returns null only if the cursor is null or mapping throws. A row that CursorMapper cannot
     * map is added as a null element. The cursor is closed in every case.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private <T> List<T> queryList(Class<T> clazz, String sql) {
        checkTable(clazz);
        logSql(sql);
        Cursor cursor = database.rawQuery(sql, null);
        try {
            if (cursor != null) {
                List<T> list = new ArrayList<T>();
                while (cursor.moveToNext()) {
                    list.add(CursorMapper.fromCursor(cursor, clazz, this));
                }
                return list;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns 0 both for an empty table and when the query fails.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public long count(Class clazz) {
        checkTable(clazz);
        String sql = "SELECT COUNT(*) FROM " + TableName.get(clazz);
        logSql(sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                long count = cursor.getLong(0);
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Tables are created here, on first use of a class, rather than in DbHelper.onCreate.
     */
    private void checkTable(Class<?> clazz) {
        TableInfo tableInfo = TableInfo.get(clazz);
        if (!tableExists(tableInfo)) {
            String sql = SqlBuilder.createTable(clazz);
            logSql(sql);
            database.execSQL(sql);
        }
    }

    /**
     * Only a positive answer is cached in the TableInfo flag. On the first save of a new class the
     * flag is unset and the count is 0, so this returns false and checkTable creates the table;
     * the next call counts 1 and sets the flag, and later calls skip the query.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private boolean tableExists(TableInfo tableInfo) {
        if (!tableInfo.isChecked()) {
            Cursor cursor = null;
            try {
                String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
                        + tableInfo.getTableName() + "' ";
                logSql(sql);
                cursor = database.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        tableInfo.setChecked(true);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A query error also yields false, which sends checkTable into a CREATE TABLE attempt.
            return false;
        }
        return true;
    }

    /**
     * 判断是否调试，如是，则打印sql语句
     */
    private void logSql(String sql) {
        if (config != null && config.isDebug()) {
            Log.d("Debug SQL", ">>>>>>  " + sql);
        }
    }

    /**
     * Creates the file when it is absent, which requires dbDir to exist. If createNewFile reports
     * false the method returns null, and an IOException becomes a RuntimeException.
     */
    private SQLiteDatabase openDatabase(String dbDir, String dbFileName) {
        SQLiteDatabase db;
        File file = new File(dbDir, dbFileName);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    db = SQLiteDatabase.openOrCreateDatabase(file, null);
                } else {
                    db = null;
                }
            } catch (IOException ioex) {
                throw new RuntimeException("数据库文件创建失败", ioex);
            }
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return db;
    }

    /**
     * 数据库版本更新监听接口
     */
    public interface OnUpgradeListener {
        /**
         * Receives the open database and both version numbers during the helper's upgrade, in
         * place of the default drop of all tables.
         */
        void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Declared non-static so onUpgrade can reach the enclosing dao's fields.
     */
    private class DbHelper extends SQLiteOpenHelper {
        private final OnUpgradeListener listener;

        public DbHelper(Context context, String name, int version,
                        OnUpgradeListener listener) {
            super(context, name, null, version);
            this.listener = listener;
        }

        /**
         * Empty because checkTable creates tables lazily.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (listener != null) {
                listener.onUpgrade2(db, oldVersion, newVersion);
            } else {
                // This runs inside getWritableDatabase, before the constructor has stored its
                // result, so the database is assigned here for dropAllTables to use.
                SqliteDao.this.database = db;
                SqliteDao.this.dropAllTables();
            }
        }
    }
}

/*
 * Opens the per-account chat database through one shared SQLiteOpenHelper whose file name is built
 * from a prefix, and creates both chat tables the first time the file is created. getInstance
 * returns the existing helper while one is held, so a different prefix is ignored until closeDB
 * has closed it and cleared the field.
 */
package com.evralio.database.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evralio.database.logger.MLog;

public class MemberChatDBOpenHelper extends SQLiteOpenHelper {

    // 数据库版本号
    private static final int DATABASE_VERSION = 1;

    //数据库操控实例对象
    private static MemberChatDBOpenHelper instance = null;

    /**
     * 构造函数
     * @param context
     * @param databaseName 数据库名称
     */
    private MemberChatDBOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        MLog.e("chatDebugDB","创建数据库："+databaseName);
    }

    public static MemberChatDBOpenHelper getInstance(Context context, String databasePrefix) {
        synchronized (MemberChatDBOpenHelper.class) {
            if (instance == null)
                instance = new MemberChatDBOpenHelper(context.getApplicationContext(),"evralio_"+databasePrefix+"_chat.db");
            return instance;
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDB(){
        if(instance!=null){

            try {
                SQLiteDatabase mSQLiteDatabase = instance.getWritableDatabase();
                if(null != mSQLiteDatabase){
                    mSQLiteDatabase.close();
                }
                instance.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Cleared even if closing threw, so the next getInstance builds a new helper.
            instance = null ;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MemberChatDBConstants.SQL_CREATE_TABEL_SESSION);
        db.execSQL(MemberChatDBConstants.SQL_CREATE_TABEL_MESSAFGE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}

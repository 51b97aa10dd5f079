/*
 * Opens the per-member SQLite database through one shared helper and builds or migrates its schema
 * from the constants class. SQLiteOpenHelper calls onCreate for a new file, or onUpgrade when the
 * stored version is below DATABASE_VERSION. onUpgrade reads sqlite_master once, so the ALTER
 * helpers only add columns to tables that exist. closeDB clears the shared instance, so the next
 * getInstance builds a fresh helper.
 */
package com.evralio.memberpublic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemberDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and the version
	 * thresholds in onUpgrade are measured against it.
	 */
	private static final int DATABASE_VERSION = 8;
	private static MemberDBOpenHelper instance;

	private MemberDBOpenHelper(Context context, String memberID) {
		// The member ID prefixes the file name, so each member gets a separate database file.
		super(context, memberID + "_noopsyche_monitor.db", null, DATABASE_VERSION);
	}
	
	/**
	 * Only the memberID of the first call, after startup or after closeDB, picks the file. Later
	 * calls return that same helper whatever ID they pass.
	 */
	public static MemberDBOpenHelper getInstance(Context context, String memberID) {
		synchronized (MemberDBOpenHelper.class) {
			if (instance == null) {
				instance = new MemberDBOpenHelper(context.getApplicationContext(), memberID);
			}
			return instance;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new file is built at the current version, so these statements already include
		// member_id and time_mode, and onUpgrade does not run for it.
		db.execSQL(MemberDBConstants.CREATE_T_BLOOD_PRESSURE);
		db.execSQL(MemberDBConstants.CREATE_T_BLOOD_GLUCOSE);
		db.execSQL(MemberDBConstants.CREATE_T_BLOOD_FAT_STEP);
		db.execSQL(MemberDBConstants.CREATE_T_BLOOD_PRESSURE_DRUG);
		db.execSQL(MemberDBConstants.CREATE_T_APP_EXCEPTION);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 5){
			db.execSQL(MemberDBConstants.CREATE_T_BLOOD_PRESSURE_DRUG);
		}
		
		// 查询已存在的血压表和血糖表
		String tableIsExists = "SELECT name FROM sqlite_master WHERE type='table' order by name";
		boolean updatePressure = false;
		boolean updategGlucose = false;
		
		// The table list is read before any ALTER runs, so ALTER is never aimed at a table that
		// does not exist.
		Cursor cc = db.rawQuery(tableIsExists, null);
		while (cc.moveToNext()) {
			String name = cc.getString(cc.getColumnIndex("name"));
			if (name.equals(MemberDBConstants.TN_BLOOD_PRESSURE)) {
				updatePressure = true;
				
			}else if(name.equals(MemberDBConstants.TN_BLOOD_GLUCOSE)){
				updategGlucose = true;
			}
		}
		cc.close();
		
		// For an upgrade from 5 to 8, the drug table step is skipped, member_id and then time_mode
		// are added, and then blood_fat and app_exception are created.
		if(oldVersion < 6){
			bloodPressureAndBloodSugarTableAddMemberID(db, updatePressure, updategGlucose);
		}
		
		if(oldVersion < 7){
			bloodPressuredTabeAddTimeMode(db, updatePressure);
		}
		
		// Runs on every upgrade; IF NOT EXISTS makes it do nothing when blood_fat already exists.
		db.execSQL(MemberDBConstants.CREATE_T_BLOOD_FAT_STEP);
		
		if(oldVersion <= 7 ){
			db.execSQL(MemberDBConstants.CREATE_T_APP_EXCEPTION);
		}
	}

	/**
	 * 血压和血糖表添加用户ID字段
	 */
	private void bloodPressureAndBloodSugarTableAddMemberID(SQLiteDatabase db, boolean updatePressure,
			boolean updategGlucose) {
		if (updatePressure) {
			String bloodPressure = "ALTER TABLE " + MemberDBConstants.TN_BLOOD_PRESSURE + " ADD "
					+ MemberDBConstants.CN_MEMBER_ID + " TEXT";
			db.execSQL(bloodPressure);
		}

		if (updategGlucose) {
			String bloodSugar = "ALTER TABLE " + MemberDBConstants.TN_BLOOD_GLUCOSE + " ADD "
					+ MemberDBConstants.CN_MEMBER_ID + " TEXT";
			db.execSQL(bloodSugar);
		}
	}
	
	/**
	 * 血压表添加时段类型
	 */
	private void bloodPressuredTabeAddTimeMode(SQLiteDatabase db, boolean updatePressure){
		if(updatePressure){
			String bloodPressure = "ALTER TABLE " + MemberDBConstants.TN_BLOOD_PRESSURE + " ADD "
					+ MemberDBConstants.CN_TIME_MODE + " INTEGER";
			db.execSQL(bloodPressure);
		}
	}
	
	public void closeDB(){
		if(instance!=null){
			try {
				// getWritableDatabase opens the file if it is not yet open and may throw; the
				// catch logs that, and instance is nulled either way.
				SQLiteDatabase dataBase = instance.getWritableDatabase();
				if(dataBase!=null){
					dataBase.close();
				}
				instance.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}

/*
 * Defines the SQLite table names, column names and CREATE TABLE statements for a member's local
 * database as string constants. The open helper runs these statements when it creates or upgrades
 * the database. The ContentValues converters key each bean field by the same column constants, so
 * renaming a constant changes both the schema and the inserts. Every CREATE statement uses IF NOT
 * EXISTS, so running one again against an existing table does nothing.
 */
package com.evralio.memberpublic.db;

public class MemberDBConstants {
	
	public final static String TN_BLOOD_PRESSURE = "blood_pressure";
	
	public static final String TN_BLOOD_PRESSURE_DRUG = "blood_pressure_drug";
	public final static String TN_BLOOD_GLUCOSE = "blood_glucose";
	public final static String TN_BLOOD_FAT = "blood_fat";
	public static final String TN_APP_EXCEPTION = "app_exception";
	
	/**
	 * Shared by three tables in different roles: a TEXT primary key in blood_pressure, an INTEGER
	 * primary key in blood_glucose, and a plain TEXT column with no key in blood_fat.
	 */
	public final static String CN_TIMESTAMP = "timestamp";
	public final static String CN_SHRINK_PRESSURE = "shrink_pressure";
	public final static String CN_DIASTOLE_PRESSURE = "diastole_pressure";
	public final static String CN_HEART_RATE = "heart_rate";
	public final static String CN_SELECTED_DATE = "selected_date";
	public final static String CN_SELECTED_TIME = "selected_time";
	public final static String CN_DESCRIPTION = "description";
	public final static String CN_IS_TAKE_MEDICINE = "isTakeMedicine";
	public final static String CN_MEDICINE_NAME = "medicine_name";
	public final static String CN_MEDICINE_DOSAGE = "medicine_dosage";
	public final static String CN_TAKE_MEDICINE_TIME = "take_medicine_time";
	public final static String CN_USER_ACCOUNT = "user_account";
	public final static String CN_INPUT_FROM = "input_from";
	public final static String CN_MEMBER_ID = "member_id";
	public final static String CN_UP_LOADING_TAG = "up_loading_tag";
	/**
	 * Primary key column of blood_pressure_drug and app_exception. Both declare it INTEGER PRIMARY
	 * KEY AUTOINCREMENT, so SQLite fills it in when an insert leaves it out.
	 */
	public final static String CN_ID = "ID";
	public final static String CN_TIME_QUANTUM = "time_quantum";
	public final static String CN_DRUG_NAME = "drug_name";
	public final static String CN_DAILY_DOSE = "daily_dose";
	public final static String CN_UNIT = "unit";
	public final static String CN_USE_NUM = "use_num";
	public final static String CN_TIME_MODE = "time_mode";
	
	/**
	 * Same string as TN_BLOOD_GLUCOSE; here it names the value column inside that table.
	 */
	public final static String CN_BLOOD_GLUCOSE = "blood_glucose";
	public final static String CN_STEP_COUNT = "step_count";
	/**是否上传*/
	public final static String YES_LOADING = "yes";
	public final static String NO_LOADING = "no";
	public final static String FROM_BLUETOOTH = "MeasureValue";
	public final static String FROM_INPUT = "InputValue";
	
	/**
	 * Only time_mode is INTEGER; every other column, the numeric readings included, is TEXT.
	 * Because timestamp is the primary key, a plain insert that repeats an existing timestamp
	 * string fails with a constraint error.
	 */
	public final static String CREATE_T_BLOOD_PRESSURE = "CREATE TABLE IF NOT EXISTS "+TN_BLOOD_PRESSURE+" ("+CN_TIMESTAMP+" TEXT PRIMARY KEY, "+
																																			CN_SHRINK_PRESSURE+" TEXT, "+
																																			CN_DIASTOLE_PRESSURE+" TEXT, "+
																																			CN_HEART_RATE+" TEXT, "+
																																			CN_SELECTED_DATE+" TEXT, "+
																																			CN_SELECTED_TIME+" TEXT, "+
																																			CN_DESCRIPTION+" TEXT, "+
																																			CN_IS_TAKE_MEDICINE+" TEXT, "+
																																			CN_MEDICINE_NAME+" TEXT, "+
																																			CN_MEDICINE_DOSAGE+" TEXT, "+
																																			CN_TAKE_MEDICINE_TIME+" TEXT, "+
																																			CN_USER_ACCOUNT+" TEXT, "+
																																			CN_INPUT_FROM+" TEXT, "+
																																			CN_MEMBER_ID+" TEXT, "+
																																			CN_UP_LOADING_TAG+" TEXT, "+
																																			CN_TIME_MODE + " INTEGER "+")" ;
	
	/**
	 * AUTOINCREMENT stops SQLite from reusing the ID of a deleted row, so IDs only grow.
	 */
	public static final String CREATE_T_BLOOD_PRESSURE_DRUG = "CREATE TABLE IF NOT EXISTS "+TN_BLOOD_PRESSURE_DRUG+" ("+CN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
																																							CN_DRUG_NAME+" TEXT, "+
																																							CN_DAILY_DOSE+" TEXT, "+
																																							CN_UNIT+" TEXT, "+
																																							CN_USE_NUM+" TEXT "+")";
	
	/**
	 * An INTEGER PRIMARY KEY column becomes the table's rowid. Each timestamp therefore names at
	 * most one glucose row, and the stored value must be an integer.
	 */
	public final static String CREATE_T_BLOOD_GLUCOSE = "CREATE TABLE IF NOT EXISTS "+TN_BLOOD_GLUCOSE+" ("+CN_TIMESTAMP+" INTEGER PRIMARY KEY, "+
																																			CN_BLOOD_GLUCOSE+" TEXT, "+
																																			CN_SELECTED_DATE+" TEXT, "+
																																			CN_SELECTED_TIME+" TEXT, "+
																																			CN_TIME_QUANTUM+" TEXT, "+
																																			CN_DESCRIPTION+" TEXT, "+
																																			CN_USER_ACCOUNT+" TEXT, "+
																																			CN_INPUT_FROM+" TEXT, "+
																																			CN_MEMBER_ID+" TEXT, "+
																																			CN_UP_LOADING_TAG+" TEXT "+")";
	
	/**
	 * Stored under the name blood_fat even though it holds step counts. It has no primary key, so
	 * the same row can be inserted again and again.
	 */
	public final static String CREATE_T_BLOOD_FAT_STEP = "CREATE TABLE IF NOT EXISTS "+TN_BLOOD_FAT+" ("+CN_TIMESTAMP+" TEXT, "+
																																			CN_STEP_COUNT+" TEXT, "+
																																			CN_USER_ACCOUNT+" TEXT)";
	/**
	 * These columns must be declared above CREATE_T_APP_EXCEPTION. Java rejects a field
	 * initializer that uses, by simple name, a field declared later in the class.
	 */
	public final static String CN_EXCEPTION_TIME = "exception_time";																																		
	public final static String CN_REAL_NAME = "real_name";
	public final static String CN_EXCEPTION_CONTENT = "exception_content";
	public final static String CN_PHONE = "phone";
	public final static String CN_PHONE_BRAND = "phone_brand";
	public final static String CN_PHONE_OPERATING_SYSTEM = "phone_operating_system";
	
	/**
	 * member_id and exception_time are INTEGER here, while member_id is TEXT in the blood pressure
	 * and glucose tables.
	 */
	public static final String CREATE_T_APP_EXCEPTION = "CREATE TABLE IF NOT EXISTS "+TN_APP_EXCEPTION+" ("+CN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
																																							CN_PHONE+" TEXT, "+
																																							CN_MEMBER_ID+" INTEGER, "+
																																							CN_REAL_NAME+" TEXT, "+
																																							CN_EXCEPTION_TIME+" INTEGER, "+
																																							CN_PHONE_BRAND+" TEXT, "+
																																							CN_EXCEPTION_CONTENT+" TEXT, "+
																																							CN_PHONE_OPERATING_SYSTEM+" TEXT "+")";
}

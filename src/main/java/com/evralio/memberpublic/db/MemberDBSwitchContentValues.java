/*
 * Turns each bean type into a ContentValues keyed by the column constants, ready for SQLite insert
 * or update calls. Each method reads the bean's getters and puts one entry per column, without
 * validating anything or touching the database. A null bean throws NullPointerException at its
 * first getter call. The drug and exception converters put no ID, leaving the AUTOINCREMENT key to
 * SQLite. The pressure, glucose and step converters include the row's timestamp.
 */
package com.evralio.memberpublic.db;

import android.content.ContentValues;

import com.evralio.memberpublic.bean.AppExceptionBean;
import com.evralio.memberpublic.bean.BloodFatStepBean;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.BloodPressureDrugBean;

public class MemberDBSwitchContentValues {

	public static ContentValues bloodPressureDrugBeanSwichToContentValues(BloodPressureDrugBean drugBean) {
		ContentValues cv = new ContentValues();
		cv.put(MemberDBConstants.CN_DRUG_NAME, drugBean.getDrug_name());
		cv.put(MemberDBConstants.CN_DAILY_DOSE, drugBean.getDaily_dose());
		cv.put(MemberDBConstants.CN_UNIT, drugBean.getUnit());
		cv.put(MemberDBConstants.CN_USE_NUM, drugBean.getUser_num());
		return cv;
	}
	
	/**
	 * Fills all sixteen blood_pressure columns, member_id and time_mode included. Inserting this
	 * map therefore needs a table that was created new or has been through the version 6 and 7
	 * upgrades.
	 */
	public static ContentValues bloodPressureBeanSwichToContentValues(BloodPressureBean pressureBean) {
		ContentValues cv = new ContentValues();
		cv.put(MemberDBConstants.CN_TIMESTAMP, pressureBean.getTimestamp());
		cv.put(MemberDBConstants.CN_SHRINK_PRESSURE, pressureBean.getShrink_pressure());
		cv.put(MemberDBConstants.CN_DIASTOLE_PRESSURE, pressureBean.getDiastole_pressure());
		cv.put(MemberDBConstants.CN_HEART_RATE, pressureBean.getHeart_rate());
		cv.put(MemberDBConstants.CN_SELECTED_DATE, pressureBean.getSelected_date());
		cv.put(MemberDBConstants.CN_SELECTED_TIME, pressureBean.getSelected_time());
		cv.put(MemberDBConstants.CN_DESCRIPTION, pressureBean.getDescription());
		// Uses the camel-case key isTakeMedicine, matching the column as declared, unlike the
		// underscore style of the other columns.
		cv.put(MemberDBConstants.CN_IS_TAKE_MEDICINE, pressureBean.getIs_take_medicine());
		cv.put(MemberDBConstants.CN_MEDICINE_NAME, pressureBean.getMedicine_name());
		cv.put(MemberDBConstants.CN_MEDICINE_DOSAGE, pressureBean.getMedicine_dosage());
		cv.put(MemberDBConstants.CN_TAKE_MEDICINE_TIME, pressureBean.getTake_medicine_time());
		cv.put(MemberDBConstants.CN_USER_ACCOUNT, pressureBean.getUser_account());
		
		cv.put(MemberDBConstants.CN_INPUT_FROM, pressureBean.getInput_from());
		cv.put(MemberDBConstants.CN_MEMBER_ID, pressureBean.getMember_id());
		cv.put(MemberDBConstants.CN_UP_LOADING_TAG, pressureBean.getUploading_tag());
		cv.put(MemberDBConstants.CN_TIME_MODE, pressureBean.getTime_mode());
		return cv;
	}
	
	public static ContentValues bloodGlucoseBeanSwichToContentValues(BloodGlucoseBean glucoseBean) {
		ContentValues cv = new ContentValues();
		// Concatenating with an empty string turns the timestamp into text, so 1700000000000
		// becomes "1700000000000". SQLite converts such text back to an integer when it stores it
		// in the INTEGER PRIMARY KEY column.
		cv.put(MemberDBConstants.CN_TIMESTAMP, ""+glucoseBean.getTimestamp());
		cv.put(MemberDBConstants.CN_BLOOD_GLUCOSE, glucoseBean.getBlood_glucose());
		cv.put(MemberDBConstants.CN_SELECTED_DATE, glucoseBean.getSelected_date());
		cv.put(MemberDBConstants.CN_SELECTED_TIME, glucoseBean.getSelected_time());
		cv.put(MemberDBConstants.CN_TIME_QUANTUM, glucoseBean.getTime_quantum());
		cv.put(MemberDBConstants.CN_DESCRIPTION, glucoseBean.getDescription());
		cv.put(MemberDBConstants.CN_USER_ACCOUNT, glucoseBean.getUser_account());
		
		cv.put(MemberDBConstants.CN_INPUT_FROM, glucoseBean.getInput_from());
		cv.put(MemberDBConstants.CN_MEMBER_ID, glucoseBean.getMember_id());
		// blood_glucose has no time_mode column, so unlike the pressure map this one ends at the
		// upload tag.
		cv.put(MemberDBConstants.CN_UP_LOADING_TAG, glucoseBean.getUploading_tag());
		
		return cv;
	}
	
	public static ContentValues bloodFatStepBeanSwichToContentValues(BloodFatStepBean bloodFatStepBean) {
		ContentValues cv = new ContentValues();
		// The step table has no key, so this timestamp does not stop a second insert of the same
		// entry.
		cv.put(MemberDBConstants.CN_TIMESTAMP, bloodFatStepBean.getTimestamp());
		cv.put(MemberDBConstants.CN_STEP_COUNT, bloodFatStepBean.getStep_count());
		cv.put(MemberDBConstants.CN_USER_ACCOUNT, bloodFatStepBean.getUser_account());
		return cv;
	}
	
	public static ContentValues appExceptionSwichToContentValues(AppExceptionBean appExceptionBean) {
		ContentValues cv = new ContentValues();
		cv.put(MemberDBConstants.CN_PHONE, appExceptionBean.getPhone());
		// member_id and exception_time land in INTEGER columns here, while the other converters
		// put member_id into TEXT columns.
		cv.put(MemberDBConstants.CN_MEMBER_ID, appExceptionBean.getMemberID());
		cv.put(MemberDBConstants.CN_REAL_NAME, appExceptionBean.getRealName());
		cv.put(MemberDBConstants.CN_EXCEPTION_TIME, appExceptionBean.getExceptionTime());
		cv.put(MemberDBConstants.CN_PHONE_BRAND, appExceptionBean.getPhoneBrand());
		cv.put(MemberDBConstants.CN_EXCEPTION_CONTENT, appExceptionBean.getExceptionContent());
		cv.put(MemberDBConstants.CN_PHONE_OPERATING_SYSTEM, appExceptionBean.getPhoneOperatingSystem());
		return cv;
	}
}

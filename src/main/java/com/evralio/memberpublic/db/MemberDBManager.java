/*
 * Stores and reads health readings and app exception records in one SQLite database reached
 * through MemberDBOpenHelper, covering the blood_pressure_drug, blood_pressure, blood_glucose,
 * blood_fat and app_exception tables. Beans go in through converter calls and come back out
 * through cursor loops. Callers take the shared instance from getInstance and must call initDB
 * before any data call; releaseDb drops both the helper and the instance, so the cycle starts
 * again. Methods that reach the database first check that the helper exists and the database is
 * open, and otherwise log and return false, null or nothing. Most operations lock on a bean class
 * object rather than on the manager, and the save-or-update methods call their lookup and update
 * siblings while holding that same reentrant lock. Each table's query wrappers build a selection
 * and pass it to one generic query method.
 */
package com.evralio.memberpublic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.bean.AppExceptionBean;
import com.evralio.memberpublic.bean.BloodFatStepBean;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.BloodPressureDrugBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>数据库管理器</b>
 * </p>
 * 
 */
public class MemberDBManager {

    /**
     * Lazily created shared instance; releaseDb sets it back to null, so the next getInstance
     * builds a fresh manager.
     */
    private static MemberDBManager mDBManager = null;
    /**
     * Null until initDB runs and null again after releaseDb; every data method tests it and
     * returns early with a log line while it is null.
     */
    private MemberDBOpenHelper memberDBOpenHelper = null;
    
    /**
     * Creation happens inside the class lock, so two threads racing on first use get the same
     * object.
     */
    public static MemberDBManager getInstance() {
        synchronized (MemberDBManager.class) {
            if (mDBManager == null) {
                mDBManager = new MemberDBManager();
            }
        }
        return mDBManager;
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private MemberDBManager(){
    }
    
    /**
     * Must run before any data call. The helper is created only once, so later calls with another
     * context or prefix keep the existing helper until releaseDb clears it.
     */
    public void initDB(Context context, String dbNamePrefix){
        synchronized (MemberDBManager.class) {
            if(memberDBOpenHelper == null){
                 memberDBOpenHelper = MemberDBOpenHelper.getInstance(context,dbNamePrefix);
            }
        }
    }
    
    /**
     * Closes the helper's database and forgets both the helper and the singleton, so further use
     * needs getInstance and then initDB again. When the helper is already null, this does nothing.
     */
    public void releaseDb(){
        if(memberDBOpenHelper != null){
            memberDBOpenHelper.closeDB();
            memberDBOpenHelper = null;
            mDBManager = null;
        }
    }
    
    /**
     * <p>
     * 保存药物
     * </p>
     * 
     * @param drug 处方药物
     * @return 是否成功
     */
    public boolean saveBloodPressureDrugBean(BloodPressureDrugBean drug) {
        // Locks on the drug bean class, the same lock the drug query and update take, so the
        // duplicate check and the insert form one step against the other drug methods here.
        synchronized (BloodPressureDrugBean.class) {
            boolean isSave = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // The nested query looks up rows by exact drug_name and reenters this same
                    // monitor, which Java locks allow.
                    List<BloodPressureDrugBean> hisBloodPre = queryBloodPressureDrugBeanByName(drug.getDrug_name()); 
                    // Inserts only when no row has this name. An existing name leaves the table
                    // untouched and the method returns false rather than updating. A null list,
                    // which comes from a missing helper or a closed database, counts as no match.
                    if(hisBloodPre == null || hisBloodPre.isEmpty()){
                        long returnId = db.insert("blood_pressure_drug", null,
                                MemberDBSwitchContentValues.bloodPressureDrugBeanSwichToContentValues(drug));
                        // SQLiteDatabase.insert returns the new row ID, or -1 on failure, so any
                        // ID of 1 or more counts as saved.
                        if (returnId >= 1) {
                            isSave = true;
                        }
                    }
                }
            }
            return isSave;
        }
    }
    
    /**
     * <p>
     * 更新药物
     * </p>
     * 
     * @param drug 处方药物
     * @return 是否成功
     */
    public boolean updateBloodPressureDrugBeanById(BloodPressureDrugBean drug) {
        // Shares the drug lock, so an update cannot run between a save's lookup and its insert.
        synchronized (BloodPressureDrugBean.class) {
            boolean isUpdate = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // Matches on the ID column, so the bean must carry the ID read back from a
                    // query; the ID is turned into text for the bound argument.
                    String whereClause = "ID = ?";
                    String[] whereArgs = {drug.getID()+""};
                    int returnValue = db.update("blood_pressure_drug",
                            MemberDBSwitchContentValues.bloodPressureDrugBeanSwichToContentValues(drug), whereClause, whereArgs);
                    // update returns the number of rows changed, and zero means no row had this
                    // ID.
                    if (returnValue >= 1) {
                        isUpdate = true;
                    }
                }
            }
            return isUpdate;
        }
    }
    
    /**
     * <p>
     * 查询所有药物
     * </p>
     * 
     * @return 药物列表
     */
    public List<BloodPressureDrugBean> queryAllBloodPressureDrugBean(){
        // All six query parts are null, so there is no WHERE, grouping, ordering or limit, and
        // every drug row comes back in whatever order SQLite yields.
        return queryBloodPressureDrugBean(null, null, null, null, null, null);
    }
    
    /**
     * <p>
     * 查询药物
     * </p>
     * 
     * @param drug_name 药物名称
     * @return 药物列表
     */
    public List<BloodPressureDrugBean> queryBloodPressureDrugBeanByName(String drug_name) {
        String selection = "drug_name = ?";
        String[] selectionArgs = {drug_name};
        return queryBloodPressureDrugBean(selection, selectionArgs, null, null, null, null);
    }
    
    /**
     * <p>
     * 查询药物
     * </p>
     * 
     * @param drug_name 药物名称
     * @return 药物列表
     */
    public List<BloodPressureDrugBean> queryLikeBloodPressureDrugBeanByName(String drug_name) {
        // Substring match: the name is wrapped as %name%, so a fragment returns every drug whose
        // name contains it. Any % or _ inside the name act as LIKE wildcards, and a null name
        // becomes the literal text null through string concatenation.
        String selection = "drug_name LIKE ?";
        MLog.e("dbDebug","LIKE 查询 条件："+drug_name);
        String[] selectionArgs = {"%"+drug_name+"%"};
        return queryBloodPressureDrugBean(selection, selectionArgs, null, null, null, null);
    }
    
    /**
     * Shared reader for blood_pressure_drug rows. Every drug lookup funnels here with its own
     * selection and arguments.
     */
    public List<BloodPressureDrugBean> queryBloodPressureDrugBean(String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (BloodPressureDrugBean.class) {
            // Stays null when the helper is missing or the database is closed, so callers must
            // tell null (database unavailable) apart from an empty list (no matching rows).
            List<BloodPressureDrugBean> bloodPressures = null;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getReadableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // These names must match the getColumnIndex lookups below, because a column
                    // left out of the projection makes getColumnIndex return -1.
                    String[] columns = { "ID", "drug_name",
                                        "daily_dose", "unit", 
                                        "use_num"};
                   // Each ? in the selection is filled from selectionArgs in order, while groupBy,
                   // having, orderBy and limit go into the SQL as plain text.
                   Cursor bloodPressureCursor = db.query("blood_pressure_drug", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                   if (bloodPressureCursor != null) {
                       bloodPressures = new ArrayList<BloodPressureDrugBean>();
                       // moveToNext starts before the first row, so the loop visits every row, and
                       // an empty result leaves an empty list rather than null.
                       while (bloodPressureCursor.moveToNext()) {
                           BloodPressureDrugBean bloodPressure = new BloodPressureDrugBean();
                           bloodPressure.setID(bloodPressureCursor.getInt(bloodPressureCursor.getColumnIndex("ID")));
                           bloodPressure.setDrug_name(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("drug_name")));
                           bloodPressure.setDaily_dose(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("daily_dose")));
                           bloodPressure.setUnit(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("unit")));
                           // The use_num column is stored through setUser_num.
                           bloodPressure.setUser_num(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("use_num")));
                           bloodPressures.add(bloodPressure);
                       }
                       bloodPressureCursor.close();
                   }
                }
            }
            return bloodPressures;
        }
    }
    
    /**
     * <p>
     * 保存或者更新血压Bean
     * </p>
     * 
     * @param bloodPressure 血压
     * @return 是否成功
     */
    public boolean saveOrUpdateBloodPressureBeanByMemberId(BloodPressureBean bloodPressure) {
        // An upsert keyed by the member_id and timestamp pair. The lookup and then either the
        // insert or the update all run under the BloodPressureBean lock, which the called query
        // and update methods reenter.
        synchronized (BloodPressureBean.class) {
            boolean isSave = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    List<BloodPressureBean> hisBloodPre = queryBloodPressureBeanByMemberIdAndTime(bloodPressure.getMember_id(),bloodPressure.getTimestamp()); 
                    // Example: a reading for member 12 at timestamp 1000 with no stored row is
                    // inserted. Saving it again with a changed heart rate finds that row and
                    // updates it instead of adding a second one.
                    if(hisBloodPre == null || hisBloodPre.isEmpty()){
                        long returnId = db.insert("blood_pressure", null,
                                MemberDBSwitchContentValues.bloodPressureBeanSwichToContentValues(bloodPressure));
                        if (returnId >= 1) {
                            isSave = true;
                        }
                    }else{
                        isSave = updateBloodPressureBeanByMemberIdAndTime(bloodPressure);
                    }
                }
            }
            return isSave;
        }
    }
    
    /**
     * <p>
     * 更新血压Bean
     * </p>
     * 
     * @param bloodPressure 血压
     * @return 是否成功
     */
    public boolean updateBloodPressureBeanByMemberIdAndTime(BloodPressureBean bloodPressure) {
        // Called both directly and from the upsert, where it reenters the lock the upsert already
        // holds.
        synchronized (BloodPressureBean.class) {
            boolean isUpdate = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // Rows are identified by the member and timestamp pair rather than by an ID,
                    // so both must be set on the bean, and every row sharing that pair is
                    // overwritten.
                    String whereClause = "member_id = ? AND timestamp = ?";
                    String[] whereArgs = {bloodPressure.getMember_id(),bloodPressure.getTimestamp()};
                    int returnValue = db.update("blood_pressure",
                            MemberDBSwitchContentValues.bloodPressureBeanSwichToContentValues(bloodPressure), whereClause, whereArgs);
                    if (returnValue >= 1) {
                        isUpdate = true;
                    }
                }
            }
            return isUpdate;
        }
    }
    
    /**
     * <p>
     * 删除血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @param timestamp 时间戳
     * @return 是否成功
     */
    public boolean deleteBloodPressureBeanByMemberIdAndTime(String member_id,String timestamp) {
        // Removes every blood_pressure row for this member and timestamp pair.
        synchronized (BloodPressureBean.class) {
            boolean isDelete = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    String whereClause = "member_id = ? AND timestamp = ?";
                    String[] whereArgs = {member_id,timestamp};
                    // delete returns the number of rows removed, so false here means nothing
                    // matched.
                    int returnValue = db.delete("blood_pressure", whereClause, whereArgs);
                    if (returnValue >= 1) {
                        isDelete = true;
                    }
                }
            }
            return isDelete;
        }
    }
    
    /**
     * <p>
     * 查询血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @param timestamp 时间戳
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberIdAndTime(String member_id, String timestamp) {
        // Exact match on both keys; the upsert uses this to detect an existing reading.
        String selection = "member_id = ? AND timestamp = ?";
        String[] selectionArgs = {member_id,timestamp};
        return queryBloodPressureBean(selection, selectionArgs, null, null, null, null);
    }
    
    /**
     * <p>
     * 查询血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @param timeMode 时间规则
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberIdAndTimeMode(String member_id, int timeMode) {
        // timeMode is bound as text, and the results are ordered by selected_date and then
        // selected_time.
        String selection = "member_id = ? AND time_mode = ?";
        String[] selectionArgs = {member_id,timeMode + ""};
        String orderBy = "selected_date, selected_time";
        return queryBloodPressureBean(selection, selectionArgs, null, null, orderBy, null);
    }
    
    
    /**
     * <p>
     * 查询指定时间范围血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberIdAndStartTimeEndTime(String member_id, String startTime, String endTime) throws Exception{
        // Returns null without querying when the range is missing or does not run forward. It
        // throws ParseException for a day string that the pattern cannot read.
        List<BloodPressureBean> bloodPressureList = null;
        // The pattern parses in the default locale and time zone, so the millisecond bounds depend
        // on the device's zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        MLog.e("bloodDebug","开始时间:"+startTime +"        结束时间:"+endTime);
        long startTimeL = 0;
        // A start string counts only when it is non-empty and has a dash after its first
        // character, as a yyyy-MM-dd day would. Otherwise the bound stays 0, the epoch, which
        // leaves the start open.
        if(!TextUtils.isEmpty(startTime) && startTime.indexOf("-") > 0){
            startTimeL = sf.parse(startTime+" 00:00:00").getTime();
        }
        
        long endTimeL = 0;
        // The end day is stretched to 23:59:59, so readings taken during that day fall inside; a
        // missing or unusable end leaves 0.
        if(!TextUtils.isEmpty(endTime) && endTime.indexOf("-") > 0){
            endTimeL = sf.parse(endTime+" 23:59:59").getTime();
        }
        // Example: start and end on the same day give bounds 86,399,000 ms apart, so a one-day
        // query still runs. A missing end makes endTimeL 0, which is never above startTimeL, and a
        // start after the end also fails this test; both cases return null.
        if(startTimeL < endTimeL){
            String selection = "member_id = ? AND timestamp >= ? AND timestamp <= ?";
            // Both bounds are passed as decimal millisecond text and are inclusive at each end.
            String[] selectionArgs = {member_id,startTimeL+"",endTimeL+""};
            String orderBy = "selected_date, selected_time";
            bloodPressureList = queryBloodPressureBean(selection, selectionArgs, null, null, orderBy, null);
        }
        return bloodPressureList;
    }
    
    /**
     * <p>
     * 查询血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberId(String member_id) {
        // The default order is chronological by the chosen date and then the chosen time.
        String orderBy = "selected_date, selected_time";
        return queryBloodPressureBeanByMemberId(member_id, orderBy);
    }
    
    /**
     * <p>
     * 查询血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @param orderBy 排序顺序
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberId(String member_id, String orderBy) {
        String selection = "member_id = ? ";
        String[] selectionArgs = {member_id};
        return queryBloodPressureBean(selection, selectionArgs, null, null, orderBy, null);
    }
    
    /**
     * <p>
     * 查询血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberIdAndSynStatus(String member_id) {
        // Selects readings whose up_loading_tag holds the literal text no.
        String selection = "member_id = ? AND up_loading_tag = ?";
        String[] selectionArgs = {member_id,"no"};
        return queryBloodPressureBean(selection, selectionArgs, null, null, null, null);
    }
    
    /**
     * <p>
     * 查询血压Bean
     * </p>
     * 
     * @param member_id 家人ID
     * @param orderBy 排序顺序
     * @return 血压列表
     */
    public List<BloodPressureBean> queryBloodPressureBeanByMemberIdAndOrder(String member_id,String orderBy) {
        // The same filter as queryBloodPressureBeanByMemberId. orderBy is written into the SQL as
        // text rather than bound, and a null orderBy leaves the order to SQLite.
        String selection = "member_id = ? ";
        String[] selectionArgs = {member_id};
        return queryBloodPressureBean(selection, selectionArgs, null, null, orderBy, null);
    }
    
    /**
     * The single reader behind every blood_pressure lookup. It returns null when the database is
     * unavailable and an empty list when no row matches.
     */
    public List<BloodPressureBean> queryBloodPressureBean(String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (BloodPressureBean.class) {
            List<BloodPressureBean> bloodPressures = null;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getReadableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // Each column feeds one setter below; isTakeMedicine goes to
                    // setIs_take_medicine and up_loading_tag goes to setUploading_tag.
                    String[] columns = { "timestamp", "shrink_pressure","diastole_pressure", 
                                          "heart_rate","selected_date","selected_time",
                                          "description","isTakeMedicine",
                                          "medicine_name","medicine_dosage", "take_medicine_time",
                                          "user_account","input_from",
                                          "member_id","up_loading_tag","time_mode"};
                   Cursor bloodPressureCursor = db.query("blood_pressure", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                   if (bloodPressureCursor != null) {
                       bloodPressures = new ArrayList<BloodPressureBean>();
                       while (bloodPressureCursor.moveToNext()) {
                           BloodPressureBean bloodPressure = new BloodPressureBean();
                           bloodPressure.setTimestamp(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("timestamp")));
                           bloodPressure.setShrink_pressure(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("shrink_pressure")));
                           bloodPressure.setDiastole_pressure(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("diastole_pressure")));
                           bloodPressure.setHeart_rate(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("heart_rate")));
                           bloodPressure.setSelected_date(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("selected_date")));
                           bloodPressure.setSelected_time(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("selected_time")));
                           bloodPressure.setDescription(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("description")));
                           bloodPressure.setIs_take_medicine(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("isTakeMedicine")));
                           bloodPressure.setMedicine_name(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("medicine_name")));
                           bloodPressure.setMedicine_dosage(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("medicine_dosage")));
                           bloodPressure.setTake_medicine_time(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("take_medicine_time")));
                           bloodPressure.setUser_account(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("user_account")));
                           bloodPressure.setInput_from(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("input_from")));
                           bloodPressure.setMember_id(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("member_id")));
                           bloodPressure.setUploading_tag(bloodPressureCursor.getString(bloodPressureCursor.getColumnIndex("up_loading_tag")));
                           // time_mode is the only column read as an int; all the others come back
                           // as strings.
                           bloodPressure.setTime_mode(bloodPressureCursor.getInt(bloodPressureCursor.getColumnIndex("time_mode")));
                           bloodPressures.add(bloodPressure);
                       }
                       bloodPressureCursor.close();
                   }
                }
            }
            return bloodPressures;
        }
    }

    /**
     * <p>
     * 保存或者更新血糖Bean
     * </p>
     * 
     * @param bloodGlucose 血糖
     * @return 是否成功
     */
    public boolean saveOrUpdateBloodGlucoseBean(BloodGlucoseBean bloodGlucose) {
        // Follows the same upsert scheme as blood pressure, keyed by member_id and timestamp under
        // the BloodGlucoseBean lock.
        synchronized (BloodGlucoseBean.class) {
            boolean isSave = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // The bean's timestamp becomes text through +"" so it can be bound, and the
                    // stored value must equal that text for the lookup to find the row.
                    List<BloodGlucoseBean> bloodGluList = queryBloodGlucoseBeanByMemberIdAndTime(bloodGlucose.getMember_id(),bloodGlucose.getTimestamp()+""); 
                    if(bloodGluList == null || bloodGluList.isEmpty()){
                        long returnId = db.insert("blood_glucose", null,
                                MemberDBSwitchContentValues.bloodGlucoseBeanSwichToContentValues(bloodGlucose));
                        if (returnId >= 1) {
                            isSave = true;
                        }
                    }else{
                        // For an existing row, this delegates to the update, which reenters the
                        // same lock and reports its own result.
                        isSave = updateBloodGlucoseBeanByMemberIdAndTime(bloodGlucose);
                    }
                }
            }
            return isSave;
        }
    }
    
    /**
     * Overwrites every blood_glucose row with this member and timestamp, using the values from the
     * bean's converter.
     */
    public boolean updateBloodGlucoseBeanByMemberIdAndTime(BloodGlucoseBean bloodGlucose) {
        synchronized (BloodGlucoseBean.class) {
            boolean isUpdate = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    String whereClause = "member_id = ? AND timestamp = ?";
                    // The timestamp is converted to text the same way as in the upsert lookup, so
                    // the two match the same rows.
                    String[] whereArgs = {bloodGlucose.getMember_id(),bloodGlucose.getTimestamp()+""};
                    int returnValue = db.update("blood_glucose",
                            MemberDBSwitchContentValues.bloodGlucoseBeanSwichToContentValues(bloodGlucose), whereClause, whereArgs);
                    if (returnValue >= 1) {
                        isUpdate = true;
                    }
                }
            }
            return isUpdate;
        }
    }
    
    /**
     * Unlike the blood pressure delete, this one logs the removed-row count together with both
     * keys.
     */
    public boolean deleteBloodGlucoseBeanByMemberIdAndTime(String member_id, String timestamp) {
        synchronized (BloodGlucoseBean.class) {
            boolean isDelete = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    String whereClause = "member_id = ? AND timestamp = ?";
                    String[] whereArgs = {member_id,timestamp};
                    int returnValue = db.delete("blood_glucose", whereClause, whereArgs);
                    MLog.e("dbDebug","删除血糖返回的结果："+returnValue+"     memberId:"+member_id+"    timestamp:"+timestamp);
                    if (returnValue >= 1) {
                        isDelete = true;
                    }
                }
            }
            return isDelete;
        }
    }

    /**
     * Returns one member's glucose readings, ordered by date and then time.
     */
    public List<BloodGlucoseBean> queryBloodGlucoseBeanByMemberId(String member_id){
        String orderBy = "selected_date, selected_time";
        return queryBloodGlucoseBeanByMemberIdOrderBy(member_id, orderBy);
    }
    
    public List<BloodGlucoseBean> queryBloodGlucoseBeanByMemberIdOrderBy(String member_id,String orderBy) {
        String selection = "member_id = ? ";
        String[] selectionArgs = {member_id};
        return queryBloodGlucoseBean(selection, selectionArgs, null, null, orderBy, null);
    }
    
    /**
     * The upsert uses this lookup, so the timestamp must be in the same text form that
     * saveOrUpdateBloodGlucoseBean produces.
     */
    public List<BloodGlucoseBean> queryBloodGlucoseBeanByMemberIdAndTime(String member_id, String timestamp) {
        String selection = "member_id = ? AND timestamp = ?";
        String[] selectionArgs = {member_id,timestamp};
        return queryBloodGlucoseBean(selection, selectionArgs, null, null, null, null);
    }
    
    /**
     * Selects glucose readings whose up_loading_tag holds the literal text no.
     */
    public List<BloodGlucoseBean> queryBloodGlucoseBeanByMemberIdAndSynStatus(String member_id){
        String selection = "member_id = ? AND up_loading_tag = ?";
        String[] selectionArgs = {member_id,"no"};
        return queryBloodGlucoseBean(selection, selectionArgs, null, null, null, null);
    }
    
    /**
     * Filters by the time_quantum label and sorts only by selected_date, so readings on the same
     * day keep SQLite's order among themselves.
     */
    public List<BloodGlucoseBean> queryBloodGlucoseBeanByMemberIdAndTimeQuantum(String member_id, String timeQuantum) {
        String selection = "member_id = ? AND time_quantum = ?";
        String[] selectionArgs = {member_id,timeQuantum};
        String orderBy = "selected_date";
        return queryBloodGlucoseBean(selection, selectionArgs, null, null, orderBy, null);
    }
    
    /**
     * Generic blood_glucose reader: it returns null when the database is unavailable and otherwise
     * a list, which may be empty.
     */
    public List<BloodGlucoseBean> queryBloodGlucoseBean(String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (BloodGlucoseBean.class) {
            List<BloodGlucoseBean> bloodPressures = null;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getReadableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    String[] columns = { "timestamp","blood_glucose",
                                        "selected_date","selected_time",
                                        "time_quantum","description",
                                        "user_account", "input_from",
                                        "member_id", "up_loading_tag"};
                   Cursor bloodGlucoseCursor = db.query("blood_glucose", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                   if (bloodGlucoseCursor != null) {
                       bloodPressures = new ArrayList<BloodGlucoseBean>();
                       while (bloodGlucoseCursor.moveToNext()) {
                           BloodGlucoseBean bloodGlucose = new BloodGlucoseBean();
                           // The timestamp text must parse as a long; Long.valueOf throws
                           // NumberFormatException for non-numeric or null text.
                           bloodGlucose.setTimestamp(Long.valueOf(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("timestamp"))));
                           bloodGlucose.setBlood_glucose(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("blood_glucose")));
                           bloodGlucose.setSelected_date(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("selected_date")));
                           bloodGlucose.setSelected_time(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("selected_time")));
                           bloodGlucose.setTime_quantum(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("time_quantum")));
                           bloodGlucose.setDescription(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("description")));
                           bloodGlucose.setUser_account(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("user_account")));
                           bloodGlucose.setInput_from(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("input_from")));
                           bloodGlucose.setMember_id(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("member_id")));
                           bloodGlucose.setUploading_tag(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("up_loading_tag")));
                           bloodPressures.add(bloodGlucose);
                       }
                       bloodGlucoseCursor.close();
                   }
                }
            }
            return bloodPressures;
        }
    }
    
    
    /**
     * <p>
     * 保存血脂步进Bean
     * </p>
     * 
     * @param bloodFatStep 血脂步进
     * @return 是否成功
     */
    public boolean saveOrUpdateBloodFatStep(BloodFatStepBean bloodFatStep) {
        // Inserts without looking for an existing row; updateBloodFatStep is the separate path for
        // changing a stored row.
        synchronized (BloodFatStepBean.class) {
            boolean isSave = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    long returnId = db.insert("blood_fat", null,
                            MemberDBSwitchContentValues.bloodFatStepBeanSwichToContentValues(bloodFatStep));
                    // Any row ID of 1 or more counts as success, and the -1 from a failed insert
                    // returns false.
                    if (returnId >= 1) {
                        isSave = true;
                    }
                }
            }
            return isSave;
        }
    }
    
    /**
     * <p>
     * 更新血脂步进Bean
     * </p>
     * 
     * @param bloodFatStep 血脂步进
     * @return 是否成功
     */
    public boolean updateBloodFatStep(BloodFatStepBean bloodFatStep) {
        synchronized (BloodFatStepBean.class) {
            boolean isUpdate = false;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // blood_fat rows are keyed by user_account and timestamp, both taken from the
                    // bean, rather than by member_id.
                    String whereClause = "user_account = ? AND timestamp = ?";
                    int returnValue = db.update("blood_fat",
                            MemberDBSwitchContentValues.bloodFatStepBeanSwichToContentValues(bloodFatStep), whereClause, new String[]{bloodFatStep.getUser_account(),bloodFatStep.getTimestamp()});
                    if (returnValue >= 1) {
                        isUpdate = true;
                    }
                }
            }
            return isUpdate;
        }
    }
    
    /**
     * <p>
     * 查询血脂步进Bean
     * </p>
     * 
     * @param user_account 用户账号
     * @param timestamp 时间戳
     * @return 血脂步进Bean列表
     */
    public List<BloodFatStepBean> queryBloodFatStepBeanByUserAccountAndTime(String user_account, String timestamp) {
        // Exact lookup on the same user_account and timestamp pair that updateBloodFatStep uses.
        String selection = "user_account = ? AND timestamp = ?";
        String[] selectionArgs = {user_account,timestamp};
        return queryBloodFatStepBean(selection, selectionArgs, null, null, null, null);
    }

    public List<BloodFatStepBean> queryBloodFatStepBean(String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Shares the BloodGlucoseBean lock with the glucose methods and queryAppException, so
        // these calls run one at a time with respect to one another.
        synchronized (BloodGlucoseBean.class) {
            List<BloodFatStepBean> bloodPressures = null;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getReadableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    // The projection has only three columns, and step_count is read back as text.
                    String[] columns = { "timestamp","user_account",
                                        "step_count"};
                   Cursor bloodGlucoseCursor = db.query("blood_fat", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                   if (bloodGlucoseCursor != null) {
                       bloodPressures = new ArrayList<BloodFatStepBean>();
                       while (bloodGlucoseCursor.moveToNext()) {
                           BloodFatStepBean bloodFatStep = new BloodFatStepBean();
                           bloodFatStep.setTimestamp(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("timestamp")));
                           bloodFatStep.setUser_account(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("user_account")));
                           bloodFatStep.setStep_count(bloodGlucoseCursor.getString(bloodGlucoseCursor.getColumnIndex("step_count")));
                           bloodPressures.add(bloodFatStep);
                       }
                       bloodGlucoseCursor.close();
                   }
                }
            }
            return bloodPressures;
        }
    }
    
    /**
     * Removes orphan readings, meaning rows with a null member_id, from blood_pressure and
     * blood_glucose. It returns true in every case, including when the helper is missing or the
     * database is closed, so the result carries no status.
     */
    public boolean clearDirtyData(){
        // Locks on the manager instance itself rather than on a bean class object.
        synchronized (MemberDBManager.this) {
            if(memberDBOpenHelper == null){
                MLog.e("dbDebug","数据库没有初始化");
            }else{
               SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
               if(!db.isOpen()){
                   MLog.e("dbDebug","数据库没有打开");
               }else{
                   // Clears blood pressure first and then glucose; each pass is independent and
                   // uses the same open database.
                   deleteBloodPressure(db);
                   deleteBloodGlucose(db);
               }
            }
            return true;
        }
    }
    
    /**
     * Collects the timestamp of every row with no member, then deletes by timestamp while keeping
     * the member_id IS NULL condition, so a row that shares the timestamp but has a member stays.
     */
    private void deleteBloodGlucose(SQLiteDatabase db){
        String bloodFatSql = "SELECT timestamp FROM blood_glucose WHERE member_id IS NULL";
        Cursor bloodFatCursor = db.rawQuery(bloodFatSql, null);
        if(bloodFatCursor != null){
            while(bloodFatCursor.moveToNext()){
                // The timestamp is read as a long and turned back into decimal text for the bound
                // argument.
                long timeStamp = bloodFatCursor.getLong(bloodFatCursor.getColumnIndex("timestamp"));
                // Each delete removes every member-less row with that timestamp, so when the same
                // timestamp appears again later in the cursor, that delete removes zero rows.
                db.delete("blood_glucose","timestamp = ? AND member_id IS NULL",new String[]{timeStamp+""});
            }
            bloodFatCursor.close();
        }
    }
    
    private void deleteBloodPressure(SQLiteDatabase db){
        String bloodPresSql = "SELECT timestamp FROM blood_pressure WHERE member_id IS NULL";
        Cursor bloodPresCursor = db.rawQuery(bloodPresSql, null);
        if(bloodPresCursor != null){
            while(bloodPresCursor.moveToNext()){
                // Here the timestamp stays a string, which matches how blood pressure timestamps
                // are handled elsewhere in this class.
                String timeStamp = bloodPresCursor.getString(bloodPresCursor.getColumnIndex("timestamp"));
                db.delete("blood_pressure","timestamp = ? AND member_id IS NULL",new String[]{timeStamp});
            }
            bloodPresCursor.close();
        }
    }
    
    /**
     * 根据异常Bean保存异常信息到数据库中
     * @param appException 异常Bean
     */
    public void saveExceptionByAppException(AppExceptionBean appException){
        // Runs one at a time with deleteAppException and deleteAppExceptions, because all three
        // lock on AppExceptionBean.
        synchronized (AppExceptionBean.class) {
            if(memberDBOpenHelper == null){
                MLog.e("dbDebug","数据库没有初始化");
            }else{
               SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
               if(!db.isOpen()){
                   MLog.e("dbDebug","数据库没有打开");
               }else{
                   ContentValues contentValues = MemberDBSwitchContentValues.appExceptionSwichToContentValues(appException);
                   // insertOrThrow raises SQLException on failure instead of returning -1, and
                   // this method lets that exception reach the caller. The method returns nothing,
                   // so the outcome is only logged.
                   long isSave = db.insertOrThrow("app_exception",  null, contentValues);
                   if(isSave > 0){
                     MLog.e("debugDebug","保存异常信息到数据库成功。");
                   }else{
                       MLog.e("debugDebug","保存异常信息到数据库失败。");
                   }
               }
            }
        }
    }
    
    /**
     * Returns every stored exception record, with no filter and no ordering.
     */
    public List<AppExceptionBean> queryAllException(){
        return queryAppException(null, null, null, null, null, null);
    }
    
    /**
     * Reads app_exception rows into beans: ID, member_id and exception_time are read as longs and
     * the rest as strings.
     */
    public List<AppExceptionBean> queryAppException(String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (BloodGlucoseBean.class) {
            List<AppExceptionBean> appExceptions = null;
            if (memberDBOpenHelper == null) {
                MLog.e("dbDebug","数据库没有初始化");
            }else{
                SQLiteDatabase db = memberDBOpenHelper.getReadableDatabase();
                if (!db.isOpen()) {
                    MLog.e("dbDebug","数据库没有打开");
                }else{
                    String[] columns = { "ID", "phone","member_id", 
                                         "real_name","exception_time","phone_brand",
                                         "exception_content","phone_operating_system"};
                   Cursor appExceptionCursor = db.query("app_exception", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                   if (appExceptionCursor != null) {
                       appExceptions = new ArrayList<AppExceptionBean>();
                       while (appExceptionCursor.moveToNext()) {
                           AppExceptionBean appException = new AppExceptionBean();
                           
                           appException.setId(appExceptionCursor.getLong(appExceptionCursor.getColumnIndex("ID")));
                           appException.setPhone(appExceptionCursor.getString(appExceptionCursor.getColumnIndex("phone")));
                           appException.setMemberID(appExceptionCursor.getLong(appExceptionCursor.getColumnIndex("member_id")));
                           appException.setRealName(appExceptionCursor.getString(appExceptionCursor.getColumnIndex("real_name")));
                           appException.setExceptionTime(appExceptionCursor.getLong(appExceptionCursor.getColumnIndex("exception_time")));
                           appException.setPhoneBrand(appExceptionCursor.getString(appExceptionCursor.getColumnIndex("phone_brand")));
                           appException.setExceptionContent(appExceptionCursor.getString(appExceptionCursor.getColumnIndex("exception_content")));
                           appException.setPhoneOperatingSystem(appExceptionCursor.getString(appExceptionCursor.getColumnIndex("phone_operating_system")));
                           appExceptions.add(appException);
                       }
                       appExceptionCursor.close();
                   }
                }
            }
            return appExceptions;
        }
    }
    
    /**
     * Deletes the row whose ID equals the bean's ID. The removed-row count is only logged, not
     * returned.
     */
    public void deleteAppException(AppExceptionBean exceptionBean){
        synchronized (AppExceptionBean.class) {
            if(memberDBOpenHelper == null){
                MLog.e("dbDebug","数据库没有初始化");
            }else{
               SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
               if(!db.isOpen()){
                   MLog.e("dbDebug","数据库没有打开");
               }else{
                   int result = db.delete("app_exception","ID = ?" , new String[]{exceptionBean.getId()+""});
                   MLog.e("debugDebug","删除单条异常信息结果："+result+"【"+exceptionBean.toString()+"】");
               }
            }
        }
    }
    
    /**
     * A null or empty list does nothing, not even the database check. For a non-empty list, each
     * bean first goes through deleteAppException, and then one DELETE with an IN list covering all
     * collected IDs runs.
     */
    public void deleteAppExceptions(List<AppExceptionBean> exceptionBeans){
        synchronized (AppExceptionBean.class) {
            if(exceptionBeans != null && !exceptionBeans.isEmpty()){
                if(memberDBOpenHelper == null){
                    MLog.e("dbDebug","数据库没有初始化");
                }else{
                   SQLiteDatabase db = memberDBOpenHelper.getWritableDatabase();
                   if(!db.isOpen()){
                       MLog.e("dbDebug","数据库没有打开");
                   }else{
                       // 逐条删除并拼接 ID 列表，最后再按 ID 批量删除
                       StringBuffer sqlSb = new StringBuffer();
                       // Example: beans with IDs 3, 7 and 9 produce DELETE FROM app_exception
                       // WHERE ID IN (3, 7, 9).
                       sqlSb.append("DELETE FROM ");
                       sqlSb.append("app_exception");
                       sqlSb.append(" WHERE ");
                       sqlSb.append("ID");
                       sqlSb.append(" IN (");
                       int index = 0;
                       // index is zero only for the first bean, so a separator goes before every
                       // ID except the first.
                       for(AppExceptionBean delExcep : exceptionBeans){
                           // Reenters the AppExceptionBean lock that this method already holds.
                           deleteAppException(delExcep);
                           if(index > 0){
                               sqlSb.append(", ");
                           }
                           // Each ID is written directly into the statement text rather than
                           // passed as a bound argument.
                           sqlSb.append(delExcep.getId());
                           index++;
                       }
                       sqlSb.append(")");
                       // execSQL returns nothing, so how many rows the statement removed is not
                       // reported.
                       db.execSQL(sqlSb.toString());
                   }
                }
            }
        }
    }
}

/*
 * Synchronises a member's blood-pressure and blood-glucose readings between the local database and
 * the server, then seeds the local blood-pressure drug list. synAllDataAndInitBloodDrug sets the
 * order: upload the pressure readings returned by the sync-status query, download all pressure
 * readings with their medicines, do the same two steps for glucose, then save the drug catalogue.
 * Database reads and the drug seeding run as Callables on a shared cached thread pool, and the
 * calling thread blocks on each Future. Server replies come back through HttpActionListener
 * callbacks, which write to the database through MemberDBManager.
 */
package com.evralio.memberpublic.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.BloodPressureDrugBean;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSynUtil {
	/**
	 * Used to build both upload providers and the glucose download provider. The pressure download
	 * uses the application instance instead.
	 */
	private Context mContext=null;

	/**
	 * Shared by every Callable this class submits. Each submit is followed at once by Future.get,
	 * so the pool moves the database work off the caller while the caller still waits for it.
	 */
	private ExecutorService exec =null;
	
	
	public DataSynUtil(Context context){
		mContext = context;
		// A new cached pool is made for each instance, so every DataSynUtil owns its own threads.
		exec = Executors.newCachedThreadPool();
	}
	
	
	/**
	 * Runs every sync step in turn when memberId is non-empty, and does nothing for null or empty.
	 * All steps share one try block. The first exception thrown, such as a failed query or a JSON
	 * error in the glucose upload, skips every later step, including the drug seeding, and is only
	 * printed. userPhone is used only to tag the glucose download request.
	 */
	public void synAllDataAndInitBloodDrug(String memberId,String userPhone){
		if(!TextUtils.isEmpty(memberId)){
			try{
			//先同步没同步成功的血压
			synBloodPressureToServiceFromLocation(memberId);
			//后同步：
			// 1.所有血压数据不管是否有未同步
			// 2.血压药品
			synBloodPressureToLocationFromService();
			
			//同步没同步成功的血糖
			synBloodSugarToServiceFromLocation(memberId);
			//后同步
			//1.所有的血糖数据
			synBloodSugarToLocationFromService(userPhone);
			// The drug seeding runs last, and only when every earlier step returned without
			// throwing.
			saveBloodPressureDrug();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
	}
		
	
	/**
	 * 上传血压数据到服务器
	 * @throws Exception 
	 */
	public void synBloodPressureToServiceFromLocation(String memberId) throws Exception{
		
		// The query runs on the pool, but get() blocks this thread until it finishes. A query
		// failure comes back as ExecutionException, which ends this method and, when called from
		// synAllDataAndInitBloodDrug, the remaining steps.
		Future<List<BloodPressureBean>> future = exec.submit(new BloodPressureTaskCallable(memberId));
		List<BloodPressureBean> list = new ArrayList<BloodPressureBean>();
		List<BloodPressureBean> resultList = future.get();
		// A null or empty result leaves the list empty, so no request is sent.
		if (resultList != null && !resultList.isEmpty()) {
			list.addAll(resultList);
		}
		if(list!=null && !list.isEmpty()){
			// Each reading gets its own provider and its own upload request. The callback captures
			// the bean, so a success marks exactly that reading.
			for(BloodPressureBean bean : list){
				JSONObject json = new JSONObject();
				try {
					json.put("tel", bean.getUser_account());
					json.put("hypotension", bean.getDiastole_pressure());
					json.put("hypertension", bean.getShrink_pressure());
					// The difference is systolic minus diastolic, as text: 130 and 85 give "45".
					// Integer.parseInt throws NumberFormatException for empty or non-numeric
					// values. That is not the caught JSONException, so it leaves the method and no
					// further readings are uploaded.
					json.put("difference", (Integer.parseInt(bean.getShrink_pressure()) - Integer.parseInt(bean.getDiastole_pressure())) + "");
					json.put("reportDate", bean.getSelected_date());
					json.put("reportTime", bean.getSelected_time());
					json.put("createTime", bean.getTimestamp());
					json.put("heartRate", bean.getHeart_rate());
					json.put("remark", bean.getDescription());
					json.put("inputType", bean.getInput_from());
					json.put("isTakeMedicine", bean.getIs_take_medicine());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jStr = json.toString();
				JSONArray jarr = new JSONArray();
				// Medicine name, dosage and take time are parallel comma lists read by the same
				// index. Split with limit -1 keeps trailing empty parts, so positions stay
				// aligned. For "A,B", "5mg,10mg" and "08:00, 20:00", two objects are built, with
				// take times "08:00" and "20:00" once spaces are removed. An empty name list still
				// splits into one empty part and gives one entry of empty strings. A dosage or
				// time list with fewer parts than the names throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < bean.getMedicine_name().split(",", -1).length; i++) {
					JSONObject mJson = new JSONObject();
					try {
						mJson.put("medicineName", bean.getMedicine_name().split(",", -1)[i]);
						mJson.put("dsosage", bean.getMedicine_dosage().split(",", -1)[i]);
						mJson.put("takeDate", bean.getSelected_date());
						mJson.put("takeTime", bean.getTake_medicine_time().split(",", -1)[i].replace(" ", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jarr.put(mJson);
				}
				
				// Both parts are sent as JSON text: the reading object under bloodPressure and the
				// medicine array under Medicine.
				ArrayMap<String, Object> params = new ArrayMap<>();
				params.put("bloodPressure", jStr);
				params.put("Medicine", jarr.toString());
				
				MemberAppProvider memberAppProvider = new MemberAppProvider(mContext,new HttpActionListener() {
					
					@Override
					public void handleActionStart(String tag, Object data) {
						
					}
					
					@Override
					public void handleActionFinish(String tag, Object data) {
						
					}
					
					@Override
					public void handleActionError(String tag, Object data) {
						// An error is only logged. The stored row keeps its earlier sync tag.
						MLog.i("bloodPressureAndGlucoseDebug", "同步血压到服务器的血压数据  失败");
					}
					
					@Override
					public void handleActionSuccess(String tag, Object data) {
						// Only a successful response sets the flag and writes the bean back
						// through the member-and-time update.
						bean.setUploading_tag("yes");//数据同步标记
						MemberDBManager.getInstance().updateBloodPressureBeanByMemberIdAndTime(bean);
					}
				});
				// The tag joins memberId with the current time in milliseconds, so readings sent
				// in different milliseconds get different tags.
				memberAppProvider.uploadBloodPressureToServer("uploadBloodPressureToServer_" + memberId+"_"+System.currentTimeMillis(), params);
			}
		}
	}

	/**
	 * 从服务器上下载血压数据到本地
	 * @throws Exception 
	 */
	public void synBloodPressureToLocationFromService() throws Exception{
		// Built with the application instance rather than mContext. The reply is parsed below as a
		// "data" array of readings plus a "BloodPressureMedicine" array keyed by bloodPressureID.
		BloodPressureSugarFatProvider bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(BaseMemberApplication.getInstance(),new HttpActionListener() {
			
			@Override
			public void handleActionStart(String tag, Object data) {
				
			}
			
			@Override
			public void handleActionFinish(String tag, Object data) {
				
			}
			
			@Override
			public void handleActionError(String tag, Object data) {
				MLog.e("bloodPressureAndGlucoseDebug", "血压下载同步连接失败:" + data.toString());
				
			}
			
			@Override
			public void handleActionSuccess(String tag, Object data) {
				try {
					JSONObject jdata = new JSONObject(data.toString());
					JSONArray medicineJarr = jdata.getJSONArray("BloodPressureMedicine");
					HashMap<String,JSONObject> medicineMap=new HashMap<String,JSONObject>();
					for (int m=0;m<medicineJarr.length();m++){
						JSONObject k = medicineJarr.getJSONObject(m);
						// Several medicine entries of one bloodPressureID are joined with ",", as
						// the local save stores a reading's drugs.
						JSONObject before = medicineMap.get(k.getString("bloodPressureID"));
						// For two entries of ID 7 named A and then B, the second entry's name
						// becomes "A,B", with dosage and take time joined the same way. It then
						// replaces the first entry in the map.
						if (before != null) {
							for (String f : new String[]{"medicineName", "dsosage", "takeTime"}) {
								k.put(f, before.getString(f) + "," + k.getString(f));
							}
						}
						// put overwrites the earlier entry, so the map ends with one merged object
						// per bloodPressureID.
						medicineMap.put(k.getString("bloodPressureID"),k);
					}

					JSONArray xueYaJarr = jdata.getJSONArray("data");
					boolean isSuccess=true;
					for(int i = 0 ; i < xueYaJarr.length() ; i++){
						JSONObject bloodPressureJson = xueYaJarr.getJSONObject(i);

						String objID = bloodPressureJson.getString("objectID");
						// A reading with no matching medicine entry gets null here, which
						// saveBloodPressureToDB turns into empty medicine fields.
						JSONObject medicineJson = medicineMap.get(objID);

						boolean result = saveBloodPressureToDB(bloodPressureJson,medicineJson);
						if(isSuccess){
							isSuccess = result;
						}
					}
				} catch (Exception e) {
					// Any parse or save exception ends the loop. Readings saved before it stay in
					// the database.
					MLog.e("bloodPressureAndGlucoseDebug", "血压下载同步解析失败" + e.toString());
					e.printStackTrace();
					
				}
			}
		});
		bloodPressureSugarFatProvider.getBloodPressureFromServer("getBloodPressureFromServer"+System.currentTimeMillis());
	}
	
	//上传血糖数据
	public void synBloodSugarToServiceFromLocation(String member_id) throws Exception{
		
		// Same pattern as the pressure upload. The query runs on the pool, and get() blocks and
		// rethrows any query failure.
		Future<List<BloodGlucoseBean>> future = exec.submit(new BloodGlucoseTaskCallable(member_id));
		List<BloodGlucoseBean> list = new ArrayList<BloodGlucoseBean>();
		List<BloodGlucoseBean> resultList = future.get();
		if (resultList != null && !resultList.isEmpty()) {
			list.addAll(resultList);
		}
		if (list != null && !list.isEmpty()) {
			for (BloodGlucoseBean bean : list) {
				JSONObject json = new JSONObject();
				// Unlike the pressure upload, these puts are outside any try. A JSONException from
				// put is thrown out of the method and stops the remaining uploads.
				json.put("bloodGlucose", bean.getBlood_glucose());
				json.put("reportDate", bean.getSelected_date());
				json.put("bloodBlucoseTime", bean.getTime_quantum());
				json.put("reportTime", bean.getSelected_time());
				// createTime is sent as text, by appending the timestamp to an empty string.
				json.put("createTime", bean.getTimestamp() + "");
				json.put("inputType", bean.getInput_from());
				json.put("remark", bean.getDescription());
				String jStr = json.toString();
				ArrayMap<String, Object> params = new ArrayMap<>();
				params.put("bloodGlucose", jStr);
				BloodPressureSugarFatProvider bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(mContext, new HttpActionListener() {

					@Override
					public void handleActionStart(String tag, Object data) {

					}

					@Override
					public void handleActionFinish(String tag, Object data) {

					}

					@Override
					public void handleActionError(String tag, Object data) {
						MLog.i("bloodPressureAndGlucoseDebug", "同步到服务器的血糖数据  失败");
					}

					@Override
					public void handleActionSuccess(String tag, Object data) {
						MLog.i("bloodPressureAndGlucoseDebug", "同步到服务器的血糖数据  成功");
						// As with pressure, only a successful response marks the reading and
						// writes it back.
						bean.setUploading_tag("yes");//数据同步标记
						MemberDBManager.getInstance().updateBloodGlucoseBeanByMemberIdAndTime(bean);
					}

				});
				// The tag holds only member_id, so every glucose upload in one run shares the same
				// tag.
				bloodPressureSugarFatProvider.addOrModifyBloodGlucose("addOrModifyBloodGlucose_"+member_id, params);
			}
		}
	}

	//从服务器上下载血糖数据到本地
	public void synBloodSugarToLocationFromService(String userPhone) throws Exception{
		// Downloads the glucose readings and saves each item of the reply's "data" array as a new
		// bean.
		BloodPressureSugarFatProvider bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(mContext,new HttpActionListener() {
			
			@Override
			public void handleActionStart(String tag, Object data) {
				
			}
			
			@Override
			public void handleActionFinish(String tag, Object data) {
				
			}
			
			@Override
			public void handleActionError(String tag, Object data) {
				MLog.i("bloodPressureAndGlucoseDebug", "血糖下载同步连接失败:" + data.toString());
			}
			
			@Override
			public void handleActionSuccess(String tag, Object data) {
				try {
					JSONObject xueTangJobj = new JSONObject(data.toString());
					JSONArray xueTangJarr = xueTangJobj.getJSONArray("data");
					for(int i = 0 ; i < xueTangJarr.length() ; i++){
						JSONObject jo = xueTangJarr.getJSONObject(i);
						BloodGlucoseBean bean = new BloodGlucoseBean();
						// createTime must be a decimal string. Otherwise Long.valueOf throws
						// NumberFormatException, which the catch below logs, and the remaining
						// items are skipped.
						bean.setTimestamp(Long.valueOf(jo.getString("createTime")));
						bean.setBlood_glucose(jo.getString("bloodGlucose"));
						bean.setSelected_date(jo.getString("reportDate"));
						bean.setSelected_time(jo.getString("reportTime"));
						bean.setDescription(jo.getString("remark"));
						bean.setUser_account(jo.getString("tel"));
						bean.setInput_from(jo.getString("inputType"));
						bean.setMember_id(jo.getString("memberID"));
						bean.setTime_quantum(jo.getString("bloodBlucoseTime"));
						// Downloaded rows are stored already marked "yes", the same value a
						// successful upload sets.
						bean.setUploading_tag("yes");
						MemberDBManager.getInstance().saveOrUpdateBloodGlucoseBean(bean);
					}
					
					
				} catch (Exception e) {
					// Only logged. Items saved before the failure remain stored.
					MLog.i("bloodPressureAndGlucoseDebug", "血糖下载同步解析失败:" + e.toString());
					
				}
			}
		});
		// The tag carries userPhone. No member id is passed to this request.
		bloodPressureSugarFatProvider.getBloodGlucoseFromServer("getBloodGlucoseFromServer_"+userPhone);
		
	}
	
	/**
	 * Maps one server reading, plus its merged medicine entry or null, onto a BloodPressureBean
	 * marked "yes", and returns the database's save result. Medicine fields default to empty
	 * strings when medicineJson is null. A getString on a missing key throws JSONException, which
	 * reaches the caller's catch.
	 */
	public boolean saveBloodPressureToDB(JSONObject bloodPressureJson,JSONObject medicineJson) throws Exception{
		String medicineName="";
		String medicineDosage="";
		String medicineTime="";
		if(medicineJson!=null){
			medicineName = medicineJson.getString("medicineName");
			medicineDosage = medicineJson.getString("dsosage");
			medicineTime=medicineJson.getString("takeTime");
		}
		BloodPressureBean bean = new BloodPressureBean();
		bean.setUploading_tag("yes");
		// The time mode is not sent by the server. It is derived here from reportTime.
		bean.setTime_mode(getTimeModeByTime(bloodPressureJson.getString("reportTime")));
		bean.setMember_id(bloodPressureJson.getString("memberID"));
		bean.setInput_from(bloodPressureJson.getString("inputType"));
		bean.setDescription(bloodPressureJson.getString("remark"));
		bean.setDiastole_pressure(bloodPressureJson.getString("hypotension"));
		bean.setShrink_pressure(bloodPressureJson.getString("hypertension"));
		bean.setHeart_rate(bloodPressureJson.getString("heartRate"));
		bean.setUser_account(bloodPressureJson.getString("tel"));
		bean.setSelected_date(bloodPressureJson.getString("reportDate"));
		bean.setSelected_time(bloodPressureJson.getString("reportTime"));
		// Unlike glucose, createTime is stored as the string received, with no numeric parse.
		bean.setTimestamp(bloodPressureJson.getString("createTime"));
		bean.setIs_take_medicine(bloodPressureJson.getString("isTakeMedicine"));
		bean.setMedicine_name(medicineName);
		bean.setMedicine_dosage(medicineDosage);
		bean.setTake_medicine_time(medicineTime);
		
		return MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(bean);
	}
	/**
	 * Buckets an "HH:mm" time by its hour: 5 to 11 gives 1, 12 to 17 gives 2, and every other
	 * hour, including 0 to 4, gives 3. So "07:30" gives 1, "13:05" gives 2, and both "22:10" and
	 * "03:00" give 3. Null, empty or colon-free text gives 1. A non-numeric hour throws
	 * NumberFormatException.
	 */
	private int getTimeModeByTime(String time){
		if(!TextUtils.isEmpty(time) && time.contains(":")){
			int hour = Integer.parseInt(time.split(":")[0]);
			if(hour>=5 && hour<12){
				return 1;
			}else if(hour >=12 && hour <18){
				return 2;
			}
			return 3; 
		}else{
			return 1;
		}
		
	}
	/**
	 * Seeds the drug table on the pool and waits for the number of failed saves. The count is only
	 * logged, even when it is zero. An exception inside the Callable is rethrown by get().
	 */
	public void saveBloodPressureDrug() throws Exception{
		
		Future<Integer> future = exec.submit(new SynBloodPressureDrugTaskCallable());
		int errorNum = future.get();
		MLog.e("yyg", "保存血压药到本地数据库失败次数："+String.valueOf(errorNum));

	}

	/**
	 * Saves a fixed catalogue of blood-pressure drugs one at a time, each as name, daily dosage
	 * text, dosing frequency text and unit. It returns how many saves returned false. A false
	 * return does not stop the rest, but an exception from any save ends the call and reaches
	 * saveBloodPressureDrug through get().
	 */
	public class SynBloodPressureDrugTaskCallable implements Callable<Integer>{

		@Override
		public Integer call() throws Exception {
			// Counts saves that return false. With no failures it stays 0.
			int errorNum = 0;
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氨氯地平", "每天剂量:2.5-10mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("硝苯地平", "每天剂量:10-30mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("左旋氨氯地平", "每天剂量:1.25--5mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("非洛地平缓释片", "每天剂量:2.5-10mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("拉西地平", "每天剂量:4-8mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("尼卡地平", "每天剂量:40-80mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("尼群地平", "每天剂量:20-60mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("贝尼地平", "每天剂量:4-8mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("乐卡地平", "每天剂量:10-20mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("维拉帕米", "每天剂量:40-120mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("维拉帕米缓释片", "每天剂量:120-240mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("地尔硫卓缓释片", "每天剂量:90-360mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氢氯噻嗪", "每天剂量:6.25-25mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氯噻酮", "每天剂量:12.5-25mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("吲哒帕胺", "每天剂量:0.625-2.5mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("吲哒帕胺缓释片", "每天剂量:1.5mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("呋噻米", "每天剂量:20-80mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("阿米洛利", "每天剂量:5-10mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氨苯蝶啶", "每天剂量:25-100mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("螺内酯伊普利同", "每天剂量:20-40mg","分服次数:1-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("比索洛尔", "每天剂量:2.5-10mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("美托洛尔平片", "每天剂量:50-100mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("美托洛尔缓释片", "每天剂量:47.5-190mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("阿替洛尔", "每天剂量:12.5-50mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("普萘洛尔", "每天剂量:30-90mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("倍他洛尔", "每天剂量:5-20mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("拉贝洛尔", "每天剂量:200-600mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("卡维地洛", "每天剂量:12.5-50mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("阿罗洛尔", "每天剂量:10-20mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("卡托普利", "每天剂量:25-300mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("依那普利", "每天剂量:2.5-40mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("贝那普利", "每天剂量:5-40mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("赖诺普利", "每天剂量:2.5-40mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("雷米普利", "每天剂量:1.25-20mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("福辛普利", "每天剂量:10-40mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("西拉普利", "每天剂量:1.25-5mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("培哚普利", "每天剂量:4-8mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("咪哒普利", "每天剂量:2.5-10mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氯沙坦", "每天剂量:25-100mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("缬沙坦", "每天剂量:80-160mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("厄贝沙坦", "每天剂量:150-300mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("替米沙坦", "每天剂量:20-80mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("坎地沙坦", "每天剂量:4-32mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("奥美沙坦", "每天剂量:20-40mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("多沙唑嗪", "每天剂量:1-16mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("哌唑嗪", "每天剂量:1-10mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("特拉唑嗪", "每天剂量:1-20mg","分服次数:1-2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("利血平", "每天剂量:0.05-0.25mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("可乐定", "每天剂量:0.1-0.8mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("可乐定贴片", "每天剂量:0.25mg","分服次数:1/周","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("甲基多巴", "每天剂量:250-1000mg","分服次数:2-3","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("米诺地尔", "每天剂量:5-100mg","分服次数:1","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("肼屈嗪", "每天剂量:25-100mg","分服次数:2","mg"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("阿利吉仑", "每天剂量:150-300mg","分服次数:1","mg"))){
				errorNum++;
			}
			// From here on, entries use tablets (片) as the unit, with tablet counts in the dosage
			// text. The range text mixes '-' and '～' and is stored as written.
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("复方利血平片利血平片", "每天剂量:1～3片","分服次数:2～3","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("复方利血平氨苯蝶啶片", "每天剂量:1～2片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("珍菊降压片降压片", "每天剂量:1～2片","分服次数:2～3","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氯沙坦钾/氢氯噻嗪", "每天剂量:1片","分服次数:11","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("缬沙坦/氢氯噻嗪", "每天剂量:1～2片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("厄贝沙坦/氢氯噻嗪", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("替米沙坦/氢氯噻嗪", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("卡托普利/氢氯噻嗪", "每天剂量:1-2片","分服次数:1～2","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("复方阿米洛利", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("贝那普利/氢氯噻嗪", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("培哚普利/吲达帕胺", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氨氯地平/缬沙坦", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氨氯地平/贝那普利", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("赖诺普利/氢氯噻嗪片", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("复方依那普利片", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("尼群地平/阿替洛尔", "每天剂量:1片/1-2片","分服次数:1-2","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("依那普利/叶酸片", "每天剂量:1-2片","分服次数:1-2","片"))){
				errorNum++;
			}
			if(!MemberDBManager.getInstance().saveBloodPressureDrugBean(new BloodPressureDrugBean("氨氯地平/阿托伐他汀", "每天剂量:1片","分服次数:1","片"))){
				errorNum++;
			}
			// The failure count, from 0 up to the number of entries above.
			return errorNum;
		}}
	
	/**
	 * Wraps the pressure query for one member so it can run on the pool. memberId is fixed at
	 * construction.
	 */
	public class BloodPressureTaskCallable implements Callable<List<BloodPressureBean>>{
		private String memberId;
		public BloodPressureTaskCallable(String memberId){
			this.memberId = memberId;
		}
		@Override
		public List<BloodPressureBean> call() throws Exception {
			
			// The result may be null or empty. The caller handles both by sending nothing.
			return MemberDBManager.getInstance().queryBloodPressureBeanByMemberIdAndSynStatus(memberId);
		}
	}
	
	/**
	 * Wraps the glucose query for one member so it can run on the pool. memberId is fixed at
	 * construction.
	 */
	public class BloodGlucoseTaskCallable implements Callable<List<BloodGlucoseBean>>{
		private String memberId;
		public BloodGlucoseTaskCallable(String memberId){
			this.memberId = memberId;
		}
		@Override
		public List<BloodGlucoseBean> call() throws Exception {
			
			// The result may be null or empty. The caller handles both by sending nothing.
			return MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberIdAndSynStatus(memberId);
		}
	}
	
}

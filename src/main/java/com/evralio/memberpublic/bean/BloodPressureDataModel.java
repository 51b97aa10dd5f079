/*
 * Mutable history row in which every field is a String, so it can be passed whole through Java
 * serialization, for example inside an Intent, without extra work. Medicine details sit in three
 * parallel comma-separated strings rather than a list of objects. toString dumps the fields to
 * JSON through Gson, with null fields omitted.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 血压历史列表的一行，Serializable 以便传给详情界面
 */
public class BloodPressureDataModel implements Serializable {

	private String date = null;//--日期
	private String description = null;//--描述
	private String diastole = null;//--舒张压
	private String from = null;//--来源
	/**
	 * isUpLoad and userAccount have setters only, so they are written but never read through this
	 * class.
	 */
	private String isUpLoad = null;//--上传标识
	private String time = null;//--时间
	private String userAccount = null;//--用户
	private String shrink = null;//--收缩压
	private String timeStamp = null;//--时间戳
	private String heartRate = null;//--心率
	/**
	 * The three medicine strings must keep the same element count and order. For example, names
	 * "A,B", dosages "1,2" and times "8:00,20:00" pair A with 1 at 8:00 and B with 2 at 20:00.
	 */
	private String medicineName = null;//--药物名称，逗号分隔
	private String medicineDosage = null;//--药物用量，逗号分隔
	private String takeMedicineTime = null;//--服药时间，逗号分隔

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiastole() {
		return diastole;
	}

	public void setDiastole(String diastole) {
		this.diastole = diastole;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setIsUpLoad(String isUpLoad) {
		this.isUpLoad = isUpLoad;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getShrink() {
		return shrink;
	}

	public void setShrink(String shrink) {
		this.shrink = shrink;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getMedicineDosage() {
		return medicineDosage;
	}

	public void setMedicineDosage(String medicineDosage) {
		this.medicineDosage = medicineDosage;
	}

	public String getTakeMedicineTime() {
		return takeMedicineTime;
	}

	public void setTakeMedicineTime(String takeMedicineTime) {
		this.takeMedicineTime = takeMedicineTime;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

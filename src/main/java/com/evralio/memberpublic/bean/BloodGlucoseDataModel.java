/*
 * Display row for the glucose history list, holding every value as a string, the timestamp
 * included. upLoadTag and userAccount can only be written here, never read back through this
 * class. toString turns the object into JSON with Gson, so the field names become keys and null
 * values are dropped.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 血糖历史列表的一行
 */
public class BloodGlucoseDataModel {

	private String date = null;//--日期
	private String description = null;//--描述
	private String bloodGlucose = null;//--血糖值
	private String inputFrom = null;//--来源
	private String upLoadTag = null;//--上传标识
	private String time = null;//--时间
	private String userAccount = null;//--用户
	private String timeQuantum = null;//--时间段
	/**
	 * BloodGlucoseBean keeps its timestamp as a long, but this copy is text, so moving a value
	 * between the two needs an explicit conversion.
	 */
	private String timeStamp = null;//--时间戳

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

	public String getBloodGlucose() {
		return bloodGlucose;
	}

	public void setBloodGlucose(String bloodGlucose) {
		this.bloodGlucose = bloodGlucose;
	}

	public String getInputFrom() {
		return inputFrom;
	}

	public void setInputFrom(String inputFrom) {
		this.inputFrom = inputFrom;
	}

	public void setUpLoadTag(String upLoadTag) {
		this.upLoadTag = upLoadTag;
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

	public String getTimeQuantum() {
		return timeQuantum;
	}

	public void setTimeQuantum(String timeQuantum) {
		this.timeQuantum = timeQuantum;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

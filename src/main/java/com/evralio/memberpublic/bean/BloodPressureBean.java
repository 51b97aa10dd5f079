/*
 * Flat record of one blood pressure entry: pressures and heart rate, the user-chosen date and
 * time, medication details, input source, member and upload marker. Every value is a string except
 * time_mode. toString serializes the fields to JSON through Gson, so the snake_case field names
 * become the JSON keys.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 血压统计表
 */
public class BloodPressureBean {

	private String timestamp = null;// --时间戳
	/**
	 * Both pressures are held as text, so any numeric check or comparison has to parse them first,
	 * and non-numeric input is not rejected here.
	 */
	private String shrink_pressure = null;// --主要字段，收缩压
	private String diastole_pressure = null;// --主要字段，舒张压
	private String heart_rate = null;// --心率
	private String selected_date = null;// --用户选择的日期
	private String selected_time = null;// --用户选择的时间
	private String description = null;// --血压描述
	/**
	 * Kept as a string, so this class places no limit on which values mean taking medicine or not.
	 */
	private String is_take_medicine = null;// --是否服药
	private String medicine_name = null;// --药物名称
	private String medicine_dosage = null;// --药物用量
	private String take_medicine_time = null;// --服药时间
	private String user_account = null;// --用户
	/**
	 * Free text. Nothing here restricts it to the two sources named in its comment.
	 */
	private String input_from = null;// --用户来源：输入或者设备采集
	private String member_id = null;// --用户Member_Id
	private String uploading_tag = null;// --上传标识
	/**
	 * Starts at -1 until setTime_mode is called. Being a primitive int, it is always present in
	 * toString output, unlike the string fields, which Gson skips while null.
	 */
	private int time_mode = -1;// --时间段设置
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getShrink_pressure() {
		return shrink_pressure;
	}

	public void setShrink_pressure(String shrink_pressure) {
		this.shrink_pressure = shrink_pressure;
	}

	public String getDiastole_pressure() {
		return diastole_pressure;
	}

	public void setDiastole_pressure(String diastole_pressure) {
		this.diastole_pressure = diastole_pressure;
	}

	public String getHeart_rate() {
		return heart_rate;
	}

	public void setHeart_rate(String heart_rate) {
		this.heart_rate = heart_rate;
	}

	public String getSelected_date() {
		return selected_date;
	}

	public void setSelected_date(String selected_date) {
		this.selected_date = selected_date;
	}

	public String getSelected_time() {
		return selected_time;
	}

	public void setSelected_time(String selected_time) {
		this.selected_time = selected_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIs_take_medicine() {
		return is_take_medicine;
	}

	public void setIs_take_medicine(String is_take_medicine) {
		this.is_take_medicine = is_take_medicine;
	}

	public String getMedicine_name() {
		return medicine_name;
	}

	public void setMedicine_name(String medicine_name) {
		this.medicine_name = medicine_name;
	}

	public String getMedicine_dosage() {
		return medicine_dosage;
	}

	public void setMedicine_dosage(String medicine_dosage) {
		this.medicine_dosage = medicine_dosage;
	}

	public String getTake_medicine_time() {
		return take_medicine_time;
	}

	public void setTake_medicine_time(String take_medicine_time) {
		this.take_medicine_time = take_medicine_time;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getInput_from() {
		return input_from;
	}

	public void setInput_from(String input_from) {
		this.input_from = input_from;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getUploading_tag() {
		return uploading_tag;
	}

	public void setUploading_tag(String uploading_tag) {
		this.uploading_tag = uploading_tag;
	}

	public int getTime_mode() {
		return time_mode;
	}

	public void setTime_mode(int time_mode) {
		this.time_mode = time_mode;
	}

	/**
	 * A new Gson instance is created per call. Fields still null are left out of the resulting
	 * JSON by Gson's default settings.
	 */
	@Override
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}



}

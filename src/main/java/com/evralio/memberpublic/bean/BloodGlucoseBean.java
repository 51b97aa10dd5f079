/*
 * Mutable record of one blood glucose reading with its chosen date and time, time slot, source,
 * member and upload tag. Only the timestamp is numeric. Every other value, the reading included,
 * is stored as text and is not validated here. toString serializes the fields through Gson, keyed
 * by the field names exactly as written, with null fields left out.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 血糖统计表
 */
public class BloodGlucoseBean {

	/**
	 * A primitive long, so a record whose timestamp was never set reports 0 rather than null.
	 */
	private long timestamp = 0;//--主键，时间戳
	/**
	 * Kept as text, so any number formatting or range check must happen in the code that writes or
	 * reads it.
	 */
	private String blood_glucose = null;//--主要字段，血糖值
	private String selected_date = null;//--用户选择的日期
	private String selected_time = null;//--用户选择的时间
	private String time_quantum = null;//--时间段：早餐前、早餐后……
	private String description = null;//--血糖描述
	private String user_account = null;//--用户
	private String input_from = null;//--用户来源：输入或者设备采集
	private String member_id = null;//--用户Member_Id
	private String uploading_tag = null;//--上传标识

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getBlood_glucose() {
		return blood_glucose;
	}

	public void setBlood_glucose(String blood_glucose) {
		this.blood_glucose = blood_glucose;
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

	public String getTime_quantum() {
		return time_quantum;
	}

	public void setTime_quantum(String time_quantum) {
		this.time_quantum = time_quantum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

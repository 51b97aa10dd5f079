/*
 * Mutable row holding a step count, its timestamp and the user account, all as strings. toString
 * writes the fields as JSON through Gson, so the field names become the keys and null fields are
 * left out.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 步数表（blood_fat_step）的一行
 */
public class BloodFatStepBean {

	private String timestamp = null;//--时间戳
	private String step_count = null;//--步数
	private String user_account = null;//--用户

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getStep_count() {
		return step_count;
	}

	public void setStep_count(String step_count) {
		this.step_count = step_count;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

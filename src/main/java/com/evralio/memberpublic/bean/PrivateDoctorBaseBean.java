/*
 * Wraps the JSON list of private doctor teams; getData returns null when the key is missing.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 私家医生（团队）列表
 */
public class PrivateDoctorBaseBean {

	private List<PrivateDoctorBean> data = null;//--列表

	public List<PrivateDoctorBean> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

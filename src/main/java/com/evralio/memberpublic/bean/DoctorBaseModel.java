/*
 * Wrapper around a data list of DoctorModel. Nothing here sets the list, so getData returns null
 * until it is filled.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 医生列表
 */
public class DoctorBaseModel {

	private List<DoctorModel> data = null;//--列表

	public List<DoctorModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * Wrapper around a data list of CollectDoctorModel with no setter; getData returns null until
 * something fills the field.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 我收藏的医生列表
 */
public class CollectDoctorBaseModel {

	private List<CollectDoctorModel> data = null;//--列表

	public List<CollectDoctorModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

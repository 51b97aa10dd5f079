/*
 * Wraps the JSON list of doctors found by a search; getData returns null when the key is missing.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 搜索医生结果列表
 */
public class SearchDoctorBaseModel {

	private List<SearchDoctorModel> data = null;//--列表

	public List<SearchDoctorModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * Wrapper around a data list of ConsultSchemeModel. Callers must handle null from getData, since
 * nothing here sets the field.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 健康咨询列表
 */
public class ConsultSchemeBaseModel {

	private List<ConsultSchemeModel> data = null;//--列表

	public List<ConsultSchemeModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

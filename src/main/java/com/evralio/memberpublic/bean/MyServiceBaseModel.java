/*
 * Plain holder for a JSON service list; getData returns null when the list key is absent, and
 * toString writes the object back as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 我的服务列表
 */
public class MyServiceBaseModel {

	private List<MyServiceModel> data = null;//--列表

	public List<MyServiceModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

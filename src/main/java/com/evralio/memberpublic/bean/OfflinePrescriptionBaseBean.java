/*
 * Page of offline prescription records. count is the server's total and may exceed the size of
 * data. toString dumps the object as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 线下处方列表
 */
public class OfflinePrescriptionBaseBean {

	/**
	 * Defaults to 0 when the JSON has no count key.
	 */
	private long count = 0;//--总数
	private List<OfflinePrescriptionBean> data = null;//--列表

	public long getCount() {
		return count;
	}

	public List<OfflinePrescriptionBean> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * Page of tongue records. count is the server's total, not necessarily data.size(). toString dumps
 * the object as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 舌象列表
 */
public class TongueBaseBean {

	/**
	 * Stays 0 when the JSON has no count key.
	 */
	private long count = 0;//--总数
	private List<TongueBean> data = null;//--列表

	public long getCount() {
		return count;
	}

	public List<TongueBean> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

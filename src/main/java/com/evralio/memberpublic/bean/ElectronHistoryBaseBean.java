/*
 * Page of electronic record entries. count is held separately and is not derived from the size of
 * data, so the two can differ.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 电子病历列表
 */
public class ElectronHistoryBaseBean {

	private long count = 0;//--总数
	private List<ElectronHistoryModel> data = null;//--列表

	public long getCount() {
		return count;
	}

	public List<ElectronHistoryModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

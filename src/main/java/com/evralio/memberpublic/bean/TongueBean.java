/*
 * One tongue record row. It holds a numeric record ID and a date string, and is filled only from
 * JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 舌象列表的一项
 */
public class TongueBean {

	private long objectID = 0;//--记录ID
	private String reportDate = null;//--日期

	public long getObjectID() {
		return objectID;
	}

	public String getReportDate() {
		return reportDate;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

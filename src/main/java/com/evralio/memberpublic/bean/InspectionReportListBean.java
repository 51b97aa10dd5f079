/*
 * Read-only report list entry. objectID is a primitive long, so a missing ID reads as 0, while
 * reportDate stays as text.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 检查报告列表的一项
 */
public class InspectionReportListBean {

	private long objectID = 0;//--记录ID
	private String name = null;//--名称
	private String reportDate = null;//--报告日期

	public long getObjectID() {
		return objectID;
	}

	public String getName() {
		return name;
	}

	public String getReportDate() {
		return reportDate;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

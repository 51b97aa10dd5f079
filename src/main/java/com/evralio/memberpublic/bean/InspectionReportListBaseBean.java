/*
 * Page of inspection report entries. count is a separate total, not computed from data, so it may
 * differ from the list size.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 检查报告列表
 */
public class InspectionReportListBaseBean {

	private long count = 0;//--总数
	private List<InspectionReportListBean> data = null;//--列表

	public long getCount() {
		return count;
	}

	public List<InspectionReportListBean> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

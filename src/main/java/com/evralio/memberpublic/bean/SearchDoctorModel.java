/*
 * Doctor search hit. It is filled only from JSON and exposed through getters. toString writes it
 * back as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 搜索到的医生
 */
public class SearchDoctorModel {

	private String objectID = null;//--医生ID
	private String headIcon = null;//--头像ID
	private String realName = null;//--真实姓名
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室
	/**
	 * The visit fee is a long, while the monthly price m below is a String, so the two need
	 * different handling before they are compared or formatted.
	 */
	private long single = 0;//--出诊费
	private String evaluateValue = null;//--评价
	/**
	 * A null m means the JSON had no monthly price.
	 */
	private String m = null;//--包月价格

	public String getObjectID() {
		return objectID;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public String getRealName() {
		return realName;
	}

	public String getTitle() {
		return title;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDepartment() {
		return department;
	}

	public long getSingle() {
		return single;
	}

	public String getEvaluateValue() {
		return evaluateValue;
	}

	public String getM() {
		return m;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * A doctor's offline clinic session. Every field is a String and can be set either from JSON or
 * through the setters. toString dumps the object as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 医生的线下出诊时间
 */
public class OfflineSeePatientTimeModel {

	/**
	 * Has a setter but no getter, so it can only be read through the JSON from toString.
	 */
	private String offLineOutpatientID = null;//--出诊ID
	private String category = null;//--门诊类别
	private String cost = null;//--费用
	private String hospital = null;//--医院
	private String departmentAddr = null;//--科室地址
	private String publishTime = null;//--发布时间
	/**
	 * The value joins the weekday and the half-day into one string, so callers must split it
	 * themselves. For example, "11" holds two parts.
	 */
	private String visitTime = null;//--出诊时间：星期+上下午，如11

	public void setOffLineOutpatientID(String offLineOutpatientID) {
		this.offLineOutpatientID = offLineOutpatientID;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartmentAddr() {
		return departmentAddr;
	}

	public void setDepartmentAddr(String departmentAddr) {
		this.departmentAddr = departmentAddr;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

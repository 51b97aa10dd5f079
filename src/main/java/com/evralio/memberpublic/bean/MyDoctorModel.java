/*
 * Record linking the user to a doctor, combining the doctor's profile with the order's ID, cost,
 * date and times. type holds one of the literal strings private, uncomplated or completed, and
 * comparisons must use them exactly as written. The class is Serializable, so it can be passed
 * whole in an Intent, and toString gives a JSON dump through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 我的医生记录，Serializable 以便传给诊疗记录界面
 */
public class MyDoctorModel implements Serializable {

	private String type = null;//--private、uncomplated 或 completed
	private String orderID = null;//--预约ID
	private String doctorID = null;//--医生ID
	/**
	 * doctorUserID is a separate identifier from doctorID. It has no setter, so it keeps whatever
	 * value the object was built with.
	 */
	private String doctorUserID = null;//--医生IM账号
	private String doctorName = null;//--医生姓名
	private String headIcon = null;//--头像ID
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室
	/**
	 * cost, beginTime and endTime are read-only text here, and they are neither parsed nor checked
	 * against each other.
	 */
	private String cost = null;//--费用
	private String planDate = null;//--日期
	private String beginTime = null;//--开始时间
	private String endTime = null;//--结束时间

	public String getType() {
		return type;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getDoctorID() {
		return doctorID;
	}

	public void setDoctorID(String doctorID) {
		this.doctorID = doctorID;
	}

	public String getDoctorUserID() {
		return doctorUserID;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCost() {
		return cost;
	}

	public String getPlanDate() {
		return planDate;
	}

	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

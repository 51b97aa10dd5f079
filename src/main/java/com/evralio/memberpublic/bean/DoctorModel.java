/*
 * Doctor entry whose every value, IDs and prices included, is held as text. evaluateValue,
 * monthPrice, w, m, y and teamID are write-only here, while name, beginTime and planDate are
 * read-only, so their values come only from code outside this class. toString prints all fields
 * through Gson and skips nulls.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 医生
 */
public class DoctorModel {

	private String objectID = null;//--医生ID
	private String headIcon = null;//--头像ID
	private String realName = null;//--真实姓名
	/**
	 * name and realName are separate fields, and nothing here keeps them in step.
	 */
	private String name = null;//--姓名
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室
	/**
	 * cost and single are plain strings with no format rule here, so any arithmetic on them needs
	 * parsing and a fallback for empty values.
	 */
	private String cost = null;//--费用
	private String evaluateValue = null;//--评价
	private String monthPrice = null;//--包月价格
	private String single = null;//--出诊费
	private String w = null;//--包周价格
	private String m = null;//--包月价格
	private String y = null;//--包年价格
	private String teamID = null;//--团队ID
	private String beginTime = null;//--开始时间
	/**
	 * Milliseconds kept as a string, so it must be parsed to a long before a date is built from
	 * it.
	 */
	private String planDate = null;//--预约日期，毫秒

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getName() {
		return name;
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

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setEvaluateValue(String evaluateValue) {
		this.evaluateValue = evaluateValue;
	}

	public void setMonthPrice(String monthPrice) {
		this.monthPrice = monthPrice;
	}

	public String getSingle() {
		return single;
	}

	public void setSingle(String single) {
		this.single = single;
	}

	public void setW(String w) {
		this.w = w;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setY(String y) {
		this.y = y;
	}

	public void setTeamID(String teamID) {
		this.teamID = teamID;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getPlanDate() {
		return planDate;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

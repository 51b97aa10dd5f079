/*
 * One service entry as parsed from JSON. It carries the order, doctor and team IDs, and the
 * doctor's display text. It also holds the time slot and two price amounts. Only getters are
 * exposed, so the values come only from deserialization. toString re-serializes the whole object
 * to JSON. Gson leaves out fields that are still null.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 我的服务：singleVideo 或 privateDoctor
 */
public class MyServiceModel {

	private String type = null;//--服务类型
	private long orderID = 0;//--订单ID
	private long objectID = 0;//--医生ID
	private long teamID = 0;//--团队ID
	/**
	 * The avatar is referenced by a numeric ID rather than a URL, so callers must resolve it to an
	 * image themselves.
	 */
	private long headIcon = 0;//--头像ID
	private String realName = null;//--真实姓名
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室
	private String cost = null;//--费用
	/**
	 * Kept as a String even though it holds milliseconds, so callers must parse it before doing
	 * any date arithmetic.
	 */
	private String planDate = null;//--日期，毫秒
	private String beginTime = null;//--开始时间
	private String endTime = null;//--结束时间
	/**
	 * w and m are whole numbers held as longs, while cost above stays as the server's string. A
	 * key missing from the JSON leaves its field at 0.
	 */
	private long w = 0;//--包周价格
	private long m = 0;//--包月价格

	public String getType() {
		return type;
	}

	public long getOrderID() {
		return orderID;
	}

	public long getObjectID() {
		return objectID;
	}

	public long getTeamID() {
		return teamID;
	}

	public long getHeadIcon() {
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

	public String getCost() {
		return cost;
	}

	public String getPlanDate() {
		return planDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public long getW() {
		return w;
	}

	public long getM() {
		return m;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * One bookable time slot. Its type can be changed after parsing through setType, so the same list
 * can also hold rows of another kind.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 医生的一个可预约时段；type 0 为代他人预约一行
 */
public class SelectReservationBean {

	private long objectID = 0;//--时段ID
	private String beginTime = null;//--开始时间
	private String endTime = null;//--结束时间
	/**
	 * Compare with equals, since the values are multi-letter strings such as "TO".
	 */
	private String status = null;//--E可预约 O已预约 TO已过期
	/**
	 * Stays 0 unless the JSON or setType sets it, so an instance built without a type counts as
	 * the type 0 row.
	 */
	private int type = 0;//--类型

	public long getObjectID() {
		return objectID;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

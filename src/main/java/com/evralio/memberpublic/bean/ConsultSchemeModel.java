/*
 * Read-only consultation record whose IDs and plan date are all text. planDate holds milliseconds
 * as a string, so it must be parsed to a long before it can be used as a time.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 健康咨询
 */
public class ConsultSchemeModel {

	private String objectID = null;//--记录ID
	private String doctorID = null;//--医生ID
	private String planDate = null;//--日期，毫秒
	private String detail = null;//--内容

	public String getObjectID() {
		return objectID;
	}

	public String getDoctorID() {
		return doctorID;
	}

	public String getPlanDate() {
		return planDate;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * One read-only electronic record entry, carrying the record's type, name and note plus the
 * doctor's ID, head icon, name and workplace. The field NAME is upper-case, and Gson matches keys
 * by the exact field name, so it maps only to a NAME key.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 电子病历的一条记录：report、prescription 或 psqi
 */
public class ElectronHistoryModel {

	private String type = null;//--类型
	private String objectID = null;//--记录ID
	private String planDate = null;//--日期
	private String NAME = null;//--名称
	private String note = null;//--备注
	/**
	 * Several image IDs share one string; for example, "11,12" splits into 11 and 12.
	 */
	private String imgID = null;//--图片ID，逗号分隔
	private String doctorID = null;//--医生ID
	private String headIcon = null;//--医生头像ID
	private String realName = null;//--医生姓名
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室

	public String getType() {
		return type;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getPlanDate() {
		return planDate;
	}

	public String getNAME() {
		return NAME;
	}

	public String getNote() {
		return note;
	}

	public String getImgID() {
		return imgID;
	}

	public String getDoctorID() {
		return doctorID;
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

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

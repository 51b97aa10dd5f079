/*
 * Doctor profile that can be passed whole between screens through Java serialization. The ID, head
 * icon and single fee are primitive longs, so unset values read as 0, whereas DoctorModel keeps
 * the same values as strings. objectID can be set but has no getter, and description can be read
 * but not set. toString writes all fields as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 医生详情，Serializable 以便传给填写病情、支付界面
 */
public class DoctorDetailBean implements Serializable {

	private long objectID = 0;//--医生ID
	private long headIcon = 0;//--头像ID
	private String realName = null;//--真实姓名
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室
	/**
	 * Because this is a long, a fee of 0 cannot be told apart from a fee that was never set.
	 */
	private long single = 0;//--单次咨询费
	private String description = null;//--简介
	private String favorite = null;//--是否收藏

	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	public long getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(long headIcon) {
		this.headIcon = headIcon;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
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

	public long getSingle() {
		return single;
	}

	public void setSingle(long single) {
		this.single = single;
	}

	public String getDescription() {
		return description;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

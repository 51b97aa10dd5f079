/*
 * Describes a collected doctor for display: identity, head icon, title, hospital, department,
 * price and rating texts for attitude, skill and timekeeping. It is Serializable, and toString
 * renders the fields as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.io.Serializable;

public class CollectDoctorModel implements Serializable {
	private long objectID = 0;//--记录ID
	private String realName = null;//--真实姓名
	/**
	 * The head icon is held as a long, not as an image address.
	 */
	private long headIcon = 0;// --头像
	private String title= null;//--职称
	private String hospital= null;//--医院
	private String department= null;//--科室
	/**
	 * The price is a long and defaults to 0 when never set.
	 */
	private long single= 0;//--售价
	private String attitude= null;//--态度
	private String leechcraft= null;//--技术
	private String timeKeeping= null;//--时间
	
	public long getObjectID() {
		return objectID;
	}

	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public long getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(long headIcon) {
		this.headIcon = headIcon;
	}

	/**
	 * Returns the stored title only after passing it through MemberPubulicUtil.getDoctorTitle. A
	 * value given to setTitle can therefore come back different from getTitle.
	 */
	public String getTitle() {
		return MemberPubulicUtil.getDoctorTitle(title);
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

	public String getAttitude() {
		return attitude;
	}

	public void setAttitude(String attitude) {
		this.attitude = attitude;
	}

	public String getLeechcraft() {
		return leechcraft;
	}

	public void setLeechcraft(String leechcraft) {
		this.leechcraft = leechcraft;
	}

	public String getTimeKeeping() {
		return timeKeeping;
	}

	public void setTimeKeeping(String timeKeeping) {
		this.timeKeeping = timeKeeping;
	}

	/**
	 * Gson reads fields directly rather than calling getters. The JSON therefore carries the raw
	 * title, not the converted text getTitle returns.
	 */
	@Override
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

/*
 * Team member record holding ID, name and avatar, all as Strings. The name can be read back, and
 * the other fields can only be written or serialized through toString.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 私家医生团队成员
 */
public class PrivateDoctorTeamModel {

	/**
	 * Stored as a String here, while other doctor beans keep objectID as a long.
	 */
	private String objectID = null;//--医生ID
	private String realName = null;//--真实姓名
	private String headIcon = null;//--头像ID

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

/*
 * Doctor info shown in the session list. It holds the ID and avatar ID as longs and the name and
 * title as Strings. It is read-only and filled from JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 会话列表中医生的信息
 */
public class SessionListDoctorMessageBean {

	private long objectID = 0;//--医生ID
	/**
	 * A numeric image ID, not a URL. It is 0 when the JSON omits it.
	 */
	private long headIcon = 0;//--头像ID
	private String realName = null;//--真实姓名
	private String title = null;//--职称

	public long getObjectID() {
		return objectID;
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

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

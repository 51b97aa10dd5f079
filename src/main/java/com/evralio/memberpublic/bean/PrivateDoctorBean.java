/*
 * One private doctor offer. It holds the doctor and team IDs, the avatar ID and display text, and
 * weekly and monthly prices as longs. It is filled only from JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 私家医生（团队）
 */
public class PrivateDoctorBean {

	/**
	 * objectID and teamID together identify the offer, because the same doctor can appear in
	 * different teams.
	 */
	private long objectID = 0;//--医生ID
	private long teamID = 0;//--团队ID
	private long headIcon = 0;//--头像ID
	private String realName = null;//--真实姓名
	private String title = null;//--职称
	private String hospital = null;//--医院
	private String department = null;//--科室
	/**
	 * Any price key missing from the JSON leaves the price at 0, so callers cannot tell zero from
	 * absent.
	 */
	private long w = 0;//--包周价格
	private long m = 0;//--包月价格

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

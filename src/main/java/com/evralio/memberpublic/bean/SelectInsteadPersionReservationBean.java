/*
 * A person the user can book for. It comes from JSON, but its name and phone can be overwritten
 * through setters.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 可代为预约的人
 */
public class SelectInsteadPersionReservationBean {

	private String realName = null;//--姓名
	private String tel = null;//--电话
	private String headIcon = null;//--头像
	/**
	 * Refers to the relationship record, not the person, so pass this value where a relation ID is
	 * expected.
	 */
	private long objectID = 0;//--关系ID

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public long getObjectID() {
		return objectID;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

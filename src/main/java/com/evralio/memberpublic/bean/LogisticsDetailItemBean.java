/*
 * One tracking step with its time and text. It is Serializable because it travels inside the list
 * of LogisticsDetailItemBaseBean.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 一条物流记录
 */
public class LogisticsDetailItemBean implements Serializable {

	private String time = null;//--时间
	private String status = null;//--内容

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

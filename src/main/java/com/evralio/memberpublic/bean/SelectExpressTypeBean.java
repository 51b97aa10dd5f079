/*
 * Courier option made of a display name and a code. It is read-only and filled from JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 快递公司
 */
public class SelectExpressTypeBean {

	private String name = null;//--名称
	/**
	 * The code is the value to send back, while name is only for display.
	 */
	private String type = null;//--编码

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

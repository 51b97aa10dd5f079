/*
 * Read-only delivery address, Serializable so it can be carried whole in an Intent or Bundle.
 * isDefault is text rather than a boolean, so a default address is found by comparing the string,
 * for example with equals("yes"), and a null value then counts as not default.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 送药地址，Serializable 以便在地址界面间传递
 */
public class DrugDeliveryAddressBean implements Serializable {

	private String addressID = null;//--地址ID
	private String name = null;//--收货人
	private String tel = null;//--电话
	private String region = null;//--省市区
	private String address = null;//--详细地址
	private String isDefault = null;//--是否默认：yes

	public String getAddressID() {
		return addressID;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getRegion() {
		return region;
	}

	public String getAddress() {
		return address;
	}

	public String getIsDefault() {
		return isDefault;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

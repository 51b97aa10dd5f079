/*
 * Tracking result passed whole between screens through Java serialization. Its list elements are
 * Serializable too, which the whole object needs in order to serialize. deliverystatus is a code
 * in text form, so compare it as a string such as "3", not as a number.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 物流查询结果，Serializable 以便传给物流详情界面
 */
public class LogisticsDetailItemBaseBean implements Serializable {

	private String number = null;//--运单号
	private String type = null;//--快递公司编码
	private String deliverystatus = null;//--1在途中 2派件中 3已签收 4派送失败
	private List<LogisticsDetailItemBean> list = null;//--物流记录

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public String getDeliverystatus() {
		return deliverystatus;
	}

	public List<LogisticsDetailItemBean> getList() {
		return list;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

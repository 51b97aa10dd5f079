/*
 * Read-only view of one drug delivery order, including its status history as a list of
 * DrugDeliveryOrderStatus. The money values are text, so nothing here checks that the total equals
 * the medical cost plus the transit fee.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 送药订单详情
 */
public class DrugDeliveryStatusBean {

	private String smOrderID = null;//--订单编号
	private String status = null;//--订单状态
	private String name = null;//--收货人
	private String tel = null;//--电话
	private String address = null;//--地址
	private List<DrugDeliveryOrderStatus> statusLog = null;//--状态记录
	private String totalCost = null;//--费用总计
	private String medicalCost = null;//--药费
	private String transit = null;//--运费
	/**
	 * Carrier and tracking number share one string. Splitting on the comma, for example "X,123",
	 * gives carrier X and number 123.
	 */
	private String sendSerialNumber = null;//--物流单号：快递公司,运单号
	private String picture = null;//--图片，逗号分隔

	public String getSmOrderID() {
		return smOrderID;
	}

	public String getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public List<DrugDeliveryOrderStatus> getStatusLog() {
		return statusLog;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public String getMedicalCost() {
		return medicalCost;
	}

	public String getTransit() {
		return transit;
	}

	public String getSendSerialNumber() {
		return sendSerialNumber;
	}

	public String getPicture() {
		return picture;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

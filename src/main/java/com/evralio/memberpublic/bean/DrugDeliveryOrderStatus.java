/*
 * Pairs a delivery status text with the time of the operation, and toString renders both as JSON
 * through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

public class DrugDeliveryOrderStatus {

	private String status= null;//--状态
	private long operateTime= 0;//--操作时间

	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public long getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}


	/**
	 * operateTime always appears in the output, while a null status is left out by Gson's
	 * defaults.
	 */
	@Override
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	
}

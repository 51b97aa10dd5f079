/*
 * Serializable record of one prescription and the doctor who wrote it. It holds the medical
 * history fields, diagnosis and advice texts (diet, herb preparation, sport, notes), the
 * prescription, order, doctor and user IDs, read state, and the doctor's display details. toString
 * renders everything as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class LinePrescriptionBean implements Serializable {
	private String description = null;//--描述
	private String detail = null;//--用法用量
	private String allergyHistory = null;//--主要字段，过敏史
	private String runsInFamilies = null;//--主要字段，家族史
	private String operationHistory = null;//--主要字段，手术史
	private String diagnosis = null;//--主要字段，诊断
	private String dietary = null;//--主要字段，饮食
	private String herbsMethod = null;//--主要字段，煎药方法，用法
	private String note = null;//--主要字段，注意事项
	/**
	 * IDs for the prescription, order and doctor are longs defaulting to 0. userID is a String, so
	 * the two kinds of ID are compared and passed differently.
	 */
	private long objectID = 0;//--主要字段，处方表ID
	private String sports = null;//--主要字段，运动
	private long orderID = 0;//--主要字段，关联的预约对象ID
	/**
	 * The end date is text while planDate is a long, so the two dates need different handling
	 * before they can be compared.
	 */
	private String actualEndDate = null;//--主要字段
	private long planDate = 0;//--主要字段
	/**
	 * The capitalised name is used as the JSON key "MarkRead" by Gson. The read state is free text
	 * with no fixed values enforced here.
	 */
	private String MarkRead = null;//--主要字段，是否阅读
	private long doctorID = 0;//--关联的医生对象ID
	private String userID = null;//--关联的用户对象ID
	/**
	 * The head icon is a long, not an image address.
	 */
	private long headIcon = 0;// --头像
	private String realName = null;// --真实姓名
	/**
	 * Returned unchanged, unlike CollectDoctorModel, whose getTitle converts the stored value.
	 */
	private String title = null;// --职称
	private String tel = null;// --电话
	private String hospital = null;// --医院	
	private String department = null;// --科室
	private String evaluateValue = null;// --评价


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAllergyHistory() {
		return allergyHistory;
	}

	public void setAllergyHistory(String allergyHistory) {
		this.allergyHistory = allergyHistory;
	}

	public String getRunsInFamilies() {
		return runsInFamilies;
	}

	public void setRunsInFamilies(String runsInFamilies) {
		this.runsInFamilies = runsInFamilies;
	}

	public String getOperationHistory() {
		return operationHistory;
	}

	public void setOperationHistory(String operationHistory) {
		this.operationHistory = operationHistory;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getDietary() {
		return dietary;
	}

	public void setDietary(String dietary) {
		this.dietary = dietary;
	}

	public String getHerbsMethod() {
		return herbsMethod;
	}

	public void setHerbsMethod(String herbsMethod) {
		this.herbsMethod = herbsMethod;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}



	public long getObjectID() {
		return objectID;
	}

	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	public String getSports() {
		return sports;
	}

	public void setSports(String sports) {
		this.sports = sports;
	}

	public long getOrderID() {
		return orderID;
	}

	public void setOrderID(long orderID) {
		this.orderID = orderID;
	}


	public String getActualEndDate() {
		return actualEndDate;
	}

	public void setActualEndDate(String actualEndDate) {
		this.actualEndDate = actualEndDate;
	}

	public long getPlanDate() {
		return planDate;
	}

	public void setPlanDate(long planDate) {
		this.planDate = planDate;
	}

	public String getMarkRead() {
		return MarkRead;
	}

	/**
	 * The parameter differs from the field only in case, so assigning without "this" still sets
	 * MarkRead.
	 */
	public void setMarkRead(String markRead) {
		MarkRead = markRead;
	}

	public long getDoctorID() {
		return doctorID;
	}

	public void setDoctorID(long doctorID) {
		this.doctorID = doctorID;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Stores the value as given. No check is made that it matches any member format.
	 */
	public void setUserID(String userID) {
		this.userID = userID;

	}
	
	
	public long getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(long headIcon) {
		this.headIcon = headIcon;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEvaluateValue() {
		return evaluateValue;
	}

	public void setEvaluateValue(String evaluateValue) {
		this.evaluateValue = evaluateValue;
	}
	
	
	
	

	/**
	 * Gson skips null fields by default, so an unfilled string field is absent from the JSON. The
	 * long fields always appear, showing 0 when unset.
	 */
	@Override
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

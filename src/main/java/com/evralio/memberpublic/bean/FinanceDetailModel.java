/*
 * Plain record of one bill with its type, payment time, actual and listed amounts, doctor, name,
 * payment type and channel, pay order and member. Every value is kept as a string. No toString
 * override is present, so printing an instance gives Object's default text rather than JSON.
 */
package com.evralio.memberpublic.bean;

public class FinanceDetailModel {

    /**
     * The record ID is a String here, while other beans in this package hold object IDs as long.
     */
    private String objectID; // --账单记录ID
    private String type;
    /**
     * The upper-case names APPLYPAYTIME, REALNAME and PAYTYPE are field names as written. Any
     * mapping by field name must use exactly this spelling.
     */
    private String APPLYPAYTIME;
    private String actualPay;
    private String cost;
    private String doctorID;
    private String REALNAME;
    private String PAYTYPE;
    private String paycanal;
    
	/**
	 * Fields have no initial value, so all of them are null until their setters run.
	 */
	private String payOrderID;
	private String memberid; // --用户ID
  
    
    
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getObjectID() {
		return objectID;
	}
	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
	public String getPaycanal() {
		return paycanal;
	}
	public void setPaycanal(String paycanal) {
		this.paycanal = paycanal;
	}
	public String getAPPLYPAYTIME() {
		return APPLYPAYTIME;
	}
	/**
	 * The parameter differs from the field only in letter case, so the unqualified assignment
	 * writes the field. The same holds for setREALNAME and setPAYTYPE.
	 */
	public void setAPPLYPAYTIME(String aPPLYPAYTIME) {
		APPLYPAYTIME = aPPLYPAYTIME;
	}
	public String getActualPay() {
		return actualPay;
	}
	public void setActualPay(String actualPay) {
		this.actualPay = actualPay;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getDoctorID() {
		return doctorID;
	}
	public void setDoctorID(String doctorID) {
		this.doctorID = doctorID;
	}
	public String getREALNAME() {
		return REALNAME;
	}
	public void setREALNAME(String rEALNAME) {
		REALNAME = rEALNAME;
	}
	public String getPAYTYPE() {
		return PAYTYPE;
	}
	public void setPAYTYPE(String pAYTYPE) {
		PAYTYPE = pAYTYPE;
	}
	public String getPayOrderID() {
		return payOrderID;
	}
	public void setPayOrderID(String payOrderID) {
		this.payOrderID = payOrderID;
	}
	public String getMemberid() {
		return memberid;
	}
	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}
	
	
	
	
  
}

/*
 * Serializable description of a hospital or enterprise entry: ID, name, charge flag, medicine
 * type, picture, two amounts and a description. toString renders it as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class EnterpriseBean implements Serializable {
	private String hospitalID= null;
	/**
	 * The upper-case field name is used unchanged by Gson, so it appears as "NAME" in toString
	 * output.
	 */
	private String NAME= null;
	private String isCharge= null;
	private String medicineType= null;
	private String picture= null;
	/**
	 * charge and transit are longs starting at 0, so an unset value cannot be told apart from
	 * zero.
	 */
	private long charge= 0;
	private long transit= 0;
	private String description = null;
	

	public String getHospitalID() {
		return hospitalID;
	}

	public void setHospitalID(String hospitalID) {
		this.hospitalID = hospitalID;
	}

	public String getNAME() {
		return NAME;
	}

	/**
	 * The parameter name differs from the field only in case, so the plain assignment still
	 * targets the field without "this".
	 */
	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getIsCharge() {
		return isCharge;
	}

	public void setIsCharge(String isCharge) {
		this.isCharge = isCharge;
	}

	public String getMedicineType() {
		return medicineType;
	}

	public void setMedicineType(String medicineType) {
		this.medicineType = medicineType;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public long getCharge() {
		return charge;
	}

	public void setCharge(long charge) {
		this.charge = charge;
	}

	public long getTransit() {
		return transit;
	}

	public void setTransit(long transit) {
		this.transit = transit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

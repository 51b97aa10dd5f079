/*
 * Row of the blood pressure drug table, Serializable so that a chosen drug can be passed whole.
 * The no-argument constructor leaves ID at 0 and every text field null. The four-argument
 * constructor fills the text fields but still leaves ID at 0 until setID is called. toString
 * renders the fields as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 降压药表，Serializable 以便从选择药品界面返回
 */
public class BloodPressureDrugBean implements Serializable {

	private int ID = 0;//--主键
	private String drug_name = null;//--药物名称
	private String daily_dose = null;//--每天剂量
	private String user_num = null;//--分服次数，存入 use_num 列
	private String unit = null;//--单位

	public BloodPressureDrugBean() {
	}

	public BloodPressureDrugBean(String drug_name, String daily_dose, String user_num, String unit) {
		this.drug_name = drug_name;
		this.daily_dose = daily_dose;
		this.user_num = user_num;
		this.unit = unit;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getDrug_name() {
		return drug_name;
	}

	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}

	public String getDaily_dose() {
		return daily_dose;
	}

	public void setDaily_dose(String daily_dose) {
		this.daily_dose = daily_dose;
	}

	public String getUser_num() {
		return user_num;
	}

	public void setUser_num(String user_num) {
		this.user_num = user_num;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

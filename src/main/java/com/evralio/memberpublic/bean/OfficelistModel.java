/*
 * Department record whose fields are all Strings, even the order, flag and level fields. It can be
 * filled by the setters or from JSON, and toString dumps it as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 科室
 */
public class OfficelistModel {

	private String id = null;//--科室ID
	private String name = null;//--名称
	private String description = null;//--描述
	/**
	 * Stored as text, so any numeric ordering or comparison needs the value parsed first.
	 */
	private String displayIdx = null;//--顺序
	/**
	 * Also text, so checking it means comparing strings, not booleans.
	 */
	private String enabled = null;//--是否可用
	private String level = null;//--级别
	private String parentID = null;//--上级科室ID

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayIdx(String displayIdx) {
		this.displayIdx = displayIdx;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

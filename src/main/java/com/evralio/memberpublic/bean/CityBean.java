/*
 * Immutable city entry whose ID, name and district list are set in the constructor. The list is
 * kept by reference, so later edits to it show through getAreas.
 */
package com.evralio.memberpublic.bean;

import java.util.List;

/**
 * 市，由 assets/addessinfo.txt 的 City 解析，带下属的区
 */
public class CityBean {

	private String id = null;//--市ID
	private String name = null;//--市名称
	private List<AreaBean> areas = null;//--下属的区

	public CityBean(String id, String name, List<AreaBean> areas) {
		this.id = id;
		this.name = name;
		this.areas = areas;
	}

	public String getName() {
		return name;
	}

	public List<AreaBean> getAreas() {
		return areas;
	}
}

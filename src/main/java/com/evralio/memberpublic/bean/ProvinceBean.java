/*
 * Province node with its list of cities. It is filled through setters while the address asset is
 * parsed. Unlike the other beans it has no JSON toString.
 */
package com.evralio.memberpublic.bean;

import java.util.List;

/**
 * 省，由 assets/addessinfo.txt 的 Province 解析，带下属的市
 */
public class ProvinceBean {

	private String id = null;//--省ID
	private String name = null;//--省名称
	/**
	 * Stays null until setCitys is called, so callers must null-check it before looping.
	 */
	private List<CityBean> citys = null;//--下属的市

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityBean> getCitys() {
		return citys;
	}

	public void setCitys(List<CityBean> citys) {
		this.citys = citys;
	}
}

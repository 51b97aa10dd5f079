/*
 * Immutable pair of district ID and name, set once in the constructor; only the name can be read
 * back.
 */
package com.evralio.memberpublic.bean;

/**
 * 区（县），由 assets/addessinfo.txt 的 District 解析
 */
public class AreaBean {

	private String id = null;//--区ID
	private String name = null;//--区名称

	public AreaBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

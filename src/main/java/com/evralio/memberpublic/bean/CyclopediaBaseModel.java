/*
 * Wrapper around a data list of CyclopediaModel articles. getData may return null, and toString
 * prints the list as JSON.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 文章列表
 */
public class CyclopediaBaseModel {

	private List<CyclopediaModel> data = null;//--列表

	public List<CyclopediaModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

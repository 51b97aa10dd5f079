/*
 * Wrapper around a data list of ImageArrayModel, the element type that SlideShowViewAdapter pages.
 * That adapter shows null data as zero pages.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 轮播广告列表
 */
public class ImageArrayBaseModel {

	private List<ImageArrayModel> data = null;//--列表

	public List<ImageArrayModel> getData() {
		return data;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

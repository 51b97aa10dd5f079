/*
 * One article entry in which the favourite flag is the only field a caller can change, so a
 * toggled bookmark can be recorded on the same object. objectID is already a long, the same type
 * as the objectID extra that SlideShowViewAdapter builds by parsing text.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 文章
 */
public class CyclopediaModel {

	private long objectID = 0;//--文章ID
	private String title = null;//--标题
	private String partcontent = null;//--摘要
	private String titleimg = null;//--标题图片地址
	private String url = null;//--文章页面地址
	private String favorite = null;//--是否收藏

	public long getObjectID() {
		return objectID;
	}

	public String getTitle() {
		return title;
	}

	public String getPartcontent() {
		return partcontent;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public String getUrl() {
		return url;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	@Override
	public String toString(){
		return new Gson().toJson(this);
	}
}

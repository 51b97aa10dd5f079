/*
 * Holds one banner item: its ID, image address, display position, jump target, summary text, title
 * image and title. toString renders the item as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

/**
 * 轮播广告的javabean
 *
 */
public class ImageArrayModel{

	private String objectID;// 对象id
	private String imgURL;// 对象显示的图片地址
	/**
	 * The position is held as text. If items are ordered by this value as a string, "10" sorts
	 * before "2".
	 */
	private String displayIdx;// 顺序
	private String hrefURL;// 跳转页面
	private String partcontent;
	private String titleimg;
	private String title;
	
	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getDisplayIdx() {
		return displayIdx;
	}

	public void setDisplayIdx(String displayIdx) {
		this.displayIdx = displayIdx;
	}
	public String getHrefURL() {
		return hrefURL;
	}

	public void setHrefURL(String hrefURL) {
		this.hrefURL = hrefURL;
	}
				
	public String getPartcontent() {
		return partcontent;
	}

	public void setPartcontent(String partcontent) {
		this.partcontent = partcontent;
	}

	public String getTitleimg() {
		return titleimg;
	}
	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Fields left null are skipped by Gson's default settings, so a partly filled item prints only
	 * the fields it has.
	 */
	@Override
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

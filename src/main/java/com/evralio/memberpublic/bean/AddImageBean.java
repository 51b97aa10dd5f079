/*
 * Mutable holder for one grid cell: its type code, its path or URL, and an uploaded flag that can
 * be set but has no getter here.
 */
package com.evralio.memberpublic.bean;

/**
 * 图片选择网格的一项：imageType 0 为添加按钮，1 为待上传的本地图片，也可为图片资源ID
 */
public class AddImageBean {

	private int imageType = 0;//--图片类型
	private String imageUrl = null;//--图片地址或本地路径
	private boolean update = false;//--是否已上传

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}

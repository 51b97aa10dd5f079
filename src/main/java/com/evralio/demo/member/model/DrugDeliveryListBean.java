/*
 * Plain data holder for one delivery group: its display name, its icon resource ID and its order
 * list. All fields start as null or zero until set.
 */
package com.evralio.demo.member.model;

import java.util.List;

/**
 * 药品配送列表的分组（未完成/已完成）
 */
public class DrugDeliveryListBean {

	private String name = null;//--分组名称
	/**
	 * The list adapter passes this straight to setImageResource, so it must be a drawable resource
	 * ID.
	 */
	private int itemIcon = 0;//--分组图标资源ID
	private List<DrugDeliveryListItemBean> list = null;//--分组下的订单

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(int itemIcon) {
		this.itemIcon = itemIcon;
	}

	public List<DrugDeliveryListItemBean> getList() {
		return list;
	}

	public void setList(List<DrugDeliveryListItemBean> list) {
		this.list = list;
	}
}

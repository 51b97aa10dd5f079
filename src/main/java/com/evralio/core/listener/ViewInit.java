package com.evralio.core.listener;

import android.os.Bundle;

/**
 * View的初始化
 */
public interface ViewInit
{

	/**
	 * 初始化view从xml
	 * @throws Exception
	 */
	void initViewFromXML(Bundle savedInstanceState) throws Exception;

	/**
	 * 初始化数据
	 * @throws Exception
	 */
	void initData() throws Exception;

	/**
	 * 填充view
	 * @throws Exception
	 */
	void fillView() throws Exception;

	/**
	 * Last of the four init steps; declared to throw so implementers can propagate any failure.
	 */
	void initListener() throws Exception;

}

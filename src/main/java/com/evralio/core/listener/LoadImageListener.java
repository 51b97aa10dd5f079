/*
 * Callbacks an image loader invokes around a load, ending with the loaded Glide drawable.
 */
package com.evralio.core.listener;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * 加载图片进度
 */
public interface LoadImageListener {
	/**
	 * 开始加载
	 */
	void onStart();

	void onStop(GlideDrawable resource);
}

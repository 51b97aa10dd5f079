/*
 * Wraps Glide in one shared instance so every screen loads images with the same request setup:
 * full disk caching, centre cropping, no fade animation, and a placeholder and error image set
 * once through init. The overloads differ in three ways: the lifecycle host handed to Glide
 * (Fragment, FragmentActivity, Activity or Context), the source (URL string, File or drawable
 * resource id), and whether a fixed pixel size replaces the view's measured size. The placeholder
 * and error ids are static, so init should run before the first load; loads made earlier use 0 for
 * both. One URL overload also forwards start and ready events to a LoadImageListener.
 */
package com.evralio.core.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evralio.core.listener.LoadImageListener;

import java.io.File;

/**
 * Glide加载图片工具类扩展
 */
public class GlideImageLoaderUtils
{

	/**
	 * Private so the only instance comes from getInstance.
	 */
	private GlideImageLoaderUtils() {
	}

	/**
	 * Created lazily by getInstance; static so all callers share it.
	 */
	private static GlideImageLoaderUtils mImageLoaderUtil = null;
	/**
	 * Static, so one init call affects every later load from any caller; 0 until init runs.
	 */
	private static int mPlaceholderResId = 0;
	/**
	 * Drawable shown when a load fails; it has the same static sharing and zero default as the
	 * placeholder.
	 */
	private static int mErrorResId = 0;
	/**
	 * ALL caches both the original source data and the transformed result on disk, so a revisited
	 * URL is read back from disk rather than downloaded again.
	 */
	private static final DiskCacheStrategy mDiskCacheStrategy = DiskCacheStrategy.ALL;

	/**
	 * 获取GlideImageLoaderUtils实例
	 * @return
	 */
	public static GlideImageLoaderUtils getInstance() {
		// The first check skips the lock once the instance exists, keeping later calls cheap.
		if (null == mImageLoaderUtil) {
			synchronized (GlideImageLoaderUtils.class) {
				// Checked again under the class lock because two threads may both have passed the
				// outer check; only the first one creates the instance.
				if (null == mImageLoaderUtil) {
					mImageLoaderUtil = new GlideImageLoaderUtils();
				}
			}
		}
		return mImageLoaderUtil;
	}

	/**
	 * 初始化图片加载资源参数
	 * @param placeholderResId 占位图资源id
	 * @param errorResId 出错时显示的资源图片id
	 */
	public void init(int placeholderResId, int errorResId) {
		// Only requests built after this call pick up the new ids; a request already built keeps
		// the ids it was given.
		mPlaceholderResId = placeholderResId;
		mErrorResId = errorResId;
	}

	/**
	 * 加载网络图片,
	 * @param fragment
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(Fragment fragment, ImageView imageView,
			String url) {
		// Glide.with(fragment) ties the request to the fragment's lifecycle, so it pauses and is
		// cleared with it. into() starts the load and replaces any earlier request on the same
		// ImageView.
		Glide.with(fragment).load(url).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param fragment
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(Fragment fragment, ImageView imageView,
			String url, int width, int height) {
		// override fixes the decoded size in pixels, e.g. 200 x 200, instead of waiting for the
		// ImageView to be measured; centerCrop then scales the image to cover that box and trims
		// the overflow.
		Glide.with(fragment).load(url).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().override(width, height)
				.placeholder(mPlaceholderResId).error(mErrorResId).dontAnimate()
				.into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param fragmentActivity
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(FragmentActivity fragmentActivity,
			ImageView imageView, String url) {
		// Same request, bound to the FragmentActivity's lifecycle rather than a fragment's.
		Glide.with(fragmentActivity).load(url)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.placeholder(mPlaceholderResId).error(mErrorResId)
				.dontAnimate().into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param fragmentActivity
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(FragmentActivity fragmentActivity,
			ImageView imageView, String url, int width, int height) {
		Glide.with(fragmentActivity).load(url)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.override(width, height).placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param activity
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(Activity activity, ImageView imageView, String url) {
		// Plain Activity host; Glide follows this activity's lifecycle.
		Glide.with(activity).load(url).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param activity
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(Activity activity, ImageView imageView, String url,
			int width, int height) {
		Glide.with(activity).load(url).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().override(width, height)
				.placeholder(mPlaceholderResId).error(mErrorResId).dontAnimate()
				.into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param context
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(Context context, ImageView imageView, String url) {
		// With a Context, Glide picks the lifecycle from the context's type; an application
		// context makes the request live as long as the app.
		Glide.with(context).load(url).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
	 * 加载网络图片,
	 * @param context
	 * @param imageView
	 * @param url
	 * @param loadImageListener
	 */
	public void loadUrlImage(Context context, ImageView imageView, String url,
			final LoadImageListener loadImageListener) {
		// Loads into a custom target rather than the ImageView so the listener can be notified; a
		// null listener makes this behave like the plain Context overload. Nothing is forwarded on
		// failure: the error drawable is shown, but the listener is not called.
		Glide.with(context).load(url).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(
						new GlideDrawableImageViewTarget(imageView)
				{
							// This is the target's lifecycle start hook, driven by the host that
							// Glide is bound to.
							@Override
							public void onStart() {
								// super runs first so the base target's own start handling is kept
								// before the listener is told.
								super.onStart();
								// The null check lets callers pass no listener.
								if (null != loadImageListener) {
									loadImageListener.onStart();
								}
							}

					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
						// super places the drawable into the ImageView, so the listener runs only
						// after the image is already shown.
						super.onResourceReady(resource, animation);
						if (null != loadImageListener) {
							// Receives the same drawable that was just displayed.
							loadImageListener.onStop(resource);
						}
					}
				});
	}

	/**
	 * 加载网络图片,
	 * @param context
	 * @param imageView
	 * @param url
	 */
	public void loadUrlImage(Context context, ImageView imageView, String url,
			int width, int height) {
		// Names DiskCacheStrategy.ALL directly; it equals mDiskCacheStrategy today but would not
		// follow an edit to that field.
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop().override(width, height)
				.placeholder(mPlaceholderResId).error(mErrorResId).dontAnimate()
				.into(imageView);
	}


	/**
     * 加载文件图片,
     * @param fragment
     * @param imageView
     * @param file
     */
	public void loadFileImage(Fragment fragment, ImageView imageView,
			File file) {
		// Local file source; the same caching, crop, placeholder and error rules as the URL loads
		// apply.
		Glide.with(fragment).load(file).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
                .error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载文件图片,
     * @param fragment
     * @param imageView
     * @param file
     */
	public void loadFileImage(Fragment fragment, ImageView imageView,
			File file, int width, int height) {
		// Sized file load; width and height are in pixels.
		Glide.with(fragment).load(file).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().override(width, height)
				.placeholder(mPlaceholderResId).error(mErrorResId).dontAnimate()
				.into(imageView);
	}

	/**
     * 加载文件图片,
     * @param fragmentActivity
     * @param imageView
     * @param file
     */
	public void loadFileImage(FragmentActivity fragmentActivity,
			ImageView imageView, File file) {
		// File load tied to a FragmentActivity's lifecycle.
		Glide.with(fragmentActivity).load(file)
                .diskCacheStrategy(mDiskCacheStrategy).centerCrop()
                .placeholder(mPlaceholderResId).error(mErrorResId)
                .dontAnimate().into(imageView);
	}

	/**
     * 加载文件图片,
     * @param fragmentActivity
     * @param imageView
     * @param file
     */
	public void loadFileImage(FragmentActivity fragmentActivity,
			ImageView imageView, File file, int width, int height) {
		Glide.with(fragmentActivity).load(file)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.override(width, height).placeholder(mPlaceholderResId)
                .error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载文件图片,
     * @param activity
     * @param imageView
     * @param file
     */
	public void loadFileImage(Activity activity, ImageView imageView, File file) {
		// File load tied to an Activity's lifecycle.
		Glide.with(activity).load(file).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载文件图片,
     * @param activity
     * @param imageView
     * @param file
     */
	public void loadFileImage(Activity activity, ImageView imageView, File file,
			int width, int height) {
		Glide.with(activity).load(file).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().override(width, height)
				.placeholder(mPlaceholderResId).error(mErrorResId).dontAnimate()
				.into(imageView);
	}

	/**
     * 加载文件图片,
     * @param context
     * @param imageView
     * @param file
     */
	public void loadFileImage(Context context, ImageView imageView, File file) {
		// File load with a Context, whose type decides the lifecycle Glide uses.
		Glide.with(context).load(file).diskCacheStrategy(mDiskCacheStrategy)
				.centerCrop().placeholder(mPlaceholderResId)
                .error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载文件图片,
     * @param context
     * @param imageView
     * @param file
     */
	public void loadFileImage(Context context, ImageView imageView, File file,
			int width, int height) {
		// Like the sized Context URL load, this names DiskCacheStrategy.ALL directly instead of
		// the shared field.
		Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop().override(width, height)
				.placeholder(mPlaceholderResId).error(mErrorResId).dontAnimate()
				.into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param fragment
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(Fragment fragment, ImageView imageView,
			int imageResId) {
		// An int passed to load is treated as an Android drawable resource id, loaded with the
		// same options as the other sources.
		Glide.with(fragment).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.placeholder(mPlaceholderResId).error(mErrorResId)
                .dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param fragment
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(Fragment fragment, ImageView imageView,
			int imageResId, int width, int height) {
		Glide.with(fragment).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.override(width, height).placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param fragmentActivity
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(FragmentActivity fragmentActivity,
			ImageView imageView, int imageResId) {
		// Resource load tied to a FragmentActivity's lifecycle.
		Glide.with(fragmentActivity).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.placeholder(mPlaceholderResId).error(mErrorResId)
				.dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param fragmentActivity
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(FragmentActivity fragmentActivity,
			ImageView imageView, int imageResId, int width, int height) {
		Glide.with(fragmentActivity).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.override(width, height).placeholder(mPlaceholderResId)
				.error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param activity
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(Activity activity, ImageView imageView,
			int imageResId) {
		// Resource load tied to an Activity's lifecycle.
		Glide.with(activity).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.placeholder(mPlaceholderResId).error(mErrorResId)
                .dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param activity
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(Activity activity, ImageView imageView,
			int imageResId, int width, int height) {
		Glide.with(activity).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.override(width, height).placeholder(mPlaceholderResId)
                .error(mErrorResId).dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param context
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(Context context, ImageView imageView,
			int imageResId) {
		// Resource load with a Context host.
		Glide.with(context).load(imageResId)
				.diskCacheStrategy(mDiskCacheStrategy).centerCrop()
				.placeholder(mPlaceholderResId).error(mErrorResId)
                .dontAnimate().into(imageView);
	}

	/**
     * 加载资源文件图片,
     * @param context
     * @param imageView
     * @param imageResId 图片的id
     */
	public void loadResIdImage(Context context, ImageView imageView,
			int imageResId, int width, int height) {
		// This sized load also names DiskCacheStrategy.ALL directly rather than the shared field.
		Glide.with(context).load(imageResId)
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
				.override(width, height).placeholder(mPlaceholderResId)
                .error(mErrorResId).dontAnimate().into(imageView);
	}


	/**
	 * @return 返回 mPlaceholderResId
	 */
	public int getPlaceholderResId() {
		// Returns the shared static id, or 0 if init has never run.
		return mPlaceholderResId;
	}

}

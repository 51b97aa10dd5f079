/*
 * Application subclass that stores itself in a static field on creation, so code without a Context
 * can reach it and read the screen size.
 */
package com.evralio.core;

import android.app.Application;

/**
 * 基础 Application：提供全局实例与屏幕尺寸
 */
public class BaseApplication extends Application {

    private static BaseApplication instance = null;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
    }

    /**
     * 屏幕宽度（像素）
     */
    public int getDiaplayWidth() {
        // The pixel values follow the current orientation, so width and height swap on rotation.
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public int getDiaplayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Process-wide stack of live activities. BaseActivity pushes itself in onCreate, popActivity
 * removes and finishes a screen, and removeActivity drops one that is already destroyed.
 */
package com.evralio.core.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 页面栈：页面创建时入栈，关闭或销毁时出栈
 */
public class ScreenManager {

    private static ScreenManager instance = null;

    /**
     * Holds strong references to activities until removeActivity runs.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        // The contains check keeps one entry per activity instance.
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 关闭页面并移出栈
     */
    public synchronized void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing a screen that is not in the stack does nothing.
        activityStack.remove(activity);
        // Skipping finish on an activity that is already finishing avoids a second finish call.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 只移出栈，用于页面已经销毁时
     */
    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }
}

/*
 * Process-wide wrapper over one private SharedPreferences file, created on the first getInstance
 * call and reused afterwards.
 */
package com.evralio.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，所有数据存放在同一个文件中
 */
public class PreferenceHelper {

    private static final String PREFERENCE_NAME = "core_preference";

    private static PreferenceHelper instance = null;

    private SharedPreferences mPreferences = null;

    private PreferenceHelper(Context context) {
        // The application context is kept, so the singleton does not hold on to the first caller's
        // activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context argument.
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 清空全部数据
     */
    public void removeAll() {
        // Clears every key in the shared file, including keys written by other callers.
        mPreferences.edit().clear().commit();
    }
}

/*
 * Application base that keeps a static reference to the running instance. It exposes the
 * label-based app name, a tag that subclasses override, and a flag that is true for debuggable
 * builds.
 */
package com.evralio.memberpublic;

import android.content.pm.ApplicationInfo;

import com.evralio.core.BaseApplication;

/**
 * 会员端公共 Application：应用名称、应用标识（为 1 时开放微信支付与分享）、开发模式
 */
public class BaseMemberApplication extends BaseApplication {
    private static BaseMemberApplication instance = null;

    public static BaseMemberApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that work started by the base onCreate can already
        // reach getInstance(). Before onCreate runs, getInstance() returns null.
        instance = this;
        super.onCreate();
    }

    /**
     * 应用名称（清单中的 label）
     */
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * 应用标识，子类覆盖；1 表示开放微信支付与分享
     */
    public int getAppTag() {
        return 0;
    }

    /**
     * 开发模式：可调试的构建
     */
    public boolean getDevMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

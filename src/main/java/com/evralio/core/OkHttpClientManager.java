/*
 * Holds one lazily created OkHttpClient, so every request shares a single connection pool and
 * dispatcher; callers reach it through getInstance().getHttpClient().
 */
package com.evralio.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局唯一的 OkHttpClient，所有请求共用其连接池和线程池
 */
public class OkHttpClientManager {

    private static OkHttpClientManager instance = null;

    private OkHttpClient mHttpClient = null;

    private OkHttpClientManager() {
        // Connects and reads give up after 30 seconds; writes give up after 60 seconds.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so that concurrent first calls cannot build two clients.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }
}

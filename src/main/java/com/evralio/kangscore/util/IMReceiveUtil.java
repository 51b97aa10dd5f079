/*
 * Downloads a voice attachment over OkHttp into a local cache folder and returns the absolute path
 * of the saved file. The file name comes from the last path segment of the address. The call
 * blocks in execute() until the whole body is written, so it has to run off the main thread.
 */
package com.evralio.kangscore.util;

import android.text.TextUtils;

import com.evralio.core.OkHttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 接收消息时下载语音文件
 */
public class IMReceiveUtil {

    /**
     * 把远程语音文件下载到 cacheDir，返回本地文件路径
     */
    public String downloadVoiceFile(String cacheDir, String remoteUrl) throws Exception {
        if (TextUtils.isEmpty(remoteUrl)) {
            throw new Exception("语音文件地址为空。");
        }
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            // If the folder cannot be created, the FileOutputStream below throws instead.
            dir.mkdirs();
        }
        String fileName = getFileName(remoteUrl);
        File file = new File(dir, fileName);
        Request request = new Request.Builder().url(remoteUrl).build();
        Response response = OkHttpClientManager.getInstance().getHttpClient().newCall(request).execute();
        try {
            // Any non-2xx reply or missing body throws with the HTTP code. The outer finally still
            // closes the response.
            if (!response.isSuccessful() || response.body() == null) {
                throw new Exception("语音文件下载失败：" + response.code());
            }
            InputStream in = response.body().byteStream();
            // An existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 取地址最后一段作文件名，没有扩展名时补 .amr
     */
    private String getFileName(String remoteUrl) {
        String path = remoteUrl;
        // The query string is dropped first. For example, …/a/v123?t=1 gives v123, which has no
        // dot and becomes v123.amr. An address ending in a slash gets the current millis as its
        // name.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        if (!name.contains(".")) {
            name = name + ".amr";
        }
        return name;
    }
}

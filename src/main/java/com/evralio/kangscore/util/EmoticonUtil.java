/*
 * Builds a static map from emoticon names to their paths under the assets emoticon folder, at most
 * once per process.
 */
package com.evralio.kangscore.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;

/**
 * 表情资源：启动聊天输入框时建立 assets/emoticon 下表情图片的索引（表情名 → assets 路径），只建立一次
 */
public class EmoticonUtil {

    private static final String EMOTICON_DIR = "emoticon";

    private static final ArrayMap<String, String> emoticonMap = new ArrayMap<String, String>();

    private static boolean isInit = false;

    public static synchronized void initEmoji(Context context) {
        if (isInit || context == null) {
            return;
        }
        try {
            String[] files = context.getAssets().list(EMOTICON_DIR);
            if (files != null) {
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    // For example, smile.png maps smile to emoticon/smile.png. A name with no dot,
                    // or with its only dot at index 0, keeps its full name as the key. A repeated
                    // key overwrites the earlier entry.
                    emoticonMap.put(dot > 0 ? file.substring(0, dot) : file, EMOTICON_DIR + "/" + file);
                }
            }
            // The flag is set only after the listing succeeds, so an exception leaves it false and
            // the next call tries again.
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

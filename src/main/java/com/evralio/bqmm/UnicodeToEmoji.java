/*
 * Builds, at most once per process, a map from each file name under assets/emoji (extension
 * removed) to its assets path, for systems whose font lacks color emoji. On KitKat and later it
 * only marks itself done and builds nothing.
 */
package com.evralio.bqmm;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

/**
 * Unicode 表情兼容：系统字体不带彩色表情（4.4 以下）时，建立 assets/emoji 下表情图片的索引（码点 → assets 路径），只建立一次
 */
public class UnicodeToEmoji {

    private static final String EMOJI_DIR = "emoji";

    private static final ArrayMap<String, String> emojiMap = new ArrayMap<String, String>();

    private static boolean isInit = false;

    public static synchronized void initPhotos(Context context) {
        if (isInit || context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isInit = true;
            return;
        }
        try {
            String[] files = context.getAssets().list(EMOJI_DIR);
            if (files != null) {
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    // A file named smile.png becomes key smile with path emoji/smile.png; a name
                    // whose only dot is at index 0 keeps its full name as the key.
                    emojiMap.put(dot > 0 ? file.substring(0, dot) : file, EMOJI_DIR + "/" + file);
                }
            }
            // isInit is set only after the listing succeeds, so a failed listing is tried again on
            // the next call.
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.evralio.kangs;

import android.os.Environment;

public class KangsCachePathConstants {

    /**
     * Both paths are computed once, when the class loads. Reassigning the root later does not
     * change the evralio path.
     */
    public static String CACHE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String KANGS_CACHE_ROOT_PATH = CACHE_ROOT_PATH + "/evralio";

}

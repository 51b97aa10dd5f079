/*
 * Lazily created singleton that holds the log directory and the log file name.
 */
package com.evralio.kangscore;

import android.os.Environment;

/**
 * kangs 模块常量：日志目录（外部存储 /evralio/log）与日志文件名
 */
public class KangsConstants {

    private static KangsConstants instance = null;

    /**
     * Computed once, when the singleton is created, from the external storage root.
     */
    private String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/evralio/log";

    private String logFileName = "kangs_log.txt";

    private KangsConstants() {
    }

    /**
     * synchronized, so first calls from several threads at once still create only one instance.
     */
    public static synchronized KangsConstants getInstance() {
        if (instance == null) {
            instance = new KangsConstants();
        }
        return instance;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getLogFileName() {
        return logFileName;
    }
}

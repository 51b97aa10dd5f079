/*
 * Writes log text to files under the configured log path and reads it back. The day variants build
 * the file name from the current date. Writing is synchronized on the class, so writes from
 * different threads run one at a time, while reads take no lock.
 */
package com.evralio.kangscore.logger;

import com.evralio.core.util.FileHelper;
import com.evralio.kangscore.KangsConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInfo {
	public static synchronized void saveToDayLogToFile(String txt)throws Exception{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// The file name is the yyyy-MM-dd date, an underscore, then the configured log name, and
		// each entry is followed by a tab and two newlines.
		saveLogToFile(txt + "\t\n\n", sf.format(new Date(System.currentTimeMillis())) + "_" + KangsConstants.getInstance().getLogFileName());
	}
	
	public static synchronized void saveLogToFile(String txt,String fileName)throws Exception{
		FileHelper.saveStringToFile(KangsConstants.getInstance().getLogPath(), fileName, txt);
	}
	
	public static String readToDayLog() throws Exception {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return readLog(sf.format(new Date(System.currentTimeMillis())) + "_" + KangsConstants.getInstance().getLogFileName());
	}
	
	public static String readLog(String fileName)throws Exception{
		return FileHelper.getStringFromFile(KangsConstants.getInstance().getLogPath(), fileName);
	}
}

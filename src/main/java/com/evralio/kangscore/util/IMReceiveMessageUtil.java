/*
 * Stores a received IM message locally. It first saves or updates the conversation's session row,
 * and only if that returns a positive session id does it save the message under that id. A voice
 * message with no local file is downloaded on a background thread and saved there; if the message
 * has no duration, one is worked out from the file first. All other messages are saved on the
 * calling thread.
 */
package com.evralio.kangscore.util;

import android.text.TextUtils;

import com.evralio.core.logger.MLog;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.kangscore.listener.OnSaveMessageListener;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 接收到消息保存到本地
 * 
 * 
 */
public class IMReceiveMessageUtil {

	/**
	 * Same as the four-argument form, with no save listener.
	 */
	public static void saveMessageToLocal(ECMessage message,String voicCachePath, int isRead) {
		saveMessageToLocal(message, voicCachePath, isRead,null);
	}
	
	/**
	 * 保存消息到本地
	 * @param message 消息内容
	 * @param isRead 是否已读
	 */
	public static void saveMessageToLocal(final ECMessage message,final String voicCachePath, final int isRead, final OnSaveMessageListener onSaveMessageListener) {
		// A session id of zero or less skips the message save entirely.
		long sessionId = saveMessageToSessionTabel(message,isRead);
		if(sessionId > 0){
			saveMessageToMessageTabel(message,voicCachePath,sessionId,isRead,onSaveMessageListener);
		}
	}
	
	/**
	 * Returns the database result only on the synchronous paths. The download path returns 0 at
	 * once, before the row exists, and it is the only path that calls onSaveMessageListener.
	 */
	public static long saveMessageToMessageTabel(final ECMessage message,final String voicCachePath, final long sessionTabId, final int isRead, final OnSaveMessageListener onSaveMessageListener) {
		long result;
		if (message.getType() == ECMessage.Type.VOICE) {
			final ECVoiceMessageBody body = (ECVoiceMessageBody) message.getBody();
			if(TextUtils.isEmpty(body.getLocalUrl())){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							try {
								IMReceiveUtil imReceiveUtil = new IMReceiveUtil();
								String filePath = imReceiveUtil.downloadVoiceFile(voicCachePath, body.getRemoteUrl());
								if(body.getDuration() <= 0){
									body.setDuration(getAmrDuration(new File(filePath)));
								}
								body.setLocalUrl(filePath);
							}catch (Exception e) {
								// A failed download still saves the message, without a local file.
								e.printStackTrace();
							}
							// Saving happens after the local path is set, so the stored row points
							// at the file when the download worked.
							MemberChatDBManager.getInstance().saveECMessage(message, sessionTabId, isRead);
							if(onSaveMessageListener != null){
								onSaveMessageListener.onSaveSuccess(message);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}	
					}
				}).start();
				result = 0;
			}else{
				result = MemberChatDBManager.getInstance().saveECMessage(message, sessionTabId, isRead);
			}
		}else{
			result = MemberChatDBManager.getInstance().saveECMessage(message, sessionTabId, isRead);
		}
		return result;
	}
	
	/**
	 * 按AMR帧数计算语音时长（秒）
	 */
    public static int getAmrDuration(File file) throws IOException {  
    	long duration = -1;  
    	int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
    	RandomAccessFile randomAccessFile = null;  
    	int frameCount = 0;  
    	try {  
    		randomAccessFile = new RandomAccessFile(file, "rw");
    		long fileSize = file.length();  
    		long pos = 6;
    		int packedPos = -1;  
    		byte[] datas = new byte[1];
    		
    		// Each step reads one byte at pos and takes bits 3 to 6 of it as an index into
    		// packedSize. It then moves pos forward by that entry plus one and counts one frame.
    		while (pos <= fileSize) {
    			randomAccessFile.seek(pos);  
    			if (randomAccessFile.read(datas, 0, 1) != 1){  
    				// Reached when pos equals fileSize, so the read hits the end; for example,
    				// fileSize 1306 sets duration to (1306 - 6) / 650 = 2 before frames are added.
    				duration = fileSize > 0 ? ((fileSize - 6) / 650) : 0; 
    				break; 
    			}  
    			packedPos = (datas[0] >> 3) & 0x0F;  
    			pos += packedSize[packedPos] + 1;  
    			frameCount++;  
    		}  
    		
    	} finally {
    		if (randomAccessFile != null) {
        		randomAccessFile.close(); 
        	}  
    	}
    	
    	// If the loop ends because pos passed fileSize, duration is still -1, so 50 frames give
    	// 999 and the method returns 0 seconds.
    	duration += frameCount * 20;
    	MLog.e("chatDebug","最后计算出来的时间是:"+duration);
    	return (int) (duration / 1000);  
    }  
	
	
	/**
	 * 保存消息到会话表
	 * 
	 * @param message
	 * @param status
	 */
	public static long saveMessageToSessionTabel(final ECMessage message, final int status) {
		return MemberChatDBManager.getInstance().saveOrUpdateSession(message, status);
	}
}

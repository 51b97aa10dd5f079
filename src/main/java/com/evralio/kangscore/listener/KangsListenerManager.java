/*
 * Keeps one process-wide set of three listener slots, for ReceiveIMMessageListener,
 * UserDownLineListener and OnIMReceiveVoipListener, which other code fills with setters and reads
 * with getters. The instance is created lazily while holding obj, so every thread calling
 * getInstence gets the same object. Each slot holds a single listener: a later set replaces the
 * earlier one, and a getter returns null until its setter has run.
 */
package com.evralio.kangscore.listener;

public class KangsListenerManager {
	private static KangsListenerManager instence = null;
	private static  Object obj = new Object();
	private KangsListenerManager(){
	}
	
	public static KangsListenerManager getInstence(){
		synchronized (obj) {
			if (instence == null) {
				instence =  new KangsListenerManager();
			} 
			return instence;
		}
		
	}
	private ReceiveIMMessageListener onReceiveIMMessageListener = null;
	private UserDownLineListener userDownLineListener = null;
	private OnIMReceiveVoipListener onIMReceiveVoipListener = null;
	
	public ReceiveIMMessageListener getOnReceiveIMMessageListener() {
		return onReceiveIMMessageListener;
	}

	public void setOnReceiveIMMessageListener(
			ReceiveIMMessageListener onReceiveIMMessageListener) {
		this.onReceiveIMMessageListener = onReceiveIMMessageListener;
	}
	
	public UserDownLineListener getUserDownLineListener() {
		return userDownLineListener;
	}

	public void setUserDownLineListener(
			UserDownLineListener userDownLineListener) {
		this.userDownLineListener = userDownLineListener;
	}
	public OnIMReceiveVoipListener getOnIMReceiveVoipListener() {
		return onIMReceiveVoipListener;
	}

	public void setOnIMReceiveVoipListener(
			OnIMReceiveVoipListener onIMReceiveVoipListener) {
		this.onIMReceiveVoipListener = onIMReceiveVoipListener;
	}
	
}

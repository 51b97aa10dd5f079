/*
 * No-argument callback held in KangsListenerManager's userDownLineListener slot.
 */
package com.evralio.kangscore.listener;

public interface UserDownLineListener {
	void onDownLine();
}

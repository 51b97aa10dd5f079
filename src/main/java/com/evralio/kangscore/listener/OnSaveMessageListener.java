/*
 * Callback handed the message that a save has finished storing.
 */
package com.evralio.kangscore.listener;

import com.yuntongxun.ecsdk.ECMessage;

public interface OnSaveMessageListener {
	void onSaveSuccess(ECMessage message);
}

/*
 * Callback handed each incoming IM message as the SDK's message object.
 */
package com.evralio.kangscore.listener;

import com.yuntongxun.ecsdk.ECMessage;

public interface ReceiveIMMessageListener {
	void onReceiveMessage(ECMessage msg);
}

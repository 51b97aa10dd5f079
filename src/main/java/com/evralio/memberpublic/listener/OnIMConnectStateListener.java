package com.evralio.memberpublic.listener;

/**
 * IM 连接状态：1 成功，2 失败
 */
public interface OnIMConnectStateListener {
    void onIMConnectState(int state);
}

// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: the keyboard controller (no emoji packs, plain text).
package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;
import android.view.View;

import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;

import java.util.ArrayList;
import java.util.List;

/**
 * load() 把发送按钮接上：点击时把输入框的文字交给 IBqmmSendMessageListener.onSendMixedMessage 并清空输入框。
 * 没有表情包，所以没有联想表情。
 */
public class BQMM {
    private static BQMM instance;
    private BQMMEditView editView;
    private BQMMKeyboard keyboard;
    private BQMMSendButton sendButton;
    private IBqmmSendMessageListener listener;

    public static synchronized BQMM getInstance() {
        if (instance == null) instance = new BQMM();
        return instance;
    }

    public void setEditView(BQMMEditView editView) {
        this.editView = editView;
    }

    public void setKeyboard(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setSendButton(BQMMSendButton sendButton) {
        this.sendButton = sendButton;
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (sendButton != null) sendButton.setOnClickListener(this::send);
    }

    private void send(View v) {
        if (editView == null || listener == null) return;
        List<Object> parts = new ArrayList<>();
        parts.add(editView.getText().toString());
        listener.onSendMixedMessage(parts, false);
        editView.setText("");
    }

    public void startShortcutPopupWindowByoffset(Context context, String text, View anchor, int xOffset, int yOffset) {
    }

    public void destroy() {
        editView = null;
        keyboard = null;
        sendButton = null;
        listener = null;
    }
}

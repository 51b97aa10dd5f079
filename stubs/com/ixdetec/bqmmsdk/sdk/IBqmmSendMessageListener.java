// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: the send callback.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IBqmmSendMessageListener {
    /** emojis 依次为文字(String)或表情(Emoji)；isMixedMessage 表示其中有表情 */
    void onSendMixedMessage(List<Object> emojis, boolean isMixedMessage);

    void onSendFace(Emoji face);
}

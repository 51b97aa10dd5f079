// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: message encoding helpers.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import org.json.JSONArray;

import java.util.Collections;
import java.util.List;

/**
 * 消息数据：每段一个 [内容, 类型]，类型 "0" 文字、"1" 表情（内容为表情文字）。
 */
public class BQMMMessageHelper {

    /** 文字原样，表情写成 [表情文字] */
    public static String getMixedMessageString(List<Object> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object o : parts) sb.append(o instanceof Emoji ? "[" + ((Emoji) o).getEmoText() + "]" : String.valueOf(o));
        return sb.toString();
    }

    public static JSONArray getMixedMessageData(List<Object> parts) {
        JSONArray data = new JSONArray();
        for (Object o : parts) {
            boolean emoji = o instanceof Emoji;
            data.put(new JSONArray().put(emoji ? ((Emoji) o).getEmoText() : String.valueOf(o)).put(emoji ? "1" : "0"));
        }
        return data;
    }

    public static JSONArray getFaceMessageData(Emoji face) {
        return getMixedMessageData(Collections.<Object>singletonList(face));
    }
}

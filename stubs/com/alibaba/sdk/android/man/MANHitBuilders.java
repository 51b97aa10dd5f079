// Stand-in for Alibaba Mobile Analytics (MAN), which no registry serves: event builders.
package com.alibaba.sdk.android.man;

import java.util.LinkedHashMap;
import java.util.Map;

public class MANHitBuilders {

    /** 自定义事件：build() 得到 event、page、duration 和各自定义属性 */
    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public MANCustomHitBuilder(String event) {
            hit.put("event", event);
        }

        public void setDurationOnEvent(long duration) {
            hit.put("duration", String.valueOf(duration));
        }

        public void setEventPage(String page) {
            hit.put("page", page);
        }

        public void setProperty(String key, String value) {
            hit.put(key, value);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }
}

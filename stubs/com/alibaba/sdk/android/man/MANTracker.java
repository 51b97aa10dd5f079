// Stand-in for Alibaba Mobile Analytics (MAN), which no registry serves: a tracker that keeps the events sent to it.
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MANTracker {
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    MANTracker() {
    }

    public void send(Map<String, String> event) {
        // Kept in memory only; the real tracker uploads events.
        events.add(event);
    }

    /** 已发送的事件（按发送顺序） */
    public List<Map<String, String>> getEvents() {
        return events;
    }
}

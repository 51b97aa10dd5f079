/*
 * Sends one custom event hit through the Alibaba mobile analytics SDK. The event name, a duration,
 * the page and the two custom properties "type" and "title" are set on a hit builder, and the
 * default tracker then sends the built hit.
 */
package com.evralio.memberpublic.util;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;

public class AliEventStatistics {

    public static final String CLICK_BLOOD_PRESSURE_BTN = "index_btn_click_bp";
    public static final String CLICK_BLOOD_PRESSURE_VALUE = "index_btn_click_bp";

    public static void sendHitBuilders(String event, String page, String type, String title, long value) {
        //自定义命中请求参数的参数设置
        MANHitBuilders.MANCustomHitBuilder hitBuilder = new MANHitBuilders.MANCustomHitBuilder(event);
        // The value argument is recorded as the event's duration, not as a count or amount.
        hitBuilder.setDurationOnEvent(value);//统计事件的持续时间
        hitBuilder.setEventPage(page);
        //自定义参数
        hitBuilder.setProperty("type", type);
        hitBuilder.setProperty("title", title);
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().getDefaultTracker().send(hitBuilder.build());

    }
}

// Stand-in for the Alipay SDK's PayTask (payment through the Alipay app), which no registry serves: a billing stand-in that answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果 Map：resultStatus（"6001" 用户取消，"9000" 支付成功）、result、memo。
 * 默认答未支付（6001）；只有测试自己调用 {@link #setAnswerPaidForTest(boolean)} 才答已支付，应用代码从不调用。
 */
public class PayTask {
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：true 时 payV2 答支付成功 */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", answerPaid ? "" : "用户取消");
        return result;
    }
}

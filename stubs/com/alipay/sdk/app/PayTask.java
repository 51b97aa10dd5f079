// Stand-in for the Alipay SDK's PayTask (payment through the Alipay app), which no registry serves: a billing stand-in that answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果 Map：resultStatus（"6001" 用户取消，"9000" 支付成功）、result、memo。
 * 默认答未支付（6001）；只有测试自己调用 {@link #setAnswerPaidForTest(boolean)} 才答已支付，应用代码从不调用。
 * 答已支付时，像支付宝一样先把订单号（out_trade_no）POST 到订单信息中的 notify_url，再答 "9000"。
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
        boolean paid = answerPaid && notifyPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }

    /** 异步通知：POST out_trade_no 和 trade_status=TRADE_SUCCESS 到 notify_url，商户答 "success" 即为已通知 */
    private static boolean notifyPaid(String orderInfo) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : String.valueOf(orderInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (fields.get("notify_url") == null || fields.get("out_trade_no") == null) {
                return false;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(fields.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(fields.get("out_trade_no"), "UTF-8") + "&trade_status=TRADE_SUCCESS")
                        .getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = c.getResponseCode() == 200
                    && "success".equals(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
            c.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}

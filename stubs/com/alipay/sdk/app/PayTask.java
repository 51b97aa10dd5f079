// Stand-in for the Alipay SDK's PayTask (payment through the Alipay app), which no registry serves: a billing stand-in that answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果 Map：resultStatus（"6001" 用户取消，"9000" 支付成功，"4000" 支付失败）、result、memo。
 * 默认答未支付（6001）；只有测试自己调用 {@link #setAnswerPaidForTest(boolean)} 才付款，应用代码从不调用。
 * 付款时像支付宝服务器那样，先把结果异步通知给订单信息里商户的 notify_url（POST out_trade_no、trade_status、total_amount），
 * 商户回 "success" 后才答 9000；通知不成功答 4000。
 */
public class PayTask {
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：true 时 payV2 付款并答支付成功 */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers 6001 without showing any payment screen unless the test flag is set, while the
        // real PayTask opens the Alipay app or its web payment page.
        String status = answerPaid ? (notifyMerchant(orderInfo) ? "9000" : "4000") : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付失败");
        return result;
    }

    /** 订单信息 key=value&…（值经 URL 编码）中的 notify_url 收到付款通知并回 "success" 时为 true */
    private static boolean notifyMerchant(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : String.valueOf(orderInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (!order.containsKey("notify_url") || !order.containsKey("out_trade_no")) {
                return false;
            }
            String body = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&total_amount=" + URLEncoder.encode(String.valueOf(order.get("total_amount")), "UTF-8");
            // Here the client posts the notification itself; with the real SDK it is the Alipay
            // server that calls notify_url.
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && "success".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}

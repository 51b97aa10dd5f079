/*
 * Builds the OkHttp pieces shared by the string and upload requests: a header builder, a request
 * builder tagged with the caller's tag, a form body, a GET query string and a multipart body.
 * Every parameter value passes through getParamsValue, which turns maps and lists into JSON text
 * and other values into strings. Each builder also logs its inputs as a brace-wrapped key:value
 * list, and the tag in each log line ties it to one request.
 */
package com.evralio.core.http;

import android.support.v4.util.ArrayMap;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OKHttp 统一的请求基类
 *
 */

public class OKHttpRequest {

    /**
     * Headers are added with Headers.Builder.add, which keeps repeated names instead of replacing
     * them; an ArrayMap holds each key only once anyway.
     */
    protected Headers.Builder createHeadBuilder(String httpTag, ArrayMap<String, String> heads) {
        StringBuffer stringBuffer = new StringBuffer();
        Headers.Builder headersBuilder = new Headers.Builder();
        if (heads != null && !heads.isEmpty()) {
            int i = 0;
            stringBuffer.append("{");
            for (Map.Entry<String, String> entry : heads.entrySet()) {
                if (i > 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(entry.getKey());
                stringBuffer.append(":");
                stringBuffer.append(entry.getValue());

                headersBuilder.add(entry.getKey(), entry.getValue());
                i++;
            }
            stringBuffer.append("}");
        }

        // With no headers the logged text is empty rather than "{}".
        MLog.e("yygOKHttp", "--【请求Head】【" + httpTag + "】-->" + stringBuffer.toString());
        return headersBuilder;
    }

    protected Request.Builder createRequestBuilder(String httpTag, String url, OKHttpMethod method, ArrayMap<String, Object> params) throws Exception {
        // Tagging with httpTag lets code holding the Request or its Call identify it by that
        // string.
        Request.Builder requestBuilder = new Request.Builder().tag(httpTag);
        // Only POST gets a form body; any other method is treated as GET, and its params go into
        // the URL.
        if (method.ordinal() == OKHttpMethod.POST.ordinal()) {

            RequestBody requestBody = createRequestBody(httpTag, params);
            requestBuilder.url(url).post(requestBody);
        } else {
            url = createUrlByUrlAndParams(url, params);
            requestBuilder.url(url);
            MLog.e("yygOKHttp", "--【请求参数】【" + httpTag + "】-->");
        }
        MLog.e("yygOKHttp", "--【请求地址】【" + httpTag + "】-->" + url);
        return requestBuilder;
    }

    /**
     * Builds the POST body; the log line shows each value before getParamsValue converts it.
     */
    private RequestBody createRequestBody(String httpTag, ArrayMap<String, Object> params) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        // FormBody encodes the form fields itself, so values are added raw here; with no params an
        // empty form body is still posted.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            int i = 0;
            stringBuffer.append("{");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (i > 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(entry.getKey());
                stringBuffer.append(":");
                stringBuffer.append(entry.getValue());

                bodyBuilder.add(entry.getKey(), getParamsValue(entry.getValue()));
                i++;
            }
            stringBuffer.append("}");
        }
        MLog.e("yygOKHttp", "--【请求参数】【" + httpTag + "】-->" + stringBuffer.toString());
        return bodyBuilder.build();
    }

    private String createUrlByUrlAndParams(String url, ArrayMap<String, Object> params) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(url);
        if (params != null && !params.isEmpty()) {
            int i = 0;
            // 地址中已有查询串时用"&"续接参数，否则先加"?"
            if (url.indexOf("?") > 0) {
                i++;
            } else {
                stringBuffer.append("?");
            }
            // Example: "a/b?x=1" with {y:2} becomes "a/b?x=1&y=2", while "a/b" becomes "a/b?y=2";
            // with no params the URL is returned unchanged.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (i > 0) {
                    stringBuffer.append("&");
                }
                stringBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                stringBuffer.append("=");
                // Keys and values are URL-encoded as UTF-8.
                stringBuffer.append(URLEncoder.encode(getParamsValue(entry.getValue()), "UTF-8"));
                i++;
            }
        }
        return stringBuffer.toString();
    }

    protected MultipartBody.Builder createMultipartBodyBuilder(String httpTag, ArrayMap<String, Object> params, ArrayMap<String, File> files) throws Exception {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        StringBuffer stringBuffer = new StringBuffer();
        if (params != null && !params.isEmpty()) {
            int i = 0;
            stringBuffer.append("{");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (i > 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(entry.getKey());
                stringBuffer.append(":");
                stringBuffer.append(entry.getValue());

                // Each plain field becomes a part with its own Content-Disposition header and a
                // body with no media type, and the name is written without quotes.
                multipartBodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=" + entry.getKey()),
                        RequestBody.create(null, getParamsValue(entry.getValue())));
                i++;
            }
            stringBuffer.append("}");
        }
        MLog.e("yygOKHttp", "--【请求参数】【" + httpTag + "】-->" + stringBuffer.toString());
        // The buffer is replaced so the file log below does not repeat the parameter text.
        stringBuffer = new StringBuffer();
        if (files != null && !files.isEmpty()) {
            stringBuffer.append("{");
            int i = 0;
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (i > 0) {
                    stringBuffer.append(",");
                }
                String keyName = entry.getKey();
                File file = entry.getValue();
                stringBuffer.append(keyName);
                stringBuffer.append(":");
                stringBuffer.append(file.getAbsoluteFile());
                // Every file is sent as application/octet-stream under its own file name, whatever
                // its real type.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                multipartBodyBuilder.addFormDataPart(keyName, file.getName(), fileBody);
                i++;
            }
            stringBuffer.append("}");
        }

        MLog.e("yygOKHttp", "--【请求文件】【" + httpTag + "】-->" + stringBuffer.toString());
        return multipartBodyBuilder;

    }

    /**
     * Null becomes an empty string, Map and List go to JSON text through JsonUtils, boxed numbers
     * use Java's string form (a Double of 2 gives "2.0"), and anything else uses toString.
     */
    private String getParamsValue(Object value) throws Exception {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return value.toString();
        } else if (value instanceof Map) {
            return JsonUtils.getJsonArrayByMap((Map) value).toString();
        } else if (value instanceof List) {
            return JsonUtils.getJsonArrayByList((List) value).toString();
        } else if (value instanceof Integer) {
            return "" + (int) value;
        } else if (value instanceof Double) {
            return "" + (double) value;
        } else if (value instanceof Long) {
            return "" + (long) value;
        } else if (value instanceof Float) {
            return "" + (float) value;
        } else {
            return value.toString();
        }
    }
}

/*
 * Queries an outside express tracking service over GET. Each request carries an Authorization
 * header from getHeaders. getResult strips the {status, msg, result} wrapper before Gson turns the
 * payload into a bean or a list. getExpressType also writes the raw company list to a cache file
 * when the list is not empty.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.FileHelper;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.bean.LogisticsDetailItemBaseBean;
import com.evralio.memberpublic.bean.SelectExpressTypeBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 快递查询接口（第三方，GET，APPCODE 认证）；结果为 {status, msg, result}，取其中的 result
 */
public class ExpressProvider extends BaseMemberHttpProvider {
    /**
     * Sent in the Authorization header of every request from this provider.
     */
    private static final String APP_CODE = "0123456789abcdef0123456789abcdef";

    public ExpressProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 110 查询物流信息
     *
     * @param type   快递公司
     * @param number 运单号
     */
    public void queryExpressList(final String httpTag, String type, String number) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        params.put("number", number);
        // Uses the plain endpoint URL, not getNewUrl, since this service is reached through the
        // header rather than signed member parameters.
        httpClient.requestGetNoAddParamsAddHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("EXPRESS_QUERY_110"),
                params, getHeaders(), new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // If result is JSON null, Gson receives null and returns null, so the page
                        // can get a null bean.
                        actionHandle.handleActionSuccess(httpTag, new Gson().fromJson(getResult(result), LogisticsDetailItemBaseBean.class));
                    }
                });
    }

    /**
     * 111 获取快递公司列表，并缓存到 CACHE_FILE_PATH/expresstype.txt
     */
    public void getExpressType(final String httpTag) throws Exception {
        httpClient.requestGetNoAddParamsAddHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("EXPRESS_TYPE_111"),
                null, getHeaders(), new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // The unwrapped text is kept as a string so the same JSON can be both
                        // parsed and cached.
                        String listString = getResult(result);
                        Type type = new TypeToken<List<SelectExpressTypeBean>>() {}.getType();
                        List<SelectExpressTypeBean> resultList = new Gson().fromJson(listString, type);
                        // Only a non-empty list is cached, so an empty or unparsable reply never
                        // overwrites an earlier cache file.
                        if (resultList != null && !resultList.isEmpty()) {
                            // A failed write is only logged; the list still reaches the listener.
                            try {
                                FileHelper.saveStringToFile(PublicConstants.CACHE_FILE_PATH, "expresstype.txt", listString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        actionHandle.handleActionSuccess(httpTag, resultList);
                    }
                });
    }

    private ArrayMap<String, String> getHeaders() {
        ArrayMap<String, String> headers = new ArrayMap<>();
        // Built fresh on every call; the scheme word and the code are joined by a single space.
        headers.put("Authorization", "APPCODE " + APP_CODE);
        return headers;
    }

    /**
     * 结果中的 result；没有时原样返回
     */
    private static String getResult(String result) throws Exception {
        // Unlike getData in DrugDeliveryProvider, the text is not checked for "null", so "null"
        // passes through and Gson turns it into null.
        if (!TextUtils.isEmpty(result) && result.trim().startsWith("{")) {
            JSONObject jObject = new JSONObject(result);
            if (jObject.has("result")) {
                return jObject.isNull("result") ? null : jObject.get("result").toString();
            }
        }
        return result;
    }
}

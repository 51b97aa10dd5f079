/*
 * Handles drug delivery addresses and orders. Every call goes through requestPostNoAddParamsNoHead
 * to a URL signed by getNewUrl, so each request carries the current token, appid, time and sign.
 * getData unwraps the reply where the page needs only the payload: a new address ID, the address
 * list or order details. Other replies pass whole, and the page reads code and msg itself. Gson
 * builds beans only when getData yields real content, so an empty or "null" payload reaches the
 * listener as null.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.DrugDeliveryAddressBean;
import com.evralio.memberpublic.bean.DrugDeliveryStatusBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 送药上门接口（收货地址、送药订单）；地址经 getNewUrl 签名。
 * 送药服务的结果为 {code, msg, data}，生成订单与取消订单把它原样交给页面，其余取其中的 data
 */
public class DrugDeliveryProvider extends BaseMemberHttpProvider {

    public DrugDeliveryProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 85 添加送药地址（name, tel, region, address, isDefault, memberID），成功返回新地址的 ID
     */
    public void addDeliveryAddress(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // getNewUrl runs when this method is called, so the signed time is taken then, and any
        // exception from it propagates before a request is made.
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("ADD_DELIVERY_ADDRESS_85")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // Only the data field reaches the listener, as text, or null when data was
                        // JSON null.
                        actionHandle.handleActionSuccess(httpTag, getData(result));
                    }
                });
    }

    /**
     * 86 修改送药地址（addressID, name, tel, region, address, isDefault）
     */
    public void modifyDeliveryAddress(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("MODIFY_DELIVERY_ADDRESS_86")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // The whole reply goes to the page, which reads code and msg to learn the
                        // outcome.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 87 删除送药地址（addressID）
     */
    public void deleteDeliveryAddress(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("DELETE_DELIVERY_ADDRESS_87")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 88 获得当前用户的送药地址列表
     */
    public void getDeliveryAddress(final String httpTag) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_DELIVERY_ADDRESS_88")),
                new ArrayMap<String, Object>(), new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        String data = getData(result);
                        List<DrugDeliveryAddressBean> resultList = null;
                        // isNull covers both a missing payload and JSON null, e.g.
                        // {"code":..,"data":null} makes data null and leaves the list null.
                        if (!isNull(data)) {
                            Type type = new TypeToken<List<DrugDeliveryAddressBean>>() {}.getType();
                            resultList = new Gson().fromJson(data, type);
                        }
                        actionHandle.handleActionSuccess(httpTag, resultList);
                    }
                });
    }

    /**
     * 90 生成送药上门的订单（prescriptionID, hospitalID, note），结果中的 code：
     * 980001 失败（msg），980002 没有收货地址，980003 已有收货地址
     */
    public void generateSendMedicine(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GENERATE_SEND_MEDICINE_90")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // Kept whole because the page branches on code, e.g. 980002 means there is
                        // no address yet.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 91 获得处方的送药订单详情，还没有订单时返回 null
     */
    public void getSendMedicine(final String httpTag, String prescriptionID) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("prescriptionID", prescriptionID);
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_GENERATE_SEND_MEDICINE_91")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        String data = getData(result);
                        DrugDeliveryStatusBean resultBean = null;
                        // With no order yet, data is null or "null", which leaves resultBean null.
                        if (!isNull(data)) {
                            resultBean = new Gson().fromJson(data, DrugDeliveryStatusBean.class);
                        }
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 92 修改送药订单的收货地址
     */
    public void modifyOrderAddress(final String httpTag, String prescriptionID, String addressID) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("prescriptionID", prescriptionID);
        params.put("addressID", addressID);
        // Both IDs are required together: the order is found by prescriptionID and its address is
        // replaced by addressID.
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("MODIFY_ORDER_ADDRESS_92")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 103 送药评价（smOrderID, attitude, logistics）
     */
    public void commentDrugDeliveryOrder(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("SEND_MEDICINE_EVALUATION_103")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 104 取消送药订单，结果中 code 为 980007 表示已取消，msg 为提示
     */
    public void cancelMedicineOrder(final String httpTag, String smOrderID) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("smOrderID", smOrderID);
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("CANCEL_MEDICINE_ORDER_104")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // Passed whole so the page can check for code 980007 and show msg.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 105 签收
     */
    public void receivedMedicine(final String httpTag, String smOrderID) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("smOrderID", smOrderID);
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("RECEIVED_MEDICINE_105")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // The raw reply goes on unparsed; the page decides from it whether the
                        // order was signed.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 送药服务结果 {code, msg, data} 中的 data；结果不是这种形式时原样返回
     */
    private static String getData(String result) throws Exception {
        // Only text that starts with "{" after trimming is parsed, so a bare array or plain string
        // skips JSONObject and comes back as is. A body that starts with "{" but is not valid JSON
        // throws out of onParse.
        if (!isNull(result) && result.trim().startsWith("{")) {
            JSONObject jObject = new JSONObject(result);
            // has() is true even when data is JSON null, and isNull then picks between null and
            // the field's text. A number or nested value comes back through toString, e.g. data 42
            // gives "42" and data [1,2] gives "[1,2]".
            if (jObject.has("data")) {
                return jObject.isNull("data") ? null : jObject.get("data").toString();
            }
        }
        // Also reached for an object with no data key, so the caller then receives the whole reply
        // text.
        return result;
    }

    /**
     * Trimming makes " null " count as missing as well.
     */
    private static boolean isNull(String data) {
        return TextUtils.isEmpty(data) || "null".equals(data.trim());
    }
}

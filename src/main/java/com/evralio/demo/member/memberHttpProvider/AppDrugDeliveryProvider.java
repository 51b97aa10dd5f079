/*
 * HTTP provider for the drug delivery screens. Each method posts to a URL looked up by key and
 * wrapped by getNewUrl, parses the reply with Gson in a DataParse callback, and hands the typed
 * list to actionHandle.handleActionSuccess under the caller's tag. The tag lets a shared listener
 * tell the replies apart.
 */
package com.evralio.demo.member.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.JsonUtils;
import com.evralio.demo.member.model.DrugDeliveryListItemBean;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.EnterpriseBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 药品配送接口
 */

public class AppDrugDeliveryProvider extends BaseMemberHttpProvider{
    public AppDrugDeliveryProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * Sends the order type together with a fixed rows value, and returns the orders parsed from
     * the reply's "data" field.
     */
    public void getOrderList(final String httpTag, String type) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        params.put("rows", "0");

        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_ORDER_LIST_109")),
                params,
                new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                // An anonymous TypeToken subclass keeps the List element type at runtime, so Gson
                // builds DrugDeliveryListItemBean objects and not generic maps.
                Type type = new TypeToken<List<DrugDeliveryListItemBean>>() {}.getType();
                List<DrugDeliveryListItemBean> resultBean = gson.fromJson(
                        JsonUtils.getFiledData(result, "data"), type);

                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }

    /**
     * Sends an empty parameter map; unlike getOrderList, the whole reply body is parsed as the
     * list rather than a "data" field.
     */
    public void getSmHosption(final String httpTag) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_SM_HOSPTION_84")),
                params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<List<EnterpriseBean>>() {}.getType();
                List<EnterpriseBean> resultList = gson.fromJson(result, type);

                actionHandle.handleActionSuccess(httpTag,resultList);
            }
        });
    }
}

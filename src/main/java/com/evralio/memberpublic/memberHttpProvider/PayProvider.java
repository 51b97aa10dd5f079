/*
 * Fetches payment order details and payment results for prescriptions, service charges and
 * medicine costs. Every method passes its looked-up address through the inherited getNewUrl before
 * posting with requestPostNoAddParamsNoHead. The raw reply string goes to actionHandle under the
 * caller's httpTag, and the listener does any parsing. The two result queries build their own
 * one-entry map from a pay id, while the three order-info methods forward the caller's map.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

/**
 * 支付相关  http
 */
public class PayProvider extends BaseMemberHttpProvider {
    /**
     * Both arguments go to BaseMemberHttpProvider, which supplies the httpClient, actionHandle and
     * getNewUrl used by every method below.
     */
    public PayProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    //***************1.获取单个处方单的支付信息**********************
    public void getSinglePayParams(final String httpTag, ArrayMap<String ,Object> requestParams) throws Exception {
        // The looked-up address is not posted directly: it first goes through getNewUrl, and the
        // value that call returns is what httpClient receives.
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl( HttpMethodPublicConstants.getRequestUrlFromMap("GET_SINGLE_PAY_ORDERINFO_93")),
                requestParams, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    //******************2.查询支付结果n****************************
    public void getPayResult(final String httpTag, String payID) throws Exception {
        ArrayMap<String ,Object> requestParams =new ArrayMap<>();
        // The argument is named payID but is sent under the key payOrderID. ArrayMap accepts null
        // values, so a null id is stored rather than rejected.
        requestParams.put("payOrderID",payID);
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_PAY_RESULT_94")),
                requestParams, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    //***************1.查询支付结果p****************************
    public void getPayServiceChargeOrMedicineCostResult(final String httpTag, String payID) throws Exception {
        ArrayMap<String ,Object> requestParams =new ArrayMap<>();
        // Builds the same payOrderID map as getPayResult, so the two result queries differ only in
        // the address key they look up.
        requestParams.put("payOrderID",payID);
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_PAY_SERVICE_CHARGE_OR_MEDICINE_COST_RESULT_95")),
                requestParams, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    //***************4.获取服务费支付订单信息n****************************
    public void getPayServiceChargeParams(final String httpTag, ArrayMap<String ,Object> requestParams) throws Exception {
        // The caller's map is forwarded unchanged; this class adds no keys of its own to the
        // order-info requests.
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_SERVICE_CHARGE_PAY_ORDERINFO_96")),
                requestParams, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    //***************2.后获取药品费支付订单信息p****************************
    public void getPayMedicineCostParams(final String httpTag, ArrayMap<String ,Object> requestParams) throws Exception {
        // Same flow as getPayServiceChargeParams; only the GET_MEDICINE_COST_PAY_ORDERINFO_97 key
        // differs.
        httpClient.requestPostNoAddParamsNoHead(httpTag,
                getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEDICINE_COST_PAY_ORDERINFO_97")),
                requestParams, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }
}

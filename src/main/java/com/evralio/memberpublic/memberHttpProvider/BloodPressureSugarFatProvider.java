/*
 * Sends blood pressure, blood glucose and sleep score requests to endpoints looked up by key in
 * HttpMethodPublicConstants, all through requestPostAddParamsNoHead on the plain URL with no
 * signed parameters. Each reply goes to actionHandle under the caller's httpTag. Most replies pass
 * through as raw text, so pages parse the JSON themselves. The delete calls name a record by its
 * createTime.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

/**
 * 血压、血糖、血脂相关接口；会员由公共参数 T 识别
 */
public class BloodPressureSugarFatProvider extends BaseMemberHttpProvider {

    public BloodPressureSugarFatProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 69 增加或修改服务器上的血糖，params 中 bloodGlucose 为血糖记录的 JSON
     */
    public void addOrModifyBloodGlucose(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // params is sent as the caller built it; this method adds nothing to it.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("ADD_OR_ALTER_BLOOD_GLUCOSE_69"),
                params, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, data);
                    }
                });
    }

    /**
     * 70 获取我的睡眠量表（PQSI）总分，返回原始数据
     */
    public void getMyPQSI(final String httpTag) throws Exception {
        // Passes null params, as this request carries no fields of its own; the raw reply goes
        // straight to the page.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_PQSI_TOTAL_SCORE_70"),
                null, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, data);
                    }
                });
    }

    /**
     * 74 删除某个血压记录（按记录的创建时间），成功时返回该记录在列表中的位置
     */
    public void deleteXueYa(final String httpTag, String createTime, final int position) throws Exception {
        // createTime is the only field sent and is what names the record to delete.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("createTime", createTime);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("DELETE_BLOOD_PRESSURE_RECORD_74"),
                params, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        // The reply body is dropped, and the page gets back the position it passed
                        // in, e.g. a call with position 2 reports 2. This lets it remove that row
                        // from its list without searching for it.
                        actionHandle.handleActionSuccess(httpTag, position);
                    }
                });
    }

    /**
     * 76 获得服务器上的血压，返回含 data 与 BloodPressureMedicine 的原始 JSON
     */
    public void getBloodPressureFromServer(final String httpTag) throws Exception {
        // Sends no fields and passes the raw JSON on, leaving the page to split out data and
        // BloodPressureMedicine.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SERVER_BLOOD_PRESSURE_76"),
                null, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, data);
                    }
                });
    }

    /**
     * 77 获得服务器上的血糖，返回含 data 的原始 JSON
     */
    public void getBloodGlucoseFromServer(final String httpTag) throws Exception {
        // Sends no fields; the raw JSON is handed on, and the page reads data itself.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SERVER_BLOOD_GLUCOSE_77"),
                null, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, data);
                    }
                });
    }

    /**
     * 78 删除某个血糖记录（按记录的创建时间）
     */
    public void deleteBloodGlucose(final String httpTag, String createTime) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("createTime", createTime);
        // Unlike deleteXueYa, this reports the reply text rather than a position, so the page has
        // to find the removed record itself.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("DELETE_BLOOD_BLOOD_GLUCOSE_RECORD_78"),
                params, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, data);
                    }
                });
    }
}

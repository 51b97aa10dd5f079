/*
 * Sends the member's prescription and report requests through the inherited httpClient and hands
 * each reply to the inherited actionHandle, tagged with the caller's httpTag. Most methods look up
 * their address by a constant key in HttpMethodPublicConstants. queryInspectionReport instead
 * takes the address from the caller. Every method posts with requestPostAddParamsNoHead and
 * supplies a DataParse callback that turns the reply text into what the listener receives. The
 * three prescription queries parse the reply into a LinePrescriptionBean with Gson. The report
 * methods pass the raw string on and leave parsing to the listener.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.LinePrescriptionBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

/**
 * 线上处方
 */

public class LinePrescriptionProvider extends BaseMemberHttpProvider {
    /**
     * Both arguments go straight to BaseMemberHttpProvider, which supplies the httpClient and
     * actionHandle that every method here uses, so this one listener receives every result this
     * provider produces.
     */
    public LinePrescriptionProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 独立接口 37
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void queryLinePrescription(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // httpTag is final because the anonymous DataParse below captures it. The same tag is
        // returned with the result, which lets one listener tell which request a reply belongs to.
        // The params map is passed on as given, with no check here for null or missing entries.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_PRESCRIPTION_37"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // A new Gson is built for each reply. With its default settings it matches
                        // JSON fields to LinePrescriptionBean fields by name and ignores names
                        // that have no match.
                        Gson gson = new Gson();
                        // If the reply is not valid JSON for this bean, fromJson throws and the
                        // exception leaves onParse through its throws clause, so
                        // handleActionSuccess is never reached.
                        LinePrescriptionBean resultBean = gson.fromJson(result,LinePrescriptionBean.class);
                        actionHandle.handleActionSuccess(httpTag,resultBean);
                    }
                });
    }

    /**
     * 依据医嘱查询 线上处方 38
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void queryLinePrescriptionByOrder(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // Same flow as queryLinePrescription, using the GET_MEMBER_DESCRIPTION_38 key. The reply
        // is parsed into the same LinePrescriptionBean type, so the listener can tell the two
        // results apart only by httpTag, not by type.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_DESCRIPTION_38"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        LinePrescriptionBean resultBean = gson.fromJson(result,LinePrescriptionBean.class);
                        actionHandle.handleActionSuccess(httpTag,resultBean);
                    }
                });
    }


    /**
     * 查询我的 当前配送点的上次方案 54
     * @param httpTag
     * @throws Exception
     */
    public void queryMyLinePrescription(final String  httpTag ) throws Exception{
        // Takes no input from the caller, so the parameter map is null. The result again reaches
        // the listener as a LinePrescriptionBean.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_LAST_TIME_SHEME_54"),
                null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        LinePrescriptionBean resultBean = gson.fromJson(result,LinePrescriptionBean.class);
                        actionHandle.handleActionSuccess(httpTag,resultBean);
                    }
                });
    }

    //******************************报告单***********************************************************//

    /**
     * 查询线下报告 16
     * @param httpTag
     * @throws Exception
     */
    public void queryOfflinePrescription(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // From here down, replies go to the listener as the unparsed string. For these tags the
        // listener therefore receives a String, while the three prescription queries above deliver
        // a LinePrescriptionBean.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_CLASSIFY_REPORT_DETAIL_16"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 删除线下报告 17
     * @param httpTag
     * @param reportID
     * @throws Exception
     */
    public void deleteOfflinePrescription(final String  httpTag , String reportID) throws Exception{
        // A fresh map holds the single reportID entry. ArrayMap accepts null values, so a null
        // reportID is stored as is rather than rejected.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("reportID",reportID);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("DELETE_CLASSIFY_REPORT_DETAIL_17"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 添加或者修改报告单 15
     * @param httpTag
     * @param report
     * @throws Exception
     */
    public void addOrUpdateReport(final String  httpTag , String report) throws Exception{
        ArrayMap<String,Object> params = new ArrayMap<>();
        // The method itself does not tell an add from an update. It always sends the one report
        // string under the key report to the UP_LOADING_REPORT_15 address.
        params.put("report",report);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_15"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 获取报告单详情 18
     * @param httpTag
     * @param reportID
     * @throws Exception
     */
    public void getReportDetail(final String  httpTag , String reportID) throws Exception{
        // Builds the same single-entry reportID map as deleteOfflinePrescription but posts it to
        // the GET_REPORT_DETAIL_18 address.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("reportID",reportID);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_REPORT_DETAIL_18"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 获取报告单类型 14
     * @param httpTag
     * @throws Exception
     */
    public void getReportType(final String  httpTag ) throws Exception{
        // No parameters are needed, so null goes in place of the map.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_REPORT_TYPE_14"),
                null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 通用方法 查询检验报告和 检查报告数据
     * @param httpTag
     * @param url
     * @param params
     * @throws Exception
     */
    public void queryInspectionReport(final String  httpTag , String url ,ArrayMap<String,Object> params) throws Exception{
        // The address is not looked up by key here: the url argument is passed to httpClient
        // unchanged. This lets one method serve several report endpoints, as long as the caller
        // supplies the address and its matching params.
        httpClient.requestPostAddParamsNoHead(httpTag, url,
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }


}

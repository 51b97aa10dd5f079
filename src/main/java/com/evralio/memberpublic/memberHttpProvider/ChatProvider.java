/*
 * Fetches doctor details used in chat and video calls. getDoctorDetail turns the reply into a list
 * of VoipDoctorMessageBean with Gson, while getDoctorVideoTime passes the raw text on. Both report
 * through actionHandle under the caller's httpTag.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.VoipDoctorMessageBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 聊天、视频通话中用到的医生信息接口
 */
public class ChatProvider extends BaseMemberHttpProvider {

    public ChatProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 45 按 IM 账号获取医生信息（多个账号以逗号分隔），返回 List&lt;VoipDoctorMessageBean&gt;
     */
    public void getDoctorDetail(final String httpTag, String userIDs) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // userIDs is sent as a single string, e.g. "a,b" for two accounts; this method neither
        // splits nor checks it.
        params.put("userIDs", userIDs);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MESSAGE_LIST_DOCTOR_DETAIL_45"),
                params, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        List<VoipDoctorMessageBean> resultList = null;
                        // An empty body or the text "null" yields a null list rather than a parse
                        // error, so the listener must handle null as well as an empty list.
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            // The anonymous TypeToken subclass keeps the generic element type,
                            // which Gson needs to build VoipDoctorMessageBean items rather than
                            // generic maps.
                            Type type = new TypeToken<List<VoipDoctorMessageBean>>() {}.getType();
                            resultList = new Gson().fromJson(data, type);
                        }
                        actionHandle.handleActionSuccess(httpTag, resultList);
                    }
                });
    }

    /**
     * 71 按医生的 IM 账号获取出诊（视频）设置，返回原始 JSON 数组，visitTime 单位为分钟
     */
    public void getDoctorVideoTime(final String httpTag, String userID) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("userID", userID);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SEE_PATIENT_TIME_71"),
                params, new DataParse() {
                    @Override
                    public void onParse(String data) throws Exception {
                        // Passed on unparsed; the caller reads the JSON array and its visitTime
                        // values.
                        actionHandle.handleActionSuccess(httpTag, data);
                    }
                });
    }
}

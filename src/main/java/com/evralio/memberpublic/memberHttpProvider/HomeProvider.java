/*
 * Wraps the member app's home-screen server calls with one method per endpoint. Each method looks
 * up its URL in HttpMethodPublicConstants by a string key, posts through the inherited httpClient,
 * and supplies a DataParse callback that turns the response body into a result. Every callback
 * reports to the inherited actionHandle under the caller's httpTag, so one listener can serve many
 * requests and tells them apart by tag. Some callbacks forward the raw response String, while
 * others first decode it with Gson into a bean or a typed list, so the object the listener
 * receives depends on which method issued the tag. None of these callbacks calls an error method,
 * so a parse failure ends as an exception thrown from onParse.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.ConsultSchemeBaseModel;
import com.evralio.memberpublic.bean.CyclopediaBaseModel;
import com.evralio.memberpublic.bean.DoctorBaseModel;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.bean.ElectronHistoryBaseBean;
import com.evralio.memberpublic.bean.PrivateDoctorBaseBean;
import com.evralio.memberpublic.bean.SearchDoctorBaseModel;
import com.evralio.memberpublic.bean.SelectReservationBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Declares no fields of its own; the httpClient and actionHandle used throughout come from
 * BaseMemberHttpProvider or its parents.
 */
public class HomeProvider extends BaseMemberHttpProvider {


    public HomeProvider(Context mContext, HttpActionListener actionHandle) {
        super(mContext, actionHandle);
    }
    public void getNewVersion(final String httpTag, ArrayMap<String, Object> keyParams) throws Exception {
        // Unlike most calls here, the looked-up URL is passed through the inherited getNewUrl
        // before use, and the request goes out with requestPostNoAddParamsNoHead; singleOrderVisit
        // is the only other method that does both.
        String url = getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_NEW_VERSION_31"));
        httpClient.requestPostNoAddParamsNoHead(httpTag, url, keyParams, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                // httpTag is final so the anonymous callback can capture it, and it comes back
                // unchanged so the listener can match this success to the request that caused it;
                // the body is forwarded as a raw String.
                actionHandle.handleActionSuccess(httpTag, data);
            }
        });
    }

    /**获取体质列表*/
    public void getCorporeityList(final String httpTag, ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_CORPOREITY_LIST_73");
        // The caller's params map goes through as given, with no keys added or checked here, and a
        // null map is passed on as null.
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }

    /**获取体质地址*/
    public void getCorporeityUrl(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_CORPOREITY_TABLE_72");
        // This endpoint takes no request fields, so null is passed as the map; every method below
        // that takes only httpTag does the same.
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**验证登录是否失效*/
    public void tokenIsValid(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("USER_LOGIN_STATE_67");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取融联云聊天信息*/
    public void getRongLianUserInfo(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_RONG_LIAN_USER_INFO_1");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取我关注的医生*/
    public void getMySubscribeDoctor(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_SUBSCRIBE_DOCTOR_12");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                // A TypeToken is needed because a class literal can't carry the element type under
                // erasure; with a plain List.class, Gson would fill the list with generic maps
                // instead of DoctorModel objects.
                Gson gson = new Gson();
                Type type = new TypeToken<List<DoctorModel>>() {
                }.getType();
                // A body that isn't a JSON array makes fromJson throw, so onParse ends with an
                // exception and handleActionSuccess is not reached for this tag.
                List<DoctorModel> resultList = gson.fromJson(data, type);
                // For this tag the listener receives a List<DoctorModel>, not a String, and has to
                // cast to that type.
                actionHandle.handleActionSuccess(httpTag, resultList);
            }
        });
    }

    /**获取我的私家医生*/
    public void getMyPrivateDoctor(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_PRIVATE_DOCTOR_11");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
              actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取医生列表*/
    public void getBefforDoctorList(final String httpTag, ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_BEFOR_DOCTOR_LIST_66");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // Decoded into one DoctorBaseModel wrapper rather than a list; Gson fills only the
                // fields whose JSON names match and leaves the rest at their Java defaults.
                DoctorBaseModel resultBean = gson.fromJson(data, DoctorBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取健康咨询列表*/
    public void getSchemeList(final String httpTag,ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_SCHEME_LIST_59");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // The listener gets a ConsultSchemeBaseModel for this tag; as with every
                // Gson-decoded method here, malformed JSON throws out of onParse instead of
                // reaching the listener.
                ConsultSchemeBaseModel resultBean = gson.fromJson(data, ConsultSchemeBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取睡眠列表*/
    public void getSleepList(final String httpTag,ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_SLEEP_LIST_64");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
              // The sleep list, sleep URL and sleep graph results are all forwarded as raw
              // strings, so the listener decodes them itself.
              actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取睡眠监测数据地址*/
    public void getSleepUrl(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("SLEEP_MONITOR_DATA_63");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl,null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
               actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取睡眠图表*/
    public void getSleepGraph(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_SLEEP_GRAPH_65");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl,null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**查询专业医生*/
    public void searchMajorDoctor(final String httpTag,ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_SEARCH_MAJOR_DOCTOR_47");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // The search criteria come entirely from the caller's params; only the response
                // shape, SearchDoctorBaseModel, is fixed here.
                SearchDoctorBaseModel resultBean = gson.fromJson(data, SearchDoctorBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取专家团Banner图*/
    public void getPrivateDoctorTeamServiceList(final String httpTag, ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PRIVATE_DOCTOR_TEAM_SERVICE_IMAGE_75");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params,new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取医生详情信息*/
    public void getDoctorDetail(final String httpTag, String doctorID) throws Exception{
        // A new map is built on each call so callers pass only the ID; the ID travels under the
        // key doctorID, and because ArrayMap accepts null values, a null ID is still sent as an
        // entry.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("doctorID", doctorID);
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_DETAIL_CONTENT_30");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // The detail response is decoded into a single DoctorDetailBean before it reaches
                // the listener.
                DoctorDetailBean resultBean = gson.fromJson(data, DoctorDetailBean.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取团队服务成员*/
    public void getPrivateDoctorTeamServiceMemberList(final String httpTag,String teamID) throws Exception{
        // Follows the same pattern as getDoctorDetail, with the ID sent under the key teamID and
        // the response left as a raw string.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("teamID",teamID);
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PRIVATE_DOCTOR_TEAM_MEMBER_24");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params,new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
               actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取医生当天就诊时间*/
    public void getDoctorDaySeePatientTime(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_DAY_SEE_PATIENT_TIME_34");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // Uses the same TypeToken approach as getMySubscribeDoctor, here for
                // List<SelectReservationBean>, and passes the decoded list straight to the
                // listener without a local variable.
                Type type = new TypeToken<List<SelectReservationBean>>() {
                }.getType();
                actionHandle.handleActionSuccess(httpTag, gson.fromJson(data, type));
            }
        });
    }
    /**获取咨询的医生就诊时间*/
    public void getDoctorSeePatientTime(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_SEE_PATIENT_TIME_33");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params,new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
               // Unlike getDoctorDaySeePatientTime, this response is not decoded, so the listener
               // gets a String for this tag.
               actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**收藏医生*/
    public void addCollectDoctor(final String httpTag, ArrayMap<String, Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("ADD_COLLECT_DOCTOR_27");
        // The server's answer to the collect request is forwarded raw, and nothing here checks
        // whether the server accepted it.
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取科室医生列表*/
    public void getOfficeDoctorList(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_OFFICE_DOCTOR_LIST_41");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**单次预约，为他人预约时附带电话和姓名*/
    public void singleOrderVisit(final String httpTag, String visitID, boolean other , String tel, String realName) throws Exception{
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("visitID", visitID);
        params.put("other", other);
        // Example: with other false, the map holds only visitID and other=false, and any tel or
        // realName passed in is ignored; with other true, all four keys are sent, and each of them
        // may be null.
        if (other) {
            params.put("tel", tel);
            params.put("realName", realName);
        }
        // Like getNewVersion, this URL goes through getNewUrl and is sent with
        // requestPostNoAddParamsNoHead, not with the AddParams call that the surrounding methods
        // use.
        String requestUrl = getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("SINGLE_ORDER_VISIT_102"));
        httpClient.requestPostNoAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag, data);
            }
        });
    }
    /**上传报告*/
    public void uploadReport(final String httpTag,String report) throws Exception{
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The report travels as a single string value under the key report; no file handling
        // happens here.
        params.put("report", report);
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_REPORT_36");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取上门检测报告*/
    public void getMemberReport(final String httpTag,String orderID) throws Exception{
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The order is identified by orderID, the only field this method sends.
        params.put("orderID", orderID);
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_REPORT_39");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params,new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
               actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取文章列表*/
    public void getArticleList(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_CYCLOPEIDA_LIST_55");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // Articles arrive as one CyclopediaBaseModel; a new Gson is created on each call,
                // so no parser state carries over between requests.
                CyclopediaBaseModel resultBean = gson.fromJson(data, CyclopediaBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取电子档案列表*/
    public void getElectronicRecordsList(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_ELECTRON_HISTORY_RESULT_81");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // Decoded into ElectronHistoryBaseBean, so the listener must cast to that type
                // rather than to String.
                ElectronHistoryBaseBean resultBean = gson.fromJson(data, ElectronHistoryBaseBean.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取体质*/
    public void getConstitution(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_CONSTITUTION_20");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,null,new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取所有私家医生*/
    public void getAllPrivateDoctor(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_ALL_PRIVATE_DOCTOR_23");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                Gson gson = new Gson();
                // The private doctor list comes back as one PrivateDoctorBaseBean, filtered only
                // by whatever params the caller supplied.
                PrivateDoctorBaseBean resultBean = gson.fromJson(data, PrivateDoctorBaseBean.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**获取科室列表*/
    public void getOfficeList(final String httpTag) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_OFFICE_LIST_79");
        httpClient.requestPostAddParamsNoHead(httpTag, requestUrl, null, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                // The office list and the filtered specialist results are forwarded raw, so a
                // caller that needs typed objects must decode the string itself.
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
    /**获取筛选后的专科医生*/
    public void getSpecialist(final String httpTag,ArrayMap<String,Object> params) throws Exception{
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_FILTRATE_DOCTOR_RESULT_80");
        httpClient.requestPostAddParamsNoHead(httpTag,requestUrl,params, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag,data);
            }
        });
    }
}

/*
 * Groups frequently used member-app requests: phone data and blood-pressure uploads, code-based
 * doctor lookups, share content, the liveness call, image lists, and verification-code and
 * password requests. Each method looks up its address in HttpMethodPublicConstants by key and
 * posts through the inherited httpClient. It then gives the reply to the inherited actionHandle
 * together with the caller's httpTag. The first six methods post with requestPostAddParamsNoHead
 * and the last four with requestPostNoAddParamsNoHead. Only getImageUrls parses its reply, into an
 * ImageArrayBaseModel; the rest pass the raw string on.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.ImageArrayBaseModel;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

/**
 * 会员app 需要频繁使用的共用接口
 */

public class MemberAppProvider extends BaseMemberHttpProvider {
    /**
     * Both arguments go to BaseMemberHttpProvider, which supplies the httpClient and actionHandle
     * used below; every result from this provider reaches that one listener.
     */
    public MemberAppProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**42
     * 把手机数据上传到服务器
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void uploadPhoneMessage(final String  httpTag ,ArrayMap<String,Object> params) throws Exception{
        // The caller's map is sent as given. This method adds no keys of its own, unlike the
        // code-based methods further down.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_PHONE_DETAIL_TO_SERVER_42"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 68
     * 上传血压
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void uploadBloodPressureToServer(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // The blood-pressure values come entirely from the caller's map, and nothing here checks
        // their keys or ranges before posting.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("ADD_OR_ALTER_BLOOD_PRESSURE_68"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 57 扫描二维码提交
     * 返回 二维码code : 格式（会员id|医生id）
     * @param httpTag
     * @param code
     * @throws Exception
     */
    public void commitFaceDiagnoseCode(final String  httpTag , String code) throws Exception{
        // The scanned code string is sent unchanged under the key code. The method neither splits
        // nor checks it, so matching the id|id format described above is up to the caller.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("code",code);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("FACE_DIAGNOSE_57"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 58 获取视频医生信息
     * 返回 二维码code : 格式（会员id|医生id）
     * @param httpTag
     * @param code
     * @throws Exception
     */
    public void faceGetDoctorInfo(final String  httpTag , String code) throws Exception{
        // Builds the same one-entry code map as commitFaceDiagnoseCode but posts it to the
        // FACE_GET_DOCTOR_INFO_58 address, so the same scanned code can be used for both calls.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("code",code);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("FACE_GET_DOCTOR_INFO_58"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 60 获取分享详情
     * @param httpTag
     * @throws Exception
     */
    public void getShareContent(final String  httpTag ) throws Exception{
        ArrayMap<String,Object> params = new ArrayMap<>();
        // appType is fixed to member, so this method cannot request share content for any other
        // app type.
        params.put("appType","member");
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SHARE_CONTENT_60"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 32接口
     * 用户登录，返回成功提示后 请发送该请求以激活用户
     */
    public void userRecodeLiveness(final String  httpTag ) throws Exception{
        // Sends no parameters, and the map is null. Nothing in this class checks that a login has
        // already succeeded before this call is made.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("USER_RECORD_LIVENESS_32"),
                null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 获取图片列表
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getImageUrls(final String httpTag , ArrayMap<String, Object> params) throws Exception{
        // First method in this class to post with requestPostNoAddParamsNoHead instead of
        // requestPostAddParamsNoHead; the three methods after it use the same call.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_IMAGE_URLS_56"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // A new default Gson parses the reply into ImageArrayBaseModel. A body
                        // that is not valid JSON for it makes fromJson throw out of onParse, so
                        // the listener gets no success call.
                        ImageArrayBaseModel resultBean = gson.fromJson(result,ImageArrayBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag,resultBean);
                    }
                });
    }

    /**
     * 修改手机号码 验证验证码 3
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void verificationPhone(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // Everything the check needs comes from the caller's map. The reply is passed on as a raw
        // string for the listener to interpret.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("VERIFY_CODE_3"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 25 /新获取验证码
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getNewVerifyCode(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // Same shape as verificationPhone but with the GET_NEW_VERIFY_CODE_25 key; the caller's
        // map is forwarded unchanged.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_NEW_VERIFY_CODE_25"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 26/忘记密码
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void forgetThePassword(final String  httpTag , ArrayMap<String,Object> params) throws Exception{
        // The caller's map supplies every value the FORGET_THE_PASSWORD_26 request sends, and the
        // reply is passed on unparsed.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("FORGET_THE_PASSWORD_26"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }


}

/*
 * Sends the member account's HTTP POST requests and hands each reply to one shared listener. Each
 * public method looks up an endpoint URL by key in HttpMethodPublicConstants and passes it, with a
 * parameter map or null, to the inherited httpClient. It also passes a DataParse callback that
 * turns the reply text into the value given to actionHandle.handleActionSuccess with the caller's
 * httpTag. Some methods parse the reply with Gson into model types and the rest pass the raw
 * String on. No state is kept between calls beyond what the base constructor stores.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.CollectDoctorBaseModel;
import com.evralio.memberpublic.bean.CyclopediaBaseModel;
import com.evralio.memberpublic.bean.MyDoctorModel;
import com.evralio.memberpublic.bean.MyServiceBaseModel;
import com.evralio.memberpublic.bean.SelectInsteadPersionReservationBean;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberHttpProvider;

import java.lang.reflect.Type;
import java.util.List;

public class UserProvider extends BaseMemberHttpProvider {
    /**
     * The context and listener go to the base class, which supplies the httpClient and
     * actionHandle fields used by every method here. One listener receives all results, so the
     * httpTag is what tells the replies apart.
     */
    public UserProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 获取下单时锁定服务
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getNoPayService(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // The caller's map is sent unchanged. The reply is parsed by Gson into MyServiceBaseModel,
        // and that object, not the text, reaches handleActionSuccess. If fromJson throws on a
        // malformed reply, the exception leaves onParse before handleActionSuccess is reached.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_NO_PAY_SERVICE_53"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                MyServiceBaseModel resultBean = gson.fromJson(result, MyServiceBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }

    /**
     * 获取当前可用服务
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getNowService(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Has the same request shape and parse type as getNoPayService, with only the endpoint key
        // differing. Both results arrive as MyServiceBaseModel, so only httpTag separates them.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_NOW_SERVICE_52"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                MyServiceBaseModel resultBean = gson.fromJson(result, MyServiceBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }

    /**
     * 更改个人信息接口
     *
     * @param httpTag
     * @param params
     */
    public void modifyUserMessage(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Uses requestPostNoAddParamsNoHead, unlike the queries above, and delivers the reply
        // unparsed as a String.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("CHANGE_USERINFO_5"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });

    }

    /**
     * 获取收藏百科文章列表
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getCollectArticleList(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_COLLECT_ARTICLE_LIST_62"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                // The reply is converted to CyclopediaBaseModel before delivery, so listeners for
                // this tag receive that type rather than text.
                CyclopediaBaseModel resultBean = gson.fromJson(result, CyclopediaBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }

    /**
     * Follows the same path as getCollectArticleList, but the reply becomes a
     * CollectDoctorBaseModel.
     */
    public void getCollectDoctorList(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("MY_COLLECT_DOCTOR_28"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                CollectDoctorBaseModel resultBean = gson.fromJson(result, CollectDoctorBaseModel.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }

    /**
     * 收藏文章
     *
     * @param httpTag
     * @param source
     * @throws Exception
     */
    public void addCollectArticle(final String httpTag, String source) throws Exception {
        // The map is built here instead of taken from the caller, so the request carries exactly
        // one entry. For example, source "abc" sends {"source": "abc"}.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("source", source);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("ADD_COLLECT_ARTICLE_61"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    public void getDoctorOfflineTime(final String httpTag, String doctorId) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The key is spelled doctorID with this casing, and the map holds only that entry. The
        // reply goes back as raw text.
        params.put("doctorID", doctorId);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_OFFLINE_TIME_46"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    /**
     * 获取用户总支出
     *
     * @param httpTag
     * @throws Exception
     */
    public void getUserTotalExpend(final String httpTag) throws Exception {
        // Passes null instead of a map, so no caller parameters are sent. The reply is delivered
        // as a String.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_USER_EXPEND_ALL_48"), null, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    public void getUserExpendYearList(final String httpTag) throws Exception {
        // Also sends null parameters and returns the raw reply text under the given tag.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_YEARS_LIST_51"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    public void getUserTotalExpendByYear(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // The caller's map is forwarded unchanged, and the reply text is delivered without
        // parsing.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_YEARS_EXPEND_DETAIL_49"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    public void getUserMonthExpendByYear(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Like getUserTotalExpendByYear, it forwards the caller's map and returns raw text; only
        // the endpoint key differs.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MONTH_EXPEND_ALL_50"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    public void cancelOrder(final String httpTag, String orderId) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The single entry uses the key orderID, matching the one used by getMyDoctorShareInfo.
        params.put("orderID", orderId);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("SUBSCRIBE_CANCEL_43"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    /**
     * 访问记录
     *
     * @param httpTag
     * @throws Exception
     */
    public void getMyDoctorRecordList(final String httpTag) throws Exception {
        // The looked-up URL is passed through the inherited getNewUrl before sending, as in the
        // next four methods. Each of those uses the NoAddParams request variant.
        httpClient.requestPostNoAddParamsNoHead(httpTag, getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_DOCTOR_RECORD_LIST_40")),
                null, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps List<MyDoctorModel> available at
                        // runtime. Without it, Gson would have only List and would fill the list
                        // with generic maps instead of MyDoctorModel objects.
                        Type type = new TypeToken<List<MyDoctorModel>>() {
                        }.getType();
                        actionHandle.handleActionSuccess(httpTag, gson.fromJson(result, type));
                    }
                });
    }

    /**
     * 获取代预约关系列表
     *
     * @param httpTag
     * @throws Exception
     */
    public void getMyRelations(final String httpTag) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag, getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_RELATIONS_98")),
                null, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Uses the same TypeToken pattern, so the listener receives a
                        // List<SelectInsteadPersionReservationBean>.
                        Type type = new TypeToken<List<SelectInsteadPersionReservationBean>>() {
                        }.getType();
                        actionHandle.handleActionSuccess(httpTag, gson.fromJson(result, type));
                    }
                });
    }

    /**
     * 删除代预约关系
     *
     * @param httpTag
     * @param relationsId
     * @throws Exception
     */
    public void deleteMyRelations(final String httpTag, long relationsId) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The long is autoboxed to a Long in the map, so this ID travels as a number rather than a
        // String like the other IDs in this class.
        params.put("relationsID", relationsId);
        httpClient.requestPostNoAddParamsNoHead(httpTag, getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("DELETE_MY_RELATIONS_99")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获取新订单信息
     *
     * @param httpTag
     * @throws Exception
     */
    public void getMyNewOtherOrder(final String httpTag) throws Exception {
        // No parameters are sent, and the reply is delivered as raw text.
        httpClient.requestPostNoAddParamsNoHead(httpTag, getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_NEW_OTHER_ORDER_100")),
                null, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 切换分享时 获取分享的链接和内容信息
     * @param httpTag
     * @param orderId
     * @param type
     * @throws Exception
     */
    public void getMyDoctorShareInfo(final String httpTag, String orderId, String type) throws Exception {
        // Both arguments go into a fresh two-entry map under orderID and type, in that order.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("orderID", orderId);
        params.put("type", type);
        httpClient.requestPostNoAddParamsNoHead(httpTag, getNewUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_DOCTOR_SHARE_INFO_101")),
                params, new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获取修改手机验证码
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getVerifyCode(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Uses the AddParams request variant with the caller's map, and the reply is delivered as
        // raw text.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_VERIFY_CODE_8"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    /**
     * 修改手机号接口
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void modifyPhone(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Uses the NoAddParams variant, like modifyPassword and register, and passes the reply
        // text through untouched.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("MODIFY_PHONE_9"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void modifyPassword(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // The caller's map is sent as given, and the raw reply goes to the listener.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("MY_CHANGE_PASSWORD_29"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });

    }

    /**
     * 退出登录请求
     *
     * @param httpTag
     * @throws Exception
     */
    public void exitLogin(final String httpTag) throws Exception {
        // Sends no parameter map; only the httpTag identifies the reply.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("OUT_LOGIN_4"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    /**
     * 注册用户
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void register(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Uses the NoAddParams variant with the caller's map and delivers raw text.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("USER_REGISTER_2"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }


}

/*
 * Registers each member-app server endpoint under a fixed string key in the shared
 * HttpMethodPublicConstants holder, then gives that holder the serial, secret key and app id taken
 * from HttpConstants. Most URLs are built by joining one of three HttpConstants bases (BASE_URL,
 * HOST_ONE or HOST) with a path, while three entries are absolute literals. This class keeps no
 * state of its own, and everything set here lives in HttpMethodPublicConstants. Code that reads
 * these keys or credentials from that holder therefore depends on initHttpUrl having run first.
 */
package com.evralio.demo.member;

import com.evralio.memberpublic.HttpMethodPublicConstants;

/**
 * Holds one static method and no fields, so it needs no instance, and initHttpUrl is its only
 * entry point.
 */
public class HttpRequestManager {
    /**
     * 初始化所有的url
     */
    public static void initHttpUrl() {
        // Each key is a descriptive name ending in an underscore and a number, and across this
        // method the numbers run from 1 to 112 with none repeated, so every key is distinct. Each
        // value is joined once at this point: for example, BASE_URL is followed directly by
        // "/cloopen/getIMLoginInfo" with no separator added. That is why every path begins with a
        // slash and why the base constants must not end with one.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_RONG_LIAN_USER_INFO_1", HttpConstants.BASE_URL + "/cloopen/getIMLoginInfo");//获取融联用户信息
        // Key 112 sits on the next line, beside key 2, so the number suffixes do not follow the
        // order of the calls.
        HttpMethodPublicConstants.setRequestUrlToMap("USER_REGISTER_2", HttpConstants.BASE_URL + "/memberManagerExt/memberRegediter");//注册
        // This value is a fixed absolute page address rather than one built from HttpConstants, so
        // changing the base constants leaves it unchanged. It points at an HTML page, not an API
        // path.
        HttpMethodPublicConstants.setRequestUrlToMap("USER_REGISTER_112", "http://www.memberapp.example/app/User_Agreement/client.html");//注册协议
        HttpMethodPublicConstants.setRequestUrlToMap("VERIFY_CODE_3", HttpConstants.BASE_URL + "/memberManagerExt/verifyCode");//注册时验证验证码
        HttpMethodPublicConstants.setRequestUrlToMap("OUT_LOGIN_4", HttpConstants.BASE_URL + "/memberManager/logout");//注销
        HttpMethodPublicConstants.setRequestUrlToMap("CHANGE_USERINFO_5", HttpConstants.BASE_URL + "/memberManager/modifyMemberInfomation");//修改用户个人信息
        // Login, register and the verify-code calls use the memberManagerExt route, while logout,
        // profile change, forgotten password and password change use memberManager. Each prefix
        // must match the server route, so moving an entry from one to the other changes which
        // endpoint it reaches.
        HttpMethodPublicConstants.setRequestUrlToMap("USER_LOGIN_6", HttpConstants.BASE_URL + "/memberManagerExt/memberLogin");//登录
        HttpMethodPublicConstants.setRequestUrlToMap("UPLODING_USER_HEAD_7", HttpConstants.BASE_URL + "/fileManage/uploadHeadIcon");//上传用户头像
        // There are three verification-code URLs. Key 3 checks a code during registration, key 8
        // requests one under memberManagerExt, and key 25 requests one under memberManager for the
        // forgotten-password flow. They are separate keys, so each caller must use the one that
        // matches its flow.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_VERIFY_CODE_8", HttpConstants.BASE_URL + "/memberManagerExt/getVerifyCodeExt");//获取验证码扩展
        HttpMethodPublicConstants.setRequestUrlToMap("MODIFY_PHONE_9", HttpConstants.BASE_URL + "/memberManagerExt/modifyTel");//修改个人手机号码
        HttpMethodPublicConstants.setRequestUrlToMap("DOWNLOAD_USER_HEAD_10", HttpConstants.BASE_URL + "/fileManage/getMyHeadIcon");//下载用户头像
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_PRIVATE_DOCTOR_11", HttpConstants.BASE_URL + "/privateDoctor/getMyPrivateDoctor");//获得我的私人医生
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_SUBSCRIBE_DOCTOR_12", HttpConstants.BASE_URL + "/order/recentOrderDoctor");//获得经常预约的医生列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_DOCTOR_HEAD_PHOTO_13", HttpConstants.BASE_URL + "/fileManage/downloadAppThumbnail");//获得医生的头像
        HttpMethodPublicConstants.setRequestUrlToMap("GET_REPORT_TYPE_14", HttpConstants.BASE_URL + "/member/report/getReportCategories");//获取所有报告类型
        // Report records and report images use separate keys: key 15 adds or modifies a report,
        // while key 22 uploads a picture for one report item.
        HttpMethodPublicConstants.setRequestUrlToMap("UP_LOADING_REPORT_15", HttpConstants.BASE_URL + "/member/report/addOrModifyReport");//增加和修改报告
        HttpMethodPublicConstants.setRequestUrlToMap("GET_CLASSIFY_REPORT_DETAIL_16", HttpConstants.BASE_URL + "/member/report/myReportList");//获得分类之后每个报告的详细信息
        HttpMethodPublicConstants.setRequestUrlToMap("DELETE_CLASSIFY_REPORT_DETAIL_17", HttpConstants.BASE_URL + "/member/report/deleteReport");//删除某个报告
        HttpMethodPublicConstants.setRequestUrlToMap("GET_REPORT_DETAIL_18", HttpConstants.BASE_URL + "/member/report/myReport");//获得某一详细的报告
        HttpMethodPublicConstants.setRequestUrlToMap("GET_TIME_TYPE_REPORT_DETAIL_19", HttpConstants.BASE_URL + "/member/report/myGroupReportList");//获得体检列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_CONSTITUTION_20", HttpConstants.BASE_URL + "/memberManager/getConstitution");//获得用户具体的体质
        HttpMethodPublicConstants.setRequestUrlToMap("GET_TIME_TYPE_REPORT_TYPE_21", HttpConstants.BASE_URL + "/member/report/myReportCategories");//获得体检指定类型的报告
        HttpMethodPublicConstants.setRequestUrlToMap("UP_LOADING_REPORT_PHOTO_22", HttpConstants.BASE_URL + "/member/report/uploadInspectionReport");//上传某一项报告的图片
        HttpMethodPublicConstants.setRequestUrlToMap("GET_ALL_PRIVATE_DOCTOR_23", HttpConstants.BASE_URL + "/privateDoctor/getDoctorTeamList");//获得所有的私人医生
        HttpMethodPublicConstants.setRequestUrlToMap("GET_PRIVATE_DOCTOR_TEAM_MEMBER_24", HttpConstants.BASE_URL + "/privateDoctor/getDoctorTeamMemberList");//获得该私人医生的团队成员列表
        // This is the memberManager variant of code requests, paired with key 26 on the next line,
        // which submits the forgotten-password change.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_NEW_VERIFY_CODE_25", HttpConstants.BASE_URL + "/memberManager/getVerifyCode");//在忘记密码的状态下去到服务器去获取验证码
        HttpMethodPublicConstants.setRequestUrlToMap("FORGET_THE_PASSWORD_26", HttpConstants.BASE_URL + "/memberManager/forgetPassword");//忘记密码
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_COLLECT_DOCTOR_27", HttpConstants.BASE_URL + "/member/favorite/addDoctorFavorite");//添加收藏的医生
        HttpMethodPublicConstants.setRequestUrlToMap("MY_COLLECT_DOCTOR_28", HttpConstants.BASE_URL + "/member/favorite/doctorFavorite");//获得已经收藏的医生表
        HttpMethodPublicConstants.setRequestUrlToMap("MY_CHANGE_PASSWORD_29", HttpConstants.BASE_URL + "/memberManager/modifyPassword");//修改用户密码
        HttpMethodPublicConstants.setRequestUrlToMap("GET_DOCTOR_DETAIL_CONTENT_30", HttpConstants.BASE_URL + "/member/doctorInformation/getInformation");//获取某个医生的详细信息
        // This URL is built from HOST_ONE rather than BASE_URL, with an /am path. Entries on
        // HOST_ONE (this one, key 40 and keys 93 to 102) follow that host even when BASE_URL
        // changes.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_NEW_VERSION_31", HttpConstants.HOST_ONE + "/am/versionService/getNewVersion");//获取最新的版本号
        // Keys 32 and 42 both sit under /userBehavior: one records user activity and the other
        // uploads phone details.
        HttpMethodPublicConstants.setRequestUrlToMap("USER_RECORD_LIVENESS_32", HttpConstants.BASE_URL + "/userBehavior/active");//用户记录活跃度
        HttpMethodPublicConstants.setRequestUrlToMap("GET_DOCTOR_SEE_PATIENT_TIME_33", HttpConstants.BASE_URL + "/memberVisitPlan/doctorVisitPlanDate");//获取一私人医生的出诊时间
        HttpMethodPublicConstants.setRequestUrlToMap("GET_DOCTOR_DAY_SEE_PATIENT_TIME_34", HttpConstants.BASE_URL + "/memberVisitPlan/doctorVisitPlanTime");//获取医生的当天看病时间
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_DISEASE_STATE_35", HttpConstants.BASE_URL + "/prescription/modifyPrescription");//添加处方中的病情
        HttpMethodPublicConstants.setRequestUrlToMap("UPLOADING_REPORT_36", HttpConstants.BASE_URL + "/prescription/relatePrescriptionReport");//上传病历
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MEMBER_PRESCRIPTION_37", HttpConstants.BASE_URL + "/prescription/getPrescriptionById");//获取病方的详情
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MEMBER_DESCRIPTION_38", HttpConstants.BASE_URL + "/prescription/getPrescription");//获取病例
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MEMBER_REPORT_39", HttpConstants.BASE_URL + "/prescription/getOrderVisitReport");//获取病例之下的所有报告
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_DOCTOR_RECORD_LIST_40", HttpConstants.HOST_ONE + "/mv/COMService/myDoctors");//获取我的私人医生列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_OFFICE_DOCTOR_LIST_41", HttpConstants.BASE_URL + "/hospital/queryDoctorFromPartnerDepartment");//获取科室的医生列表
        HttpMethodPublicConstants.setRequestUrlToMap("UPLOADING_PHONE_DETAIL_TO_SERVER_42", HttpConstants.BASE_URL + "/userBehavior/userPhoneType");//上传手机的配置
        HttpMethodPublicConstants.setRequestUrlToMap("SUBSCRIBE_CANCEL_43", HttpConstants.BASE_URL + "/order/cancelOrderVisit");//取消预约
        HttpMethodPublicConstants.setRequestUrlToMap("DOWNLOAD_IMAGE_44", HttpConstants.BASE_URL + "/doctor/image/download");//下载医生图片
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MESSAGE_LIST_DOCTOR_DETAIL_45", HttpConstants.BASE_URL + "/member/messageCenter/getDoctorsInfo");//获得消息列表中的医生详细信息
        HttpMethodPublicConstants.setRequestUrlToMap("GET_DOCTOR_OFFLINE_TIME_46", HttpConstants.BASE_URL + "/member/offLineOutpatient/getDoctorOffLineOutpatient");//获得医生的线下时间
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SEARCH_MAJOR_DOCTOR_47", HttpConstants.BASE_URL + "/member/doctorInformation/searchProfessionDoctorInfoTemp");//搜索擅长方向中的所有的医生
        // Keys 48 to 51 make up one spending view under /member/Check. They return all-time
        // totals, one year's list, that year's monthly sums, and the list of years that have any
        // spending.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_USER_EXPEND_ALL_48", HttpConstants.BASE_URL + "/member/Check/getAllCheckSum");//获得用户消费所有项
        HttpMethodPublicConstants.setRequestUrlToMap("GET_YEARS_EXPEND_DETAIL_49", HttpConstants.BASE_URL + "/member/Check/getCheckListByYear");//获得指定年的消费列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MONTH_EXPEND_ALL_50", HttpConstants.BASE_URL + "/member/Check/getMonthCheckSumByYear");//获得指定年的每个月的总和
        HttpMethodPublicConstants.setRequestUrlToMap("GET_YEARS_LIST_51", HttpConstants.BASE_URL + "/member/Check/getYearListByData");//获得有哪些年的支出
        HttpMethodPublicConstants.setRequestUrlToMap("GET_NOW_SERVICE_52", HttpConstants.BASE_URL + "/memberMyService/getPayService");//获得已付费的服务
        HttpMethodPublicConstants.setRequestUrlToMap("GET_NO_PAY_SERVICE_53", HttpConstants.BASE_URL + "/memberMyService/getNotPayService");//获得未付费的服务
        HttpMethodPublicConstants.setRequestUrlToMap("GET_LAST_TIME_SHEME_54", HttpConstants.BASE_URL + "/prescription/getNewTopPrescription");//获取最近的处方
        HttpMethodPublicConstants.setRequestUrlToMap("GET_CYCLOPEIDA_LIST_55", HttpConstants.BASE_URL + "/article/getArticleList");//获得百科列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_IMAGE_URLS_56", HttpConstants.BASE_URL + "/article/getmarqueeURL");//获得滚动条url的大列表
        HttpMethodPublicConstants.setRequestUrlToMap("FACE_DIAGNOSE_57", HttpConstants.BASE_URL + "/order/faceDiagnose");//面诊修改
        HttpMethodPublicConstants.setRequestUrlToMap("FACE_GET_DOCTOR_INFO_58", HttpConstants.BASE_URL + "/order/getDoctorInfo");//面诊获得医生信息
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SCHEME_LIST_59", HttpConstants.BASE_URL + "/prescription/getMyPrescriptionList");//获得处方列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SHARE_CONTENT_60", HttpConstants.BASE_URL + "/shareApp/getShareAppInfo");//获得分享内容
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_COLLECT_ARTICLE_61", HttpConstants.BASE_URL + "/member/favorite/addArticleFavorite");//添加百科收藏
        HttpMethodPublicConstants.setRequestUrlToMap("GET_COLLECT_ARTICLE_LIST_62", HttpConstants.BASE_URL + "/member/favorite/articleFavorite");//获取百科收藏列表
        // Keys 63 to 65 and 72 to 73 share /member/scientificResearch. The first group covers a
        // sleep review, its list and its graphs, and the second covers the constitution
        // questionnaire and its list.
        HttpMethodPublicConstants.setRequestUrlToMap("SLEEP_MONITOR_DATA_63", HttpConstants.BASE_URL + "/member/scientificResearch/getSleepReview");//获取睡眠监测数据
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SLEEP_LIST_64", HttpConstants.BASE_URL + "/member/scientificResearch/getSleepReviewList");//获取睡眠评估列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SLEEP_GRAPH_65", HttpConstants.BASE_URL + "/member/scientificResearch/getSleepGraphs");//获取用户的睡眠图表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_BEFOR_DOCTOR_LIST_66", HttpConstants.BASE_URL + "/privateDoctor/getMyPastPrivateDoctor");//获得既往医生服务列表
        HttpMethodPublicConstants.setRequestUrlToMap("USER_LOGIN_STATE_67", HttpConstants.BASE_URL + "/system/isLogin");//判断用户是否登录
        // Blood pressure (keys 68, 74 and 76) and blood glucose (keys 69, 77 and 78) each have
        // three calls on their own path segment: add-or-modify, fetch and remove.
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_PRESSURE_68", HttpConstants.BASE_URL + "/member/booldPressure/addOrModifyBloodPressure");//增加或者修改服务器上的血压
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_GLUCOSE_69", HttpConstants.BASE_URL + "/member/booldGlucose/addOrModifyBloodGlucose");//增加或者修改服务器上的血糖
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_PQSI_TOTAL_SCORE_70", HttpConstants.BASE_URL + "/member/sur/getMyPQSITotalScore");//获取测试量表的总分
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SEE_PATIENT_TIME_71", HttpConstants.BASE_URL + "/memberVisitPlan/getDoctorVisitSettingByUserID");//获取医生的出诊设置
        HttpMethodPublicConstants.setRequestUrlToMap("GET_CORPOREITY_TABLE_72", HttpConstants.BASE_URL + "/member/scientificResearch/getHabitusReview");//获取用户体质表的问题和答案
        HttpMethodPublicConstants.setRequestUrlToMap("GET_CORPOREITY_LIST_73", HttpConstants.BASE_URL + "/member/scientificResearch/getHabitusReviewList");//获取用户具体体质列表
        HttpMethodPublicConstants.setRequestUrlToMap("DELETE_BLOOD_PRESSURE_RECORD_74", HttpConstants.BASE_URL + "/member/booldPressure/removeBloodPressure");//删除某个血压
        HttpMethodPublicConstants.setRequestUrlToMap("GET_PRIVATE_DOCTOR_TEAM_SERVICE_IMAGE_75", HttpConstants.BASE_URL + "/privateDoctor/getPrivateDoctorInfoList");//获取私人医生团队之中的每一个医生的服务项目
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SERVER_BLOOD_PRESSURE_76", HttpConstants.BASE_URL + "/member/booldPressure/getBloodPressure");//获得服务器上的血压
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SERVER_BLOOD_GLUCOSE_77", HttpConstants.BASE_URL + "/member/booldGlucose/getBloodGlucose");//获得服务器上的血糖
        HttpMethodPublicConstants.setRequestUrlToMap("DELETE_BLOOD_BLOOD_GLUCOSE_RECORD_78", HttpConstants.BASE_URL + "/member/booldGlucose/removeBloodGlucose");//删除某个血糖数据
        HttpMethodPublicConstants.setRequestUrlToMap("GET_OFFICE_LIST_79", HttpConstants.BASE_URL + "/member/doctorInformation/getDepartmentTree");//获取科室信息
        HttpMethodPublicConstants.setRequestUrlToMap("GET_FILTRATE_DOCTOR_RESULT_80", HttpConstants.BASE_URL + "/member/doctorInformation/getDoctorByAdvancedSearch");//获取筛选后的医生列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_ELECTRON_HISTORY_RESULT_81", HttpConstants.BASE_URL + "/member/EMR/getEMR"); //获取电子病例记录
        HttpMethodPublicConstants.setRequestUrlToMap("GET_BLOOD_FAT_RECOMMEND_CONTENT_82", HttpConstants.BASE_URL + "/member/recommendService/getRecommendInfo");//获得血脂干预内容
        HttpMethodPublicConstants.setRequestUrlToMap("GET_BLOOD_FAT_RECOMMEND_DOCTOR_83", HttpConstants.BASE_URL + "/member/recommendService/getRecommendDoctor");//获得血脂干预的医生列表
        // Keys 84 to 92 and 103 to 109 use HttpConstants.HOST with a /SendMedicine prefix, which
        // is a third base separate from BASE_URL and HOST_ONE. Keys 89, 107 and 108 among them end
        // in .html, so they are pages rather than API calls.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SM_HOSPTION_84", HttpConstants.HOST + "/SendMedicine/api/getHospital");//获得送药点列表
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_DELIVERY_ADDRESS_85", HttpConstants.HOST + "/SendMedicine/api/address/AddDeliveryAddress");//添加送药地址
        HttpMethodPublicConstants.setRequestUrlToMap("MODIFY_DELIVERY_ADDRESS_86", HttpConstants.HOST + "/SendMedicine/api/address/ModifyDeliveryAddress");//修改送药地址
        HttpMethodPublicConstants.setRequestUrlToMap("DELETE_DELIVERY_ADDRESS_87", HttpConstants.HOST + "/SendMedicine/api/address/DeleteDeliveryAddress");//删除送药地址
        HttpMethodPublicConstants.setRequestUrlToMap("GET_DELIVERY_ADDRESS_88", HttpConstants.HOST + "/SendMedicine/api/address/GetDeliveryAddress");//获得送药地址列表
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SM_HOSPTION_DESC_89", HttpConstants.HOST + "/SendMedicine/SMReadMe.html");//获得网点描述
        HttpMethodPublicConstants.setRequestUrlToMap("GENERATE_SEND_MEDICINE_90", HttpConstants.HOST + "/SendMedicine/api/order/GenerateSendMedicineOrder");//生成送药上门的订单
        HttpMethodPublicConstants.setRequestUrlToMap("GET_GENERATE_SEND_MEDICINE_91", HttpConstants.HOST + "/SendMedicine/api/order/GetSendMedicineOrder");//获得送药订单详情
        HttpMethodPublicConstants.setRequestUrlToMap("MODIFY_ORDER_ADDRESS_92", HttpConstants.HOST + "/SendMedicine/api/order/ModifyOrderAddress");//修改送药上门订单的地址
        // Keys 94 and 95 both end in /payService/getPayResult on HOST_ONE and differ only in the
        // /mv or /sm prefix. Key 94 goes with the single-visit order from key 93, and key 95 goes
        // with the service-charge and medicine-cost orders from keys 96 and 97.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SINGLE_PAY_ORDERINFO_93", HttpConstants.HOST_ONE + "/mv/payService/getSinglePayInfo");//获取单次看病付费的订单参数
        HttpMethodPublicConstants.setRequestUrlToMap("GET_PAY_RESULT_94", HttpConstants.HOST_ONE + "/mv/payService/getPayResult");//获取支付结果
        HttpMethodPublicConstants.setRequestUrlToMap("GET_PAY_SERVICE_CHARGE_OR_MEDICINE_COST_RESULT_95", HttpConstants.HOST_ONE + "/sm/payService/getPayResult");//获取支付结果(服务费 药费)
        HttpMethodPublicConstants.setRequestUrlToMap("GET_SERVICE_CHARGE_PAY_ORDERINFO_96", HttpConstants.HOST_ONE + "/sm/payService/getPayServiceCharge");//获取支付服务费订单
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MEDICINE_COST_PAY_ORDERINFO_97", HttpConstants.HOST_ONE + "/sm/payService/getPayMedicineCost");//获取支付药费订单参数
        // Keys 98 to 100 share /mv/relationsService: they list followed people, remove one, and
        // fetch orders placed for others.
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_RELATIONS_98", HttpConstants.HOST_ONE + "/mv/relationsService/getMyRelations");//获取我关注的人列表
        HttpMethodPublicConstants.setRequestUrlToMap("DELETE_MY_RELATIONS_99", HttpConstants.HOST_ONE + "/mv/relationsService/deleteMyRelation");//删除我的关注的人
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_NEW_OTHER_ORDER_100", HttpConstants.HOST_ONE + "/mv/relationsService/getMyNewOtherOrder");//获取我给别人的订单
        HttpMethodPublicConstants.setRequestUrlToMap("GET_MY_DOCTOR_SHARE_INFO_101", HttpConstants.HOST_ONE + "/mb/shareService/getMyDoctorShareInfo");//获取我医生的分享内容
        HttpMethodPublicConstants.setRequestUrlToMap("SINGLE_ORDER_VISIT_102", HttpConstants.HOST_ONE + "/mv/COMService/singleOrderVisit");//单次订单
        HttpMethodPublicConstants.setRequestUrlToMap("SEND_MEDICINE_EVALUATION_103", HttpConstants.HOST + "/SendMedicine/api/order/SendMedicineEvaluation");//送药评价
        HttpMethodPublicConstants.setRequestUrlToMap("CANCEL_MEDICINE_ORDER_104", HttpConstants.HOST + "/SendMedicine/api/order/CancelSendMedicineOrder");//送药订单取消
        HttpMethodPublicConstants.setRequestUrlToMap("RECEIVED_MEDICINE_105", HttpConstants.HOST + "/SendMedicine/api/order/ReceivedMedicine");//签收
        HttpMethodPublicConstants.setRequestUrlToMap("DOWNLOAD_IMAGE_DURG_106", HttpConstants.HOST + "/SendMedicine/api/image/DownloadImage");//药品图片下载
        HttpMethodPublicConstants.setRequestUrlToMap("SM_READ_ME_ALL_107", HttpConstants.HOST + "/SendMedicine/SMReadMeAll.html");//送药上门具体描述内容(所有的送药上门)
        HttpMethodPublicConstants.setRequestUrlToMap("DZM_READ_ME_108", HttpConstants.HOST + "/SendMedicine/dzmReadMe.html");//大庄门送药上门描述
        HttpMethodPublicConstants.setRequestUrlToMap("GET_ORDER_LIST_109", HttpConstants.HOST + "/SendMedicine/api/order/GetOrderList");//获得订单列表
        // Keys 110 and 111 are absolute addresses on an outside express-tracking service and are
        // not built from any HttpConstants base, so they stay fixed when the app's own hosts
        // change. The two differ only in their last path segment, query or type.
        HttpMethodPublicConstants.setRequestUrlToMap("EXPRESS_QUERY_110", "http://jisukdcx.market.alicloudapi.com/express/query");//快递接口
        HttpMethodPublicConstants.setRequestUrlToMap("EXPRESS_TYPE_111", "http://jisukdcx.market.alicloudapi.com/express/type");//快递接口
        // Only after all URLs are registered are the three credential values copied from
        // HttpConstants into the same shared holder. This method only stores them and never reads
        // them back, so any request code using HttpMethodPublicConstants gets both the endpoints
        // and these values from one initHttpUrl call.
        HttpMethodPublicConstants.setSerial(HttpConstants.SERIAL);
        HttpMethodPublicConstants.setSecretKey(HttpConstants.SECRET_KEY);
        HttpMethodPublicConstants.setAppId(HttpConstants.APP_ID);
    }
}

/*
 * Home screen that shows either a doctor card or the member's latest locally stored blood pressure
 * and glucose readings, and routes the tiles on the page to measurement, records, customer service
 * and doctor screens. Each onResume calls getData, which requests the subscribed doctor; when that
 * request finishes, handleActionFinish chains the private-doctor request, so subscribeDoctorTag is
 * already settled when the private result arrives. A private doctor is shown only when no
 * subscribed doctor was found; if there is no private doctor either, the readings are read from
 * MemberDBManager instead. The contact-doctor tile fetches the doctor record list and, when that
 * request finishes, asks the main activity's listener to switch pages depending on
 * cloudDoctorPageNum.
 */
package com.evralio.memberpublic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.activity.ElectronHistoryActivity;
import com.evralio.memberpublic.activity.MyDetailActivity;
import com.evralio.memberpublic.activity.XueTangMonitorActivity;
import com.evralio.memberpublic.activity.XueYaMonitorActivity;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.bean.MyDoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.AliEventStatistics;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;
import com.evralio.memberpublic.widget.SlideShowView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageFragment extends BaseMemberFragment {
    private RelativeLayout rl_add_xue_ya;

    private RelativeLayout rl_add_xue_tang;
    private RelativeLayout rl_xue_ya_guan_li;
    private RelativeLayout rl_xue_tang_guan_li;
    private RelativeLayout rl_xue_zhi_guan_li;
    private RelativeLayout rl_lian_xi_yi_sheng;
    private RelativeLayout rl_dian_zi_bing_li;
    private RelativeLayout rl_ke_fu_dian_hua;
    private TextView tv_xue_tang_dan_wei;
    private TextView tv_xue_ya_dan_wei;
    //无数据进入时的数据展示
    private RelativeLayout rl_xueya_xuetang_detail_frame;

    private TextView tv_xue_ya_date;
    private TextView tv_xue_ya_data;
    private TextView tv_ya_cha_data;
    private TextView tv_xue_tang_date;
    private TextView tv_xue_tang_data;
    private TextView tv_count_down_top_text;
    private TextView tv_doctor_name;
    private TextView tv_doctor_post;
    private TextView tv_count_down_time;
    private ImageView civ_doctor_head;
    /**
     * First entry of the subscribed-doctor response; null when that list is empty. It takes
     * priority over privateDoctorModel when the avatar is tapped.
     */
    private DoctorModel subscribeDoctorModel;
    /**
     * Rebuilt from the JSON array on every private-doctor response, after first being reset to
     * null, so an empty response clears a previous doctor.
     */
    private DoctorModel privateDoctorModel;
    //有数据进入时的数据展示
    private RelativeLayout rl_doctor_detail_frame;

    private SlideShowView ssv_everyday_recommend;

    /**
     * Latest readings copied out of the local database by queryDataByDB; shrink and diastole must
     * parse as integers because the pulse pressure is computed from them.
     */
    private String shrink, diastole, pDate, bloodGlucose, timeQuantum, gDate;

    /**
     * Request code for the drug delivery list; the profile screen uses the literal 1001 and both
     * are matched in onActivityResult.
     */
    private static final int REQUEST_DRUG_DELIVERY_LIST = 0;

    /**
     * True while the subscribed-doctor card is the one shown. The private doctor and the local
     * readings are displayed only when it is false, so its value at the time the private response
     * arrives decides what the card shows.
     */
    private boolean subscribeDoctorTag = true;
    private HomeProvider homeProvider = null;
    private UserProvider userProvider = null;
    /**
     * 判断是否有关联的云医生，0标示没有，-1标示尚未开始请求
     */
    private int cloudDoctorPageNum = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        // Providers report back through handleActionSuccess, handleActionError and
        // handleActionFinish, passing the tag string given with each request so the handlers can
        // tell responses apart.
        homeProvider = new HomeProvider(getActivity(),this);
        userProvider = new UserProvider(getActivity(),this);
        rl_add_xue_ya = (RelativeLayout) F(R.id.rl_add_xue_ya);
        rl_add_xue_tang = (RelativeLayout) F(R.id.rl_add_xue_tang);
        rl_xue_ya_guan_li = (RelativeLayout) F(R.id.rl_xue_ya_guan_li);
        rl_xue_tang_guan_li = (RelativeLayout) F(R.id.rl_xue_tang_guan_li);
        rl_xue_zhi_guan_li = (RelativeLayout) F(R.id.rl_xue_zhi_guan_li);
        rl_lian_xi_yi_sheng = (RelativeLayout) F(R.id.rl_lian_xi_yi_sheng);
        rl_dian_zi_bing_li = (RelativeLayout) F(R.id.rl_dian_zi_bing_li);
        rl_ke_fu_dian_hua = (RelativeLayout) F(R.id.rl_ke_fu_dian_hua);
        rl_xueya_xuetang_detail_frame = (RelativeLayout) F(R.id.rl_xueya_xuetang_detail_frame);
        tv_xue_tang_dan_wei = (TextView) F(R.id.tv_xue_tang_dan_wei);
        tv_xue_ya_dan_wei = (TextView) F(R.id.tv_xue_ya_dan_wei);
        tv_xue_ya_date = (TextView) F(R.id.tv_xue_ya_date);
        tv_xue_ya_data = (TextView) F(R.id.tv_xue_ya_data);
        tv_ya_cha_data = (TextView) F(R.id.tv_ya_cha_data);
        tv_xue_tang_date = (TextView) F(R.id.tv_xue_tang_date);
        tv_xue_tang_data = (TextView) F(R.id.tv_xue_tang_data);
        tv_count_down_top_text = (TextView) F(R.id.tv_count_down_top_text);
        tv_doctor_name = (TextView) F(R.id.tv_doctor_name);
        tv_doctor_post = (TextView) F(R.id.tv_doctor_post);
        tv_count_down_time = (TextView) F(R.id.tv_count_down_time);
        civ_doctor_head = (ImageView) F(R.id.civ_doctor_head);
        rl_doctor_detail_frame = (RelativeLayout) F(R.id.rl_doctor_detail_frame);
        ssv_everyday_recommend = (SlideShowView) F(R.id.ssv_everyday_recommend);
        rl_doctor_detail_frame.setVisibility(View.GONE);
        rl_xueya_xuetang_detail_frame.setVisibility(View.VISIBLE);

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // Every tile and reading text view uses this fragment as its listener, so all taps go
        // through onButtonClick and are told apart by view id.
        rl_xue_ya_guan_li.setOnClickListener(this);
        rl_xue_tang_guan_li.setOnClickListener(this);
        rl_xue_zhi_guan_li.setOnClickListener(this);
        rl_lian_xi_yi_sheng.setOnClickListener(this);
        rl_dian_zi_bing_li.setOnClickListener(this);
        rl_ke_fu_dian_hua.setOnClickListener(this);
        civ_doctor_head.setOnClickListener(this);
        rl_add_xue_ya.setOnClickListener(this);
        rl_add_xue_tang.setOnClickListener(this);
        tv_xue_tang_dan_wei.setOnClickListener(this);
        tv_xue_ya_dan_wei.setOnClickListener(this);
        tv_xue_ya_date.setOnClickListener(this);
        tv_xue_ya_data.setOnClickListener(this);
        tv_ya_cha_data.setOnClickListener(this);
        tv_xue_tang_date.setOnClickListener(this);
        tv_xue_tang_data.setOnClickListener(this);
    }


    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        // A member counts as logged in only when the token is non-empty and not the literal string
        // "null". Without a token, each branch shows a toast, opens LoginActivity (looked up by
        // name under the app's package) and finishes the host activity. A failing Class.forName
        // lands in the catch below.
        try {
            if(v.getId() == R.id.rl_add_xue_ya) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    // The analytics hit is sent only on the blood-pressure entries, never on the
                    // glucose ones.
                    AliEventStatistics.sendHitBuilders("index_btn_click_bp","监听的页面","这是类型","血压值，单位",10L);
                    Intent intent = new Intent(getActivity(), XueYaMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if(v.getId() == R.id.rl_add_xue_tang){
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    Intent intent = new Intent(getActivity(), XueTangMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.rl_xue_ya_guan_li) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    AliEventStatistics.sendHitBuilders("index_btn_click_bp","监听的页面","这是类型","血压值，单位    按钮",10L);
                    Intent intent = new Intent(getActivity(), XueYaMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.rl_xue_tang_guan_li) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    Intent intent = new Intent(getActivity(), XueTangMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.rl_xue_zhi_guan_li) {
                // Opened for a result; a RESULT_OK return is turned into a jump to the doctor page
                // in onActivityResult.
                Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.DrugDeliveryListActivity"));
                startActivityForResult(intent,REQUEST_DRUG_DELIVERY_LIST);
            } else if(v.getId() == R.id.rl_lian_xi_yi_sheng) {
                // Does not navigate by itself. The response is checked in handleActionSuccess
                // under this tag, and the page switch happens in handleActionFinish.
                userProvider.getMyDoctorRecordList("homeGetMyDoctorRecordList");
            } else if (v.getId() == R.id.rl_dian_zi_bing_li) {
                Intent intent = new Intent(getActivity(), ElectronHistoryActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_ke_fu_dian_hua) {
                ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
                contactCustomerServiceDialog.show(getChildFragmentManager(), "contactCustomerServiceDialog");
            } else if (v.getId() == R.id.civ_doctor_head) {
                // Avatar tap priority: subscribed doctor, then private doctor, both opening
                // DoctorDetailActivity with head icon and doctor ids. Otherwise the member's own
                // profile opens for result 1001, or the login screen opens without a toast when
                // there is no token.
                if(subscribeDoctorModel != null){
                    Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                    intent.putExtra("headIconID",subscribeDoctorModel.getHeadIcon());
                    intent.putExtra("doctorID",subscribeDoctorModel.getObjectID());
                    startActivity(intent);
                } else if(privateDoctorModel != null){
                    Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                    intent.putExtra("headIconID",privateDoctorModel.getHeadIcon());
                    intent.putExtra("doctorID",privateDoctorModel.getObjectID());
                    startActivity(intent);
                }else{
                    if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                        Intent intent = new Intent(getActivity(), MyDetailActivity.class);
                        startActivityForResult(intent,1001);
                    } else {
                        Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                        startActivity(intent);
                        finishActivity();
                    }
                }
            } else if (v.getId() == R.id.tv_xue_tang_dan_wei) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    Intent intent = new Intent(getActivity(), XueTangMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.tv_xue_tang_date) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    Intent intent = new Intent(getActivity(), XueTangMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.tv_xue_tang_data) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    Intent intent = new Intent(getActivity(), XueTangMonitorActivity.class);
                    startActivity(intent);
                } else {
                    // The intent is built before the toast here; the visible effect is the same as
                    // in the other login branches.
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    showToast("进行测量前请先进行登陆");
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.tv_xue_ya_dan_wei) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    AliEventStatistics.sendHitBuilders("index_btn_click_bp","监听的页面","这是类型","血压值，单位",10L);
                    Intent intent = new Intent(getActivity(), XueYaMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.tv_xue_ya_date) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    AliEventStatistics.sendHitBuilders("index_btn_click_bp","监听的页面","这是类型","血压值，单位",10L);
                    Intent intent = new Intent(getActivity(), XueYaMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.tv_xue_ya_data) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    AliEventStatistics.sendHitBuilders("index_btn_click_bp","监听的页面","这是类型","血压值，单位",10L);
                    Intent intent = new Intent(getActivity(), XueYaMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.tv_ya_cha_data) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    AliEventStatistics.sendHitBuilders("index_btn_click_bp","监听的页面","这是类型","血压值，单位",10L);
                    Intent intent = new Intent(getActivity(), XueYaMonitorActivity.class);
                    startActivity(intent);
                } else {
                    showToast("进行测量前请先进行登陆");
                    Intent intent = new Intent(getActivity(), Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            }
        } catch (Exception ex) {
            exception(ex);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Only the first subscribed doctor is used. A non-empty list sets the flag, fills and
            // shows the doctor card, then loads that doctor's head photo.
            if ("getMySubscribeDoctor".equals(httpTag)) {
                List<DoctorModel> resultList = (List<DoctorModel>) object;
                if (resultList != null && !resultList.isEmpty()) {
                    subscribeDoctorModel = resultList.get(0);
                    subscribeDoctorTag = true;
                    showSubscribeDoctorMessage();
                    //显示医生头像
                    String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + HttpUtils.encryption(HttpMethodPublicConstants
                            .getSecretKey(), HttpUtils.getSystemTime()) + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + subscribeDoctorModel.getHeadIcon();
                    // The photo URL carries the app id as A, an encryption of the secret key with
                    // the current system time as S, the member token as T and the doctor's head
                    // icon id as objectID.
                    GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_head, url);
                } else {
                    // With no subscribed doctor, the flag is cleared so the later private-doctor
                    // response may take over the card, and the readings frame is shown again. The
                    // readings themselves are filled only after the private response.
                    subscribeDoctorTag = false;
                    subscribeDoctorModel = null;
                    rl_doctor_detail_frame.setVisibility(View.GONE);
                    rl_xueya_xuetang_detail_frame.setVisibility(View.VISIBLE);
                }
            } else if("getMyPrivateDoctor".equals(httpTag)){
                // Cleared before parsing so a previous private doctor does not survive an empty or
                // unparsable response.
                privateDoctorModel = null;
                if(object != null){
                    // The response is parsed from its toString form as a JSON array, and only its
                    // first element is used. getString throws JSONException for a missing key, and
                    // the outer catch passes that to exception().
                    JSONArray jsonArray = new JSONArray(object.toString());
                    if(jsonArray != null && jsonArray.length() > 0){
                        JSONObject js = jsonArray.getJSONObject(0);
                        privateDoctorModel = new DoctorModel();
                        privateDoctorModel.setRealName(js.getString("realName"));
                        privateDoctorModel.setObjectID(js.getString("objectID"));
                        privateDoctorModel.setHeadIcon(js.getString("headIcon"));
                        privateDoctorModel.setTitle(js.getString("title"));
                        privateDoctorModel.setHospital(js.getString("hospital"));
                        privateDoctorModel.setDepartment(js.getString("department"));
                        privateDoctorModel.setSingle(js.getString("single"));
                        privateDoctorModel.setW(js.getString("w"));
                        privateDoctorModel.setM(js.getString("m"));
                        privateDoctorModel.setY(js.getString("y"));
                        privateDoctorModel.setTeamID(js.getString("teamID"));
                        privateDoctorModel.setEvaluateValue("evaluateValue");
                        // A subscribed doctor keeps the card; the private doctor is displayed only
                        // when none was found.
                        if(!subscribeDoctorTag){
                            showPrivateDoctorMessage();
                            //显示医生头像
                            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + HttpUtils.encryption(HttpMethodPublicConstants
                                    .getSecretKey(), HttpUtils.getSystemTime()) + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + privateDoctorModel.getHeadIcon();
                            MLog.e("privateDoctor","==主页显示私人医生的头像===>" + url);
                            GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_head, url);
                        }
                    }else{
                        // Empty array and no subscribed doctor: fall back to showing the member's
                        // stored readings.
                        if(!subscribeDoctorTag){
                            loadMyAvatar();
                        }
                    }
                }else{
                    if(!subscribeDoctorTag){
                        loadMyAvatar();
                    }
                }

            } else if ("homeGetMyDoctorRecordList".equals(httpTag)) {
                @SuppressWarnings("unchecked")
                List<MyDoctorModel> tmp = (List<MyDoctorModel>) object;
                if (tmp != null && !tmp.isEmpty()) {
                    for (MyDoctorModel bean : tmp) {
                        // Any record whose type is not "private" sets the marker to 2 and returns
                        // at once. A list of only "private" entries leaves the value as it was. A
                        // null type makes equals throw, which the catch passes to exception().
                        if (!bean.getType().equals("private")) {// 存在非私人医生
                            cloudDoctorPageNum = 2;
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            exception(ex);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        // A failed subscribed-doctor request is handled quietly: only the flag is cleared so a
        // private doctor can be shown, and the base error handling is skipped.
        if("getMySubscribeDoctor".equals(httpTag)){
            subscribeDoctorTag = false;
        }else if("getMyPrivateDoctor".equals(httpTag)){
            // A failed private-doctor request falls back to the local readings when no subscribed
            // doctor is shown, then still gets the base error handling.
            if(!subscribeDoctorTag){
                loadMyAvatar();
            }
            super.handleActionError(httpTag, object);
        }else{
            super.handleActionError(httpTag, object);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        try {
            // Chaining the private request here, rather than starting both at once, keeps
            // subscribeDoctorTag decided before the private response is read.
            if ("getMySubscribeDoctor".equals(httpTag)) {
                getPrivateDoctorMessage();
            } else if ("homeGetMyDoctorRecordList".equals(httpTag)) {
                // Example: a record list holding only "private" entries leaves -1, which becomes 0
                // and triggers onSwitchPage(1, 2); a list with any other type set 2 earlier and
                // triggers onSwitchPage(1, 0).
                if (cloudDoctorPageNum < 0) {
                    cloudDoctorPageNum = 0;
                }
                if (cloudDoctorPageNum <= 0) {
                    if (MemberPublicListenerManager.getIntence().getMainActivityViewPageSwitchListener() != null) {
                        MemberPublicListenerManager.getIntence().getMainActivityViewPageSwitchListener().onSwitchPage(1, 2);
                    }
                } else {
                    if (MemberPublicListenerManager.getIntence().getMainActivityViewPageSwitchListener() != null) {
                        MemberPublicListenerManager.getIntence().getMainActivityViewPageSwitchListener().onSwitchPage(1, 0);
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
        // The base finish handling runs for every tag, even after an exception in the branches
        // above.
        super.handleActionFinish(httpTag, object);
    }


    /**
     * 获取私人医生的信息
     * @throws Exception
     */
    private void getPrivateDoctorMessage() throws Exception {
        homeProvider.getMyPrivateDoctor("getMyPrivateDoctor");
    }

    /**
     * Fills the readings panel from the local database, passing any failure, such as an unparsable
     * pressure value, to exception() instead of letting it propagate.
     */
    private void loadMyAvatar() {
        try {
            queryDataByDB();
        } catch (Exception ex) {
            exception(ex);
        }
    }

    /**
     * 查询本地数据并显示
     *
     * @throws Exception
     */
    private void queryDataByDB() throws Exception {
        // The member id is turned into a string for the query, and the last element of the
        // returned list is treated as the latest reading.
        List<BloodPressureBean> list = MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(UserInfo.getInstance().getMemberID() + "");
        if (list != null && !list.isEmpty()) {
            //取最后一条
            BloodPressureBean bean = list.get(list.size() - 1);
            shrink = bean.getShrink_pressure();
            diastole = bean.getDiastole_pressure();
            pDate = bean.getSelected_date();
            tv_xue_ya_date.setText(pDate);
            tv_xue_ya_data.setText("血压: " + shrink +"/" + diastole);
            // Pulse pressure is systolic minus diastolic, e.g. 120/80 gives 40. A non-integer
            // value throws NumberFormatException, which stops the method before the glucose part
            // runs.
            tv_ya_cha_data.setText("脉压差: " + (Integer.parseInt(shrink) - Integer.parseInt(diastole)));
            tv_xue_ya_dan_wei.setText("(mmHg)");
            MLog.e("dbDebug","sql 血压:" + pDate +"血压: " + shrink +"/" + diastole + "脉压差: " + (Integer.parseInt(shrink) - Integer.parseInt(diastole)) + "(mmHg)");
            // The "add reading" tile is hidden once a stored reading exists and shown when there
            // is none.
            rl_add_xue_ya.setVisibility(View.GONE);
        } else {
            rl_add_xue_ya.setVisibility(View.VISIBLE);
        }

        List<BloodGlucoseBean> bgList = MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberId(UserInfo.getInstance().getMemberID() + "");
        if (bgList != null && !bgList.isEmpty()) {
            BloodGlucoseBean bg = bgList.get(bgList.size() - 1);
            bloodGlucose = bg.getBlood_glucose();
            timeQuantum = bg.getTime_quantum();
            gDate = bg.getSelected_date();
            tv_xue_tang_date.setText(gDate);
            // Each period code maps to a meal-time label, e.g. "AB" shows after breakfast and "ES"
            // shows fasting on waking. An unknown code leaves the previous text in place, and a
            // null code makes the string switch throw NullPointerException.
            switch (timeQuantum) {
                case "AB":
                    tv_xue_tang_data.setText("早餐后: " + bloodGlucose);
                    break;
                case "BL":
                    tv_xue_tang_data.setText("午餐前: " + bloodGlucose);
                    break;
                case "AL":
                    tv_xue_tang_data.setText("午餐后: " + bloodGlucose);
                    break;
                case "BD":
                    tv_xue_tang_data.setText("晚餐前: " + bloodGlucose);
                    break;
                case "AD":
                    tv_xue_tang_data.setText("晚餐后: " + bloodGlucose);
                    break;
                case "BS":
                    tv_xue_tang_data.setText("睡前: " + bloodGlucose);
                    break;
                case "ES":
                    tv_xue_tang_data.setText("晨起空腹: " + bloodGlucose);
                    break;
            }
            rl_add_xue_tang.setVisibility(View.GONE);
            tv_xue_tang_dan_wei.setText("(mmol/L)");
        } else {
            rl_add_xue_tang.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the card with name, title text from MemberPubulicUtil.getDoctorTitle and begin time.
     * The plan date is read as epoch milliseconds and formatted as yyyy-MM-dd in the device time
     * zone, so "0" shows 1970-01-01 under UTC. A null or non-numeric plan date throws from
     * Long.parseLong.
     */
    protected void showSubscribeDoctorMessage() throws Exception {
        if (subscribeDoctorModel != null) {
            tv_doctor_name.setText(subscribeDoctorModel.getRealName());
            tv_doctor_post.setText(MemberPubulicUtil.getDoctorTitle(subscribeDoctorModel.getTitle()));
            tv_count_down_time.setText(subscribeDoctorModel.getBeginTime());
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(new Date(Long.parseLong(subscribeDoctorModel.getPlanDate())));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            tv_count_down_top_text.setText(format.format(gc.getTime()));
        }
        // The countdown views are shown here and hidden by showPrivateDoctorMessage, because only
        // the subscribed doctor has an appointment date and time.
        tv_count_down_time.setVisibility(View.VISIBLE);
        tv_count_down_top_text.setVisibility(View.VISIBLE);

        rl_xueya_xuetang_detail_frame.setVisibility(View.GONE);
        rl_doctor_detail_frame.setVisibility(View.VISIBLE);
    }

    /**
     * Same card as the subscribed doctor but without the appointment fields, which are hidden so
     * values from an earlier subscribed doctor are not shown.
     */
    private void showPrivateDoctorMessage() throws Exception {
        if (privateDoctorModel != null) {
            tv_doctor_name.setText(privateDoctorModel.getRealName());
            tv_doctor_post.setText(MemberPubulicUtil.getDoctorTitle(privateDoctorModel.getTitle()));
        }
        tv_count_down_time.setVisibility(View.GONE);
        tv_count_down_top_text.setVisibility(View.GONE);

        rl_xueya_xuetang_detail_frame.setVisibility(View.GONE);
        rl_doctor_detail_frame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            getActivity();
            // Only RESULT_OK returns are acted on; cancelled or other results fall through the
            // outer switch.
            switch (resultCode){
                case Activity.RESULT_OK:
                    switch (requestCode){
                        // A successful return from the drug delivery list asks the registered
                        // listener, if any, to open the doctor page.
                        case REQUEST_DRUG_DELIVERY_LIST:
                            if (MemberPublicListenerManager.getIntence().getOnGoAppointmentDoctorPageListener() != null) {
                                MemberPublicListenerManager.getIntence().getOnGoAppointmentDoctorPageListener().onGoDoctorPage();
                            }
                            break;
                        case 1001:
                            // After the profile screen returns OK with no doctor on the card, the
                            // avatar view is reloaded with the member's own head photo, using the
                            // same A, S and T query parameters as the doctor photo URL.
                            if(subscribeDoctorModel == null && privateDoctorModel == null){
                                String secretKey =  HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                                String url = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10")
                                        + "?A=" + HttpMethodPublicConstants.getAppId()
                                        + "&S=" + secretKey
                                        + "&T=" + UserInfo.getInstance().getToken();
                                GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_head, url);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            exception(ex);
        }
    }

    @Override
    public void onResume() {
        // The request chain is restarted on every resume, so doctor changes and new readings made
        // on other screens appear when the user comes back.
        super.onResume();
        try {
            getData();
        } catch (Exception ex) {
            exception(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slide show is stopped when the fragment is destroyed.
        ssv_everyday_recommend.stop();
    }

    /**
     * Public entry point for the refresh chain: subscribed doctor first, then private doctor, then
     * the local readings when no doctor is found.
     */
    public void getData() throws Exception {
        homeProvider.getMySubscribeDoctor("getMySubscribeDoctor");
    }
}

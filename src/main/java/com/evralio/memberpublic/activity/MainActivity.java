package com.evralio.memberpublic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.database.chat.db.MemberChatDBManager;
import com.evralio.kangs.view.HomePageViewPager;
import com.evralio.kangscore.listener.KangsListenerManager;
import com.evralio.kangscore.listener.ReceiveIMMessageListener;
import com.evralio.kangscore.util.IMReceiveMessageUtil;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.fragment.CloudDoctorFragment;
import com.evralio.memberpublic.fragment.CyclopediaFragment;
import com.evralio.memberpublic.fragment.HomePageFragment;
import com.evralio.memberpublic.fragment.MyFragment;
import com.evralio.memberpublic.listener.GoAppointmentDoctorPageListener;
import com.evralio.memberpublic.listener.MainActivityViewPageSwitchListener;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.listener.OnIMConnectStateListener;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.util.AesUtil;
import com.evralio.memberpublic.util.DataSynUtil;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.IMUtil;
import com.evralio.memberpublic.widget.CheckConstitutionDialog;
import com.evralio.memberpublic.widget.ShareDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseMemberActivity implements ReceiveIMMessageListener, MainActivityViewPageSwitchListener, IWeiboHandler.Response, OnIMConnectStateListener, GoAppointmentDoctorPageListener {

    public static final int HOME_PAGER = 0;
    public static final int PRIVATE_DOCTOR = 1; // 私人医生
    public static final int RECORD = 2; // 病历夹
    public static final int MY = 3; // 我的

    private HomePageViewPager viewPager;

    private TextView tv_bottom_home_page, tv_bottom_cloud_doctor, tv_bottom_record, tv_bottom_my;
    private RelativeLayout rl_bottom_home_page, rl_bottom_cloud_doctor, rl_bottom_record, rl_bottom_my, rl_zhe_zhao_ceng;
    private ImageView img_bottom_home_page, img_bottom_cloud_doctor, img_bottom_record, img_bottom_my;
    private ImageView imageView1, imageView2, imageView3, imageView4;

    private TextView tv_network_state;
    private ImageView iv_share_btn = null;

    private List<Fragment> mData = new ArrayList<>();
    private HomeProvider homeProvider = null;

    private long toggleTime;

    private Timer timer = null;
    private TimerTask task = null;

    private ImageView img_home_page_message;
    private TextView tv_unread_message_count;
    private TextView tv_fragment_title;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        /**
         * 初始化分享
         */
        ShareContent.getInstance().setWxapi(WXAPIFactory.createWXAPI(getApplicationContext(), ShareContent.getInstance().getWxAppId(), true));
        ShareContent.getInstance().getWxapi().registerApp(ShareContent.getInstance().getWxAppId());
        ShareContent.getInstance().setTencent(Tencent.createInstance(ShareContent.getInstance().getQqAppId(), getApplicationContext()));
        ShareContent.getInstance().setWeiboShareAPI(WeiboShareSDK.createWeiboAPI(this, ShareContent.getInstance().getSinaAppKey()));
        ShareContent.getInstance().getWeiboShareAPI().registerApp();
        if (savedInstanceState != null) {
            ShareContent.getInstance().getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
        }


        homeProvider = new HomeProvider(this, this);

        tv_bottom_home_page = (TextView) findViewById(R.id.tv_bottom_home_page);
        tv_bottom_cloud_doctor = (TextView) findViewById(R.id.tv_bottom_cloud_doctor);
        tv_bottom_record = (TextView) findViewById(R.id.tv_bottom_record);
        tv_bottom_my = (TextView) findViewById(R.id.tv_bottom_my);

        viewPager = (HomePageViewPager) findViewById(R.id.main_viewpager);
        viewPager.setOffscreenPageLimit(3);
        /**
         * 用于显示网络连接状态变化
         */
        tv_network_state = (TextView) findViewById(R.id.tv_network_state);
        /*** 底部导航 ***/
        rl_bottom_home_page = (RelativeLayout) findViewById(R.id.rl_bottom_home_page);
        rl_bottom_cloud_doctor = (RelativeLayout) findViewById(R.id.rl_bottom_cloud_doctor);
        rl_bottom_record = (RelativeLayout) findViewById(R.id.rl_bottom_record);
        rl_bottom_my = (RelativeLayout) findViewById(R.id.rl_bottom_my);

        img_bottom_home_page = (ImageView) findViewById(R.id.img_bottom_home_page);
        img_bottom_cloud_doctor = (ImageView) findViewById(R.id.img_bottom_cloud_doctor);
        img_bottom_record = (ImageView) findViewById(R.id.img_bottom_record);
        img_bottom_my = (ImageView) findViewById(R.id.img_bottom_my);

        /***遮罩层***/
        rl_zhe_zhao_ceng = (RelativeLayout) findViewById(R.id.rl_zhe_zhao_ceng);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        changeImageView(0);


        /** viewpager 初始化 **/
        mData.add(new HomePageFragment()); // 首页
        mData.add(new CloudDoctorFragment()); // 云医生
        mData.add(new CyclopediaFragment()); // 百科
        mData.add(new MyFragment()); // 个人中心

        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), mData));
        if (!NetUtils.isNetworkConnected(this)) {
            // 网络有问题
            tv_network_state.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
            // 在判断完方法中 如果有问题则 立即 登录
            // 判断用户是否 登录 并且 密码 是否有效
            judgeUserLoginState();
        }

        /**
         * 取到标题栏中的分享按钮并显示
         */
        iv_share_btn = (ImageView) findViewById(R.id.iv_share_btn);
        iv_share_btn.setVisibility(View.VISIBLE);

        img_home_page_message = (ImageView) findViewById(R.id.img_home_page_message);
        tv_unread_message_count = (TextView) findViewById(R.id.tv_unread_message_count);

        tv_fragment_title = (TextView) findViewById(R.id.tv_fragment_title);
        tv_fragment_title.setText(BaseMemberApplication.getInstance().getAppName());


        if (PreferenceHelper.getInstance(this).getBoolean("FIRSTSTART", true)) {
            rl_zhe_zhao_ceng.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance(this).putBoolean("FIRSTSTART", false);
        }



    }


    @Override
    public void initData() throws Exception {
        String S = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        ArrayMap<String, Object> mMap = new ArrayMap<String, Object>();
        mMap.put("S", S);
        mMap.put("A", HttpMethodPublicConstants.getAppId());
        homeProvider.getNewVersion("getNewVersion", mMap);
    }

    @Override
    public void fillView() throws Exception {
        if (UserInfo.getInstance() == null) {
            UserInfo.getInstance().restData(getApplicationContext());
        }
        sysBloodPressureAndBloodSugarData();
    }


    public void sysBloodPressureAndBloodSugarData() {
        try {
            if (MemberDBManager.getInstance().clearDirtyData()) {
                // 清除数据成功
                synPressureAndSugarData();
            } else {
                // 清除数据失败
                synPressureAndSugarData();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private void synPressureAndSugarData() throws Exception {
        DataSynUtil dataSynUtil = new DataSynUtil(getApplicationContext());
        dataSynUtil.synAllDataAndInitBloodDrug("" + UserInfo.getInstance().getMemberID(), UserInfo.getInstance().getTel());
        MLog.e("bloodPressureAndGlucoseDebug", "【结束上传 下载血压 血糖数据】");
    }

    @Override
    public void initListener() throws Exception {
        MemberPublicListenerManager.getIntence().setOnIMConnectStateListener(this);
        MemberPublicListenerManager.getIntence().setOnGoAppointmentDoctorPageListener(this);
        MemberPublicListenerManager.getIntence().setMainActivityViewPageSwitchListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case HOME_PAGER:
                        tv_fragment_title.setText(BaseMemberApplication.getInstance().getAppName());
                        changeImageView(HOME_PAGER);
                        break;
                    case 1:
                        tv_fragment_title.setText("云医生");
                        changeImageView(PRIVATE_DOCTOR);
                        break;
                    case 2:
                        tv_fragment_title.setText("百科");
                        changeImageView(RECORD);
                        break;
                    case 3:
                        tv_fragment_title.setText("个人中心");
                        changeImageView(MY);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rl_bottom_home_page.setOnClickListener(this);
        rl_bottom_cloud_doctor.setOnClickListener(this);
        rl_bottom_record.setOnClickListener(this);
        rl_bottom_my.setOnClickListener(this);
        rl_zhe_zhao_ceng.setOnClickListener(this);
        iv_share_btn.setOnClickListener(this);
        img_home_page_message.setOnClickListener(this);
        findViewById(R.id.memberFaceTofaceDiagnosis).setOnClickListener(this);

    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_bottom_home_page) {
                viewPager.setCurrentItem(0, false);
                changeImageView(0);
            } else if (v.getId() == R.id.rl_bottom_cloud_doctor) {
                viewPager.setCurrentItem(1, false);
                changeImageView(1);
            } else if (v.getId() == R.id.rl_bottom_record) {
                viewPager.setCurrentItem(2, false);
                changeImageView(2);
            } else if (v.getId() == R.id.rl_bottom_my) {
                if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
                    Intent intent = new Intent();
                    intent.setClass(this, Class.forName(this.getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    showToast("请先进行用户登录");
                    finish();
                } else {
                    if (rl_zhe_zhao_ceng.getVisibility() == View.VISIBLE) {
                        rl_zhe_zhao_ceng.setVisibility(View.GONE);
                    }
                    viewPager.setCurrentItem(3, false);
                    changeImageView(3);
                }
            } else if (v.getId() == R.id.rl_zhe_zhao_ceng) {
                if (imageView1.getVisibility() == View.VISIBLE) {
                    imageView1.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                } else if (imageView2.getVisibility() == View.VISIBLE) {
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                } else if (imageView3.getVisibility() == View.VISIBLE) {
                    imageView3.setVisibility(View.GONE);
                    imageView4.setVisibility(View.VISIBLE);
                } else if (imageView4.getVisibility() == View.VISIBLE) {
                    imageView4.setVisibility(View.GONE);
                    rl_zhe_zhao_ceng.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.memberFaceTofaceDiagnosis) {
                Intent intent = new Intent(this, MemberFaceToFaceDiagnosisActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.iv_share_btn) {
                ShareDialog shareDialog = new ShareDialog();
                ArrayList<String> thumbImageUrl = new ArrayList<String>();
                thumbImageUrl.add(ShareContent.getInstance().getShareImageUrl());
                shareDialog.setThumbImageUrl(thumbImageUrl);
                shareDialog.setTitle(ShareContent.getInstance().getShareTitle());
                shareDialog.setDescription(ShareContent.getInstance().getShareContent());
                shareDialog.setUrl(ShareContent.getInstance().getShareUrl());
                shareDialog.setiUiListener(iUiListener);
                shareDialog.show(getSupportFragmentManager(), "shareDialog");
            } else if (v.getId() == R.id.img_home_page_message) {
                Intent intent = new Intent(this, SessionListActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    private void changeImageView(int viewId) {
        switch (viewId) {
            case HOME_PAGER:
                img_bottom_home_page.setImageResource(R.drawable.ic_home_page_press);
                img_bottom_cloud_doctor.setImageResource(R.drawable.ic_cloud_doctor_default);
                img_bottom_record.setImageResource(R.drawable.ic_record_default);
                img_bottom_my.setImageResource(R.drawable.ic_my_default);

                tv_bottom_home_page.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_bottom_cloud_doctor.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_record.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_my.setTextColor(getResources().getColor(R.color.text_default_color));

                break;
            case PRIVATE_DOCTOR:
                img_bottom_home_page.setImageResource(R.drawable.ic_home_page_default);
                img_bottom_cloud_doctor.setImageResource(R.drawable.ic_cloud_doctor_press);
                img_bottom_record.setImageResource(R.drawable.ic_record_default);
                img_bottom_my.setImageResource(R.drawable.ic_my_default);

                tv_bottom_home_page.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_cloud_doctor.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_bottom_record.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_my.setTextColor(getResources().getColor(R.color.text_default_color));

                break;
            case RECORD:
                img_bottom_record.setImageResource(R.drawable.ic_record_press);
                img_bottom_home_page.setImageResource(R.drawable.ic_home_page_default);
                img_bottom_cloud_doctor.setImageResource(R.drawable.ic_cloud_doctor_default);
                img_bottom_my.setImageResource(R.drawable.ic_my_default);

                tv_bottom_home_page.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_cloud_doctor.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_record.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_bottom_my.setTextColor(getResources().getColor(R.color.text_default_color));
                break;
            case MY:
                img_bottom_home_page.setImageResource(R.drawable.ic_home_page_default);
                img_bottom_cloud_doctor.setImageResource(R.drawable.ic_cloud_doctor_default);
                img_bottom_record.setImageResource(R.drawable.ic_record_default);
                img_bottom_my.setImageResource(R.drawable.ic_my_press);

                tv_bottom_home_page.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_cloud_doctor.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_record.setTextColor(getResources().getColor(R.color.text_default_color));
                tv_bottom_my.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                break;
            default:
                break;
        }
    }


    /**
     * 判断用户是否登录
     *
     * @throws Exception
     */
    private void judgeUserLoginState() throws Exception {
        homeProvider.tokenIsValid("tokenIsValid"); // 登录无效 需要进行登录操作
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //对返回键进行监听
            if (new Date().getTime() - toggleTime >= 1000) {
                Toast.makeText(this, "再次按下返回键退出应用", Toast.LENGTH_SHORT).show();
                toggleTime = new Date().getTime();
            } else {
                finishActivity();
                System.exit(0);
            }
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void onGoDoctorPage() {
        viewPager.setCurrentItem(1);
        changeImageView(1);
        ((CloudDoctorFragment) mData.get(1)).goDoctorPage(2);
    }

    @Override
    public void onSwitchPage(int pagePosition, int childPostion) {
        viewPager.setCurrentItem(pagePosition);
        Fragment fragment = mData.get(pagePosition);
        if (fragment instanceof CloudDoctorFragment) {
            ((CloudDoctorFragment) fragment).goDoctorPage(childPostion);
        }
        changeImageView(pagePosition);
    }

    @Override
    public void onIMConnectState(int state) {
        switch (state) {
            case 1: // IM 连接成功
                tv_network_state.setVisibility(View.GONE);
                break;
            case 2: // IM 连接失败
                tv_network_state.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onReceiveMessage(ECMessage ecMessage) {
        IMReceiveMessageUtil.saveMessageToLocal(ecMessage, PublicConstants.CACHE_FILE_VOICE_PATH, 0);
        /**
         * 计算 未读消息的条数
         */
        calculateUnreadMessageCount();
    }

    /**
     * 计算unreadMessageCount 更新数量
     */
    private synchronized void calculateUnreadMessageCount() {
        int count = MemberChatDBManager.getInstance().queryAllUnreadMessageNum();
        if (count <= 0) {
            tv_unread_message_count.setVisibility(View.GONE);
            return;
        }
        tv_unread_message_count.setVisibility(View.VISIBLE);
        if (count > 99) {
            tv_unread_message_count.setText("...");
            return;
        }
        tv_unread_message_count.setText("" + count);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    Toast.makeText(this, "微博分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "已取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "分享失败: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getNewVersion".equals(httpTag)) {
                String dataException = object.toString();
                if (TextUtils.isEmpty(dataException) || dataException.equals("null")) {
                    MLog.i("contentVersion", " 返回的data 是null ");
                    isNeedCheckConstitution();
                } else {
                    long currentSerial = Long.valueOf(JsonUtils.getFiledData(dataException, "serial"));

                    if (currentSerial > HttpMethodPublicConstants.getSerial()) {
                        //更新
                        showDialog(JsonUtils.getFiledData(dataException, "updateNote"), JsonUtils.getFiledData(dataException, "version"));
                    } else {
                        //不更新
                        isNeedCheckConstitution();
                    }
                }
            } else if ("getCorporeityList".equals(httpTag)) {
                JSONObject jObject = new JSONObject(object.toString());
                JSONArray data = jObject.getJSONArray("data");
                if (data == null || data.length() <= 0) {
                    showConstitutionDialog();
                }
            } else if ("tokenIsValid".equals(httpTag)) {
                if (object != null && !TextUtils.isEmpty(object.toString()) && "null".equals(object.toString())) {
                    Intent intent = new Intent(this, Class.forName(this.getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if ("getRongLianUserInfo".equals(httpTag)) {
                try {
                    byte[] responseByte = Base64.decode(object.toString(), Base64.URL_SAFE | Base64.NO_WRAP);
                    String result = new String(AesUtil.aesDecrypt(responseByte, HttpMethodPublicConstants.getSecretKey()), "UTF-8");
                    MLog.i("content", "解密完成");
                    JSONObject jObject = new JSONObject(result);
                    String userID = jObject.getString("userID");
                    String appKey = jObject.getString("appID");
                    String appToken = jObject.getString("appToken");

                    UserInfo.getInstance().setUserID(userID).setAppID(appKey).setAppToken(appToken);
                    if (!MemberChatDBManager.getInstance().isInit() && !TextUtils.isEmpty(userID)) {
                        MemberChatDBManager.getInstance().initDB(getApplicationContext(), userID);
                    }

                    MLog.i("content", "imSDK 获取到的登录IM需要的参数：" + "userID：" + userID + "    appKey：" + appKey);
                    IMUtil.imLogin(getApplicationContext(), userID, appKey, appToken);
                } catch (Exception e) {
                    exception(e);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    private void showConstitutionDialog() {
        try {
            CheckConstitutionDialog checkConstitutionDialog = new CheckConstitutionDialog();
            checkConstitutionDialog.show(getSupportFragmentManager(), "checkConstitutionDialog");
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if ("getNewVersion".equals(httpTag)) {
                String code = JsonUtils.getFiledData(object.toString(), "code");

                if (TextUtils.isEmpty(code) || "null".equals(code)) {
                    //返回值中未找到code字段
                    isNeedCheckConstitution();
                } else {
                    if ("69001".equals(code)) {
                        showDialog(null, null);

                    } else {
                        isNeedCheckConstitution();
                        MLog.i("contentVersion", " 暂时无法确定应用版本，请稍后再试 ");
                        showToast("暂时无法确定应用版本，请稍后再试");
                    }
                }
            } else {
                super.handleActionError(httpTag, object);
            }
        } catch (Exception e) {
            super.handleActionError(httpTag, object);
        }
    }

    protected void showDialog(String description, String version) {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_versions_update);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView tvText = (TextView) dialog.findViewById(R.id.tv_versions_update_text_one);
        RelativeLayout rl_no_update = (RelativeLayout) dialog.findViewById(R.id.rl_no_update);
        RelativeLayout rl_ok_update = (RelativeLayout) dialog.findViewById(R.id.rl_ok_update);

        if (description == null && version == null) {
            tvText.setText("当前版本已滞后无法使用，请手动下载最新版");
            rl_no_update.setVisibility(View.GONE);
        } else {
            tvText.setText(BaseMemberApplication.getInstance().getAppName() + "发布最新版 " + version + " 啦!\n" + description);
            rl_no_update.setVisibility(View.VISIBLE);
        }

        rl_no_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rl_ok_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!NetUtils.isWifiConnected(MainActivity.this)) {
                    showToast("由于安装包比较大，请在WiFi环境下更新。");
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.app-download.example/download/app/CloudHospitalPatient.encrypted_signed_Aligned.apk?" + System.nanoTime());
                    intent.setData(content_url);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }


    private void isNeedCheckConstitution() throws Exception {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("page", "1");
        map.put("rows", "10");
        homeProvider.getCorporeityList("getCorporeityList", map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (UserInfo.getInstance() == null || TextUtils.isEmpty("" + UserInfo.getInstance().getMemberID())) {
                MLog.e("chatDebugDB", "---[MainActivity]---->没有初始化数据库");
            } else {
                if (!MemberChatDBManager.getInstance().isInit()) {
                    /**
                     * IM 登录 获取userID
                     * */
                    if (TextUtils.isEmpty(UserInfo.getInstance().getUserID())) {
                        // IM 登录的关键
                        getRongLianUserInfo();
                    } else {
                        MemberChatDBManager.getInstance().initDB(getApplicationContext(), UserInfo.getInstance().getUserID());
                        IMUtil.imLogin(this, UserInfo.getInstance().getUserID(), UserInfo.getInstance().getAppID(), UserInfo.getInstance().getAppToken());
                    }
                }
            }

            calculateUnreadMessageCount();

            KangsListenerManager.getInstence().setOnReceiveIMMessageListener(MainActivity.this);
        }
        catch (Exception e) {
            exception(e);
        }

    }

    /**
     * 获取 IM 登录所需的用户信息
     */
    public void getRongLianUserInfo() throws Exception {
        homeProvider.getRongLianUserInfo("getRongLianUserInfo");
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        KangsListenerManager.getInstence().setOnReceiveIMMessageListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String favorite = data.getStringExtra("favorite");
            MLog.e("devDebug", "MainActivity 执行 onActivityResult方法。" + requestCode + "    favorite:" + favorite);

            if (!TextUtils.isEmpty(favorite)) {
                /**
                 * 交给百科页面处理
                 * */
                mData.get(2).onActivityResult(requestCode, resultCode, data);
            }

        }

        if (requestCode != 765) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，回调 onResponse()方法
        ShareContent.getInstance().getWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    //qq分享回调接口
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MLog.e("shareDebug", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            MLog.e("shareDebug", "QQ分享错误：" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            MLog.e("shareDebug", "QQ分享 撤销--------标示下");
        }
    };



}

/*
 * Shows a member's stored blood glucose readings on a line chart, filtered by one of seven
 * meal-related time slots, and links to screens for entering, listing and measuring readings, to
 * usage instructions and to an external shop page. Setup registers the Weibo share API, binds the
 * views, sets the chart mode and asks Bluetooth to switch on. On each resume it loads the member's
 * readings ordered by selected_date, takes the slot of the last one, highlights that slot's tab
 * and redraws the chart from a per-slot query; tapping a slot tab does the same for the tapped
 * slot. The value arrays, date arrays and timeTypeTag are shared by onResume, the click handler
 * and getTimeQuantumData, and each query replaces the arrays.
 */
package com.evralio.memberpublic.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.widget.LineChartView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.List;

/**
 * 血糖监测界面
 */
public class XueTangMonitorActivity extends BaseMemberActivity{
    //START 控件
    private TextView tv_input_xuetang;//输入血糖
    /**
     * Kept as a plain View because it only needs a click listener.
     */
    private View tv_show_list;//显示列表
    private TextView tv_start_measure;//开始测量
    private TextView tv_use_explain;//使用说明

    /**
     * Gets three threshold numbers per slot through setXueTangMax: 7.0, 6.1, 4.0 for fasting and
     * before-meal slots, and 11.1, 9.4, 4.0 for after-meal and bedtime slots.
     */
    private LineChartView my_chart_view;//血糖变化图标显示区域
    /**
     * Scrolled to the far left or right in onResume so the highlighted slot tab is in view.
     */
    private HorizontalScrollView hsv_top_frame;//水平滑动顶部框架

    //空腹，早餐后，午餐前，午餐后，晚餐前，晚餐后，睡前七个时间分类
    private TextView tv_morning_limosis,tv_after_breakfast,tv_before_lunch,tv_after_lunch,tv_befor_supper,tv_after_supper,ll_befor_sleep;
    //END 控件

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Parallel arrays: index i of both comes from the same record, with values as the chart's data
     * and dates as its labels.
     */
    private String[] strArrayBloodGlucose,strArrayDate;//血糖值 时间
    /**
     * Set by a tab tap or, in onResume, from the last stored record; it decides which tab is
     * highlighted and which slot is queried.
     */
    private String timeTypeTag;//时间间隔类型 ES/AB/BL/AL/BD/AD/BS

    public static final String XUE_TANG_FROM = "xuetang";
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        //注册微博分享
        ShareContent.getInstance().setWeiboShareAPI(WeiboShareSDK.createWeiboAPI(this, ShareContent.getInstance().getSinaAppKey()));
        // Registration uses the API object stored on the line above, so the two calls must stay in
        // this order.
        ShareContent.getInstance().getWeiboShareAPI().registerApp();
        ((TextView)F(R.id.tv_title_text)).setText("血糖监测");

        tv_input_xuetang=(TextView)findViewById(R.id.tv_input_xuetang);
        tv_show_list=findViewById(R.id.tv_show_list);
        tv_start_measure=(TextView)findViewById(R.id.tv_start_measure);
        tv_use_explain=(TextView)findViewById(R.id.tv_use_explain);
        my_chart_view=(LineChartView)findViewById(R.id.my_chart_view);
        hsv_top_frame=(HorizontalScrollView)findViewById(R.id.hsv_top_frame);
        tv_morning_limosis=(TextView)findViewById(R.id.tv_morning_limosis);
        tv_after_breakfast=(TextView)findViewById(R.id.tv_after_breakfast);
        tv_before_lunch=(TextView)findViewById(R.id.tv_before_lunch);
        tv_after_lunch=(TextView)findViewById(R.id.tv_after_lunch);
        tv_befor_supper=(TextView)findViewById(R.id.tv_befor_supper);
        tv_after_supper=(TextView)findViewById(R.id.tv_after_supper);
        ll_befor_sleep=(TextView)findViewById(R.id.ll_befor_sleep);

        // Chart mode is set once here, before onResume first passes data to the chart.
        my_chart_view.setChartViewType(2);
        //打开蓝牙设备
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The adapter is asked to switch on as soon as the screen is created, before the user
        // starts any measurement.
        mBluetoothAdapter.enable();
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        // Each button and slot tab uses the activity as its listener, so every tap ends up in
        // onButtonClick and is dispatched there by view id.
        tv_start_measure.setOnClickListener(this);
        tv_use_explain.setOnClickListener(this);
        tv_input_xuetang.setOnClickListener(this);
        tv_show_list.setOnClickListener(this);
        findViewById(R.id.shopBtn).setOnClickListener(this);
        tv_morning_limosis.setOnClickListener(this);
        tv_after_breakfast.setOnClickListener(this);
        tv_before_lunch.setOnClickListener(this);
        tv_after_lunch.setOnClickListener(this);
        tv_befor_supper.setOnClickListener(this);
        tv_after_supper.setOnClickListener(this);
        ll_befor_sleep.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        // Any exception from starting a screen or reloading chart data is caught below and passed
        // to exception() instead of escaping the click handler.
        try {
            //返回
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }//输入血糖
            else if (v.getId() == R.id.tv_input_xuetang) {
                Intent intent = new Intent(this, InputBloodGlucoseDataActivity.class);
                startActivity(intent);
            }//血糖列表
            else if (v.getId() == R.id.tv_show_list) {
                Intent intent = new Intent(this, ShowBloodGlucoseDataHistoryActivity.class);
                startActivity(intent);
            }//开始测量
            else if (v.getId() == R.id.tv_start_measure) {
              Intent intent = new Intent(this, BloodGlucoseActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_use_explain) {
               Intent intent = new Intent(this, UserBloodSugarInstructionsActivity.class);
                startActivity(intent);
            }//空腹
            else if (v.getId() == R.id.tv_morning_limosis) {
                // Each slot branch runs the same steps in order: set thresholds, highlight the
                // tab, store the tag, then query. For example, tapping the after-breakfast tab
                // applies 11.1/9.4/4.0, highlights that tab, stores "AB" and redraws from readings
                // saved with slot AB.
                my_chart_view.setXueTangMax(7.0,6.1,4.0);
                changeTimeType(tv_morning_limosis);
                timeTypeTag="ES";
                getTimeQuantumData(timeTypeTag);
            }//早餐后
            else if (v.getId() == R.id.tv_after_breakfast) {
                my_chart_view.setXueTangMax(11.1,9.4,4.0);
                changeTimeType(tv_after_breakfast);
                timeTypeTag="AB";
                getTimeQuantumData(timeTypeTag);
            }//午餐前
            else if (v.getId() == R.id.tv_before_lunch) {
                my_chart_view.setXueTangMax(7.0,6.1,4.0);
                changeTimeType(tv_before_lunch);
                timeTypeTag="BL";
                getTimeQuantumData(timeTypeTag);
            }//午餐后
            else if (v.getId() == R.id.tv_after_lunch) {
                my_chart_view.setXueTangMax(11.1,9.4,4.0);
                changeTimeType(tv_after_lunch);
                timeTypeTag="AL";
                getTimeQuantumData(timeTypeTag);
            }//晚餐前
            else if (v.getId() == R.id.tv_befor_supper) {
                my_chart_view.setXueTangMax(7.0,6.1,4.0);
                changeTimeType(tv_befor_supper);
                timeTypeTag="BD";
                getTimeQuantumData(timeTypeTag);
            }//晚餐后
            else if (v.getId() == R.id.tv_after_supper) {
                my_chart_view.setXueTangMax(11.1,9.4,4.0);
                changeTimeType(tv_after_supper);
                timeTypeTag="AD";
                getTimeQuantumData(timeTypeTag);
            }//睡前
            else if (v.getId() == R.id.ll_befor_sleep) {
                my_chart_view.setXueTangMax(11.1,9.4,4.0);
                changeTimeType(ll_befor_sleep);
                timeTypeTag="BS";
                getTimeQuantumData(timeTypeTag);
            } else if (v.getId() == R.id.shopBtn){
                // The shop page is opened from a background thread, see startTaoBaoShopActivity.
                startTaoBaoShopActivity();
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xue_tang_monitor;
    }

    @Override
    protected int getTitleId() {
        // No title resource is returned; the title text is set directly in initViewFromXML.
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //按最后一条记录的时间段显示对应数据
        List<BloodGlucoseBean> list=MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberIdOrderBy(UserInfo.getInstance().getMemberID()+"","selected_date");
        // With no stored readings, the chart and tabs keep whatever state they already had.
        if(list!=null && !list.isEmpty()){
                strArrayBloodGlucose=new String[list.size()];
                strArrayDate=new String[list.size()];
                for (int i = 0; i <list.size(); i++) {
                    strArrayBloodGlucose[i]=list.get(i).getBlood_glucose();
                    strArrayDate[i]=list.get(i).getSelected_date();
                    // Overwritten on every pass, so after the loop it holds the slot of the last
                    // record in selected_date order. The arrays filled here are replaced at once
                    // by getTimeQuantumData in the matching branch.
                    timeTypeTag=list.get(i).getTime_quantum();
                }
                //根据不同的数据类型来判断显示那个数据模块
                if("ES".equals(timeTypeTag)){
                    // Same thresholds and steps as the fasting tab tap, chosen from the last
                    // record's slot instead of a tap.
                    my_chart_view.setXueTangMax(7.0,6.1,4.0);
                    changeTimeType(tv_morning_limosis);
                    getTimeQuantumData(timeTypeTag);
                    // post() delays the scroll until the view has been laid out; the fasting tab
                    // is the first one, so the frame is scrolled back to the start.
                    hsv_top_frame.post(new Runnable() {
                        @Override
                        public void run() {
                            hsv_top_frame.scrollTo(0,0);
                        }
                    });
                }else if("AB".equals(timeTypeTag)){
                    my_chart_view.setXueTangMax(11.1,9.4,4.0);
                    changeTimeType(tv_after_breakfast);
                    getTimeQuantumData(timeTypeTag);
                }else if("BL".equals(timeTypeTag)){
                    my_chart_view.setXueTangMax(7.0,6.1,4.0);
                    changeTimeType(tv_before_lunch);
                    getTimeQuantumData(timeTypeTag);
                }else if("AL".equals(timeTypeTag)){
                    my_chart_view.setXueTangMax(11.1,9.4,4.0);
                    changeTimeType(tv_after_lunch);
                    getTimeQuantumData(timeTypeTag);
                }else if("BD".equals(timeTypeTag)){
                    my_chart_view.setXueTangMax(7.0,6.1,4.0);
                    changeTimeType(tv_befor_supper);
                    getTimeQuantumData(timeTypeTag);
                }else if("AD".equals(timeTypeTag)){
                    my_chart_view.setXueTangMax(11.1,9.4,4.0);
                    changeTimeType(tv_after_supper);
                    getTimeQuantumData(timeTypeTag);
                    // The after-dinner and bedtime tabs sit at the right end; 3000 is more than
                    // the scroll range, and HorizontalScrollView clamps it to the maximum, which
                    // shows the last tabs.
                    hsv_top_frame.post(new Runnable() {
                        @Override
                        public void run() {
                            hsv_top_frame.scrollTo(3000,0);
                        }
                    });
                }else if("BS".equals(timeTypeTag)){
                    my_chart_view.setXueTangMax(11.1,9.4,4.0);
                    changeTimeType(ll_befor_sleep);
                    // Any other tag value matches no branch, so neither the highlight nor the
                    // chart is changed.
                    getTimeQuantumData(timeTypeTag);
                    hsv_top_frame.post(new Runnable() {
                        @Override
                        public void run() {
                            hsv_top_frame.scrollTo(3000,0);
                        }
                    });
                }
        }

    }

    //切换时间段
    private void changeTimeType(TextView textView){
        // Resetting all tabs first leaves exactly one highlighted, the one passed in.
        resetTimeType();
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round_blue));
    }
    //重置时间段
    private void resetTimeType(){
        // Puts all seven tabs back to dark text on the plain round background.
        tv_morning_limosis.setTextColor(getResources().getColor(R.color.black_light));
        tv_morning_limosis.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));

        tv_after_breakfast.setTextColor(getResources().getColor(R.color.black_light));
        tv_after_breakfast.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));

        tv_before_lunch.setTextColor(getResources().getColor(R.color.black_light));
        tv_before_lunch.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));

        tv_after_lunch.setTextColor(getResources().getColor(R.color.black_light));
        tv_after_lunch.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));

        tv_befor_supper.setTextColor(getResources().getColor(R.color.black_light));
        tv_befor_supper.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));

        tv_after_supper.setTextColor(getResources().getColor(R.color.black_light));
        tv_after_supper.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));

        ll_befor_sleep.setTextColor(getResources().getColor(R.color.black_light));
        ll_befor_sleep.setBackground(getResources().getDrawable(R.drawable.fragment_layout_round));
    }

    //获取时间区间段的血糖数据 ES/AB/BL/AL/BD/AD/BS
    private void getTimeQuantumData(String timeType){
        try {
            //更新数据
            List<BloodGlucoseBean> list=MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberIdAndTimeQuantum(UserInfo.getInstance().getMemberID()+"",timeType);
            // Logs the query conditions at error level under the tag bloodGlucoseDebug, before the
            // result is checked.
            MLog.e("bloodGlucoseDebug","查询条件    memberId:"+UserInfo.getInstance().getMemberID()+"   timeType:"+timeType);
            if(list!=null && !list.isEmpty()){
                MLog.e("bloodGlucoseDebug","查询结果    memberId:"+UserInfo.getInstance().getMemberID()+"   timeType:"+timeType);
                // Arrays are resized to this slot's result, discarding whatever the previous query
                // or onResume stored.
                strArrayBloodGlucose=new String[list.size()];
                strArrayDate=new String[list.size()];
                for (int i = 0; i <list.size(); i++) {
                    strArrayBloodGlucose[i]=list.get(i).getBlood_glucose();
                    strArrayDate[i]=list.get(i).getSelected_date();
                }
                // Old points are cleared before the new values are set; the middle argument is
                // passed as an empty array.
                my_chart_view.resetPoint();
                my_chart_view.setValue(strArrayDate,new String[]{},strArrayBloodGlucose);
            }else{
                // A slot with no readings clears the chart by passing three empty arrays instead
                // of leaving the previous slot's points.
                my_chart_view.resetPoint();
                my_chart_view.setValue(new String[]{},new String[]{},new String[]{});
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 开启淘宝旺铺
     */
    private void startTaoBaoShopActivity() {
        // The lookup in isAppInstalled and the intent launch run on a new thread, not on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //注意: 这里一定要写全链接，全路径
                Uri content_url = Uri.parse("https://shop.example");
                //判断是否安装有淘宝客户端
                if (isAppInstalled("com.taobao.taobao")) {
                    try {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(content_url);
                        // Targets the shop app's own router activity by explicit class name, so
                        // the link opens inside that app when it is installed.
                        i.setClassName("com.taobao.taobao", "com.taobao.tao.shop.router.ShopUrlRouterActivity");
                        startActivity(i);
                    } catch (Exception e) {
                        // If the explicit launch throws, the same URL is sent as a generic VIEW
                        // intent and the system picks a handler.
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(content_url);
                        startActivity(i);
                    }
                } else {
                    // Without the shop app, the URL goes to whatever handles VIEW for it,
                    // typically a browser.
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    i.setData(content_url);
                    startActivity(i);
                }
            }
        }).start();

    }

    /**
     * Does a linear scan of every installed package and compares names exactly; a null package
     * list is treated as not installed.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        // Flags 0 asks only for basic package info, which is enough to read packageName.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}

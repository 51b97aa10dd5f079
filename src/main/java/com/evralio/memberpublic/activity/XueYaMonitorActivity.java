/*
 * Shows one member's stored blood pressure readings as a line chart and lets the user switch
 * between three views of them: every reading, one averaged point per date, or readings within a
 * chosen date range. Each tab or time-of-day click sets tabStatus and timeMode and then calls
 * queryBloodPressureData, which reads from MemberDBManager, averages and sorts in mean mode, and
 * hands parallel date, systolic and diastolic arrays to LineChartView. onResume runs the same
 * query, so the chart is rebuilt each time the screen comes back into view. Other buttons open the
 * entry, history, measurement and instructions screens, open the shop link, pick range dates, and
 * pass activity results on to the Tencent SDK.
 */
package com.evralio.memberpublic.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.widget.LineChartView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XueYaMonitorActivity extends BaseMemberActivity {
    public static final String XUE_YA_FROM = "xueya";
    private View tv_show_list;
    private TextView tv_input_xueya;

    private TextView tv_start_measure;
    private TextView tv_use_explain;

    private LineChartView my_chart_view;
    private TextView tv_every_time;
    private TextView tv_mean;
    private TextView tv_query;

    private TextView tv_all;
    private TextView tv_am;
    private TextView tv_pm;
    private TextView tv_night;

    /**
     * Exactly one of view1, view2 and view3 is made visible at a time, marking which of
     * tv_every_time, tv_mean or tv_query was last chosen.
     */
    private View view1;
    private View view2;
    private View view3;

    private LinearLayout ll_top_tow_frame;

    private TextView tv_start_query;

    private LinearLayout ll_query_frame;

    private RelativeLayout rl_selected_start_date;
    private RelativeLayout rl_selected_end_date;

    private TextView tv_start_date;
    private TextView tv_end_date;

    /**
     * Both layouts are hidden while the date range frame is open and shown again whenever a chart
     * tab is chosen or a range query runs.
     */
    private View bottomBtnLayout = null;
    private View imageLayout = null;



    private String downCondition = "quanBu"; // 默认全部

    /**
     * Read by queryBloodPressureData to pick the data source, and by the chart setup, which gets
     * time type 2 only when this is 2 and 1 otherwise.
     */
    private int tabStatus = 1; // 1 单独的一次时间模式 2 均值并显示时间的模式 3 查询范围显示时间的模式

    /**
     * Passed straight to querySingleBloodPressureData, where 0 selects the all-readings query and
     * 1 to 3 go to the time-mode query unchanged.
     */
    private int timeMode = 0; // 0 全部 1 上午 2 下午 3 晚上




    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("血压监测");

        ll_top_tow_frame = (LinearLayout) findViewById(R.id.ll_top_tow_frame);

        tv_start_query = (TextView) findViewById(R.id.tv_start_query);

        ll_query_frame = (LinearLayout) findViewById(R.id.ll_query_frame);

        rl_selected_start_date = (RelativeLayout) findViewById(R.id.rl_selected_start_date);
        rl_selected_end_date = (RelativeLayout) findViewById(R.id.rl_selected_end_date);

        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);

        tv_show_list = findViewById(R.id.tv_show_list);
        tv_input_xueya = (TextView) findViewById(R.id.tv_input_xueya);

        tv_start_measure = (TextView) findViewById(R.id.tv_start_measure);
        tv_use_explain = (TextView) findViewById(R.id.tv_use_explain);

        my_chart_view = (LineChartView) findViewById(R.id.my_chart_view);

        tv_every_time = (TextView) findViewById(R.id.tv_every_time);
        tv_mean = (TextView) findViewById(R.id.tv_mean);
        tv_query = (TextView) findViewById(R.id.tv_query);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_am = (TextView) findViewById(R.id.tv_am);
        tv_pm = (TextView) findViewById(R.id.tv_pm);
        tv_night = (TextView) findViewById(R.id.tv_night);

        my_chart_view.setChartViewType(1);

        // Both range labels start at today's date in yyyy-MM-dd, the same format showDateDialog
        // writes and the range query reads back from the labels.
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        tv_end_date.setText(dateFormater.format(date));
        tv_start_date.setText(dateFormater.format(date));

        bottomBtnLayout = findViewById(R.id.bottomBtnLayout);
        imageLayout = findViewById(R.id.imageLayout);
    }

    @Override
    public void initData() throws Exception {
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xue_ya_monitor;
    }

    @Override
    public void initListener() throws Exception {
        // Every clickable control registers this activity, so all of them are handled by id in
        // onButtonClick.
        tv_start_query.setOnClickListener(this);
        rl_selected_start_date.setOnClickListener(this);
        rl_selected_end_date.setOnClickListener(this);

        tv_start_measure.setOnClickListener(this);
        tv_use_explain.setOnClickListener(this);
        tv_input_xueya.setOnClickListener(this);
        tv_show_list.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_am.setOnClickListener(this);
        tv_pm.setOnClickListener(this);
        tv_night.setOnClickListener(this);
        tv_query.setOnClickListener(this);
        tv_mean.setOnClickListener(this);
        tv_every_time.setOnClickListener(this);
        findViewById(R.id.shopBtn).setOnClickListener(this);

        C(R.id.rl_back);
    }

    /**
     * Dispatches on the clicked view's id; each chart-related branch sets the mode fields before
     * calling queryBloodPressureData, because that method reads tabStatus and timeMode rather than
     * taking parameters.
     */
    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) { // 标题栏返回按钮
                finishActivity();
            }
            else if (v.getId() == R.id.shopBtn) {
                // Opening the shop link happens on a background thread inside this method, so the
                // click returns at once.
                startTaoBaoShopActivity();
            }
            else if (v.getId() == R.id.tv_show_list) {
                // 查看列表按钮
                Intent intent = new Intent(this, ShowBloodPressureDataHistory.class);
                startActivity(intent);

            }
            else if (v.getId() == R.id.tv_input_xueya) {
                // 录入血压按钮
                Intent intent = new Intent(this, InputBloodPressureDataActivity.class);
                startActivity(intent);
            }
            else if (v.getId() == R.id.tv_start_measure) {
                Intent intent = new Intent(this, BloodPressureActivity.class);
                startActivity(intent);
            }
            else if (v.getId() == R.id.tv_use_explain) { // 使用说明按钮
                Intent intent = new Intent(this, UserbloodPressureInstructionsActivity.class);
                startActivity(intent);
            }
            else if (v.getId() == R.id.tv_every_time) {
                // Selecting the per-reading tab also resets the time filter to all, so the chart
                // shows every stored reading labelled with date and time.
                tabStatus = 1;
                timeMode = 0;
                ll_top_tow_frame.setVisibility(View.VISIBLE);

                tv_all.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));

                tv_every_time.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_mean.setTextColor(getResources().getColor(R.color.black));
                tv_query.setTextColor(getResources().getColor(R.color.black));

                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);

                ll_query_frame.setVisibility(View.GONE);

                bottomBtnLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.VISIBLE);

                // 每次数据
                queryBloodPressureData();
            }
            else if (v.getId() == R.id.tv_mean) {
                // Mean mode also resets the time filter to all before querying, so each date's
                // average covers all its readings unless a time-of-day filter is chosen
                // afterwards.
                tabStatus = 2;
                timeMode = 0;

                tv_all.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));

                tv_mean.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_every_time.setTextColor(getResources().getColor(R.color.black));
                tv_query.setTextColor(getResources().getColor(R.color.black));

                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);

                ll_query_frame.setVisibility(View.GONE);

                bottomBtnLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.VISIBLE);

                // 均值
                queryBloodPressureData();
            }
            else if (v.getId() == R.id.tv_query) {
                // 查询模式
                tv_all.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                // This branch changes neither tabStatus nor the data; it only opens the date range
                // frame and hides the bottom layouts, and the chart keeps its current points until
                // tv_start_query is clicked.
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));

                tv_query.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_every_time.setTextColor(getResources().getColor(R.color.black));
                tv_mean.setTextColor(getResources().getColor(R.color.black));

                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);

                ll_query_frame.setVisibility(View.VISIBLE);

                bottomBtnLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
            }
            else if (v.getId() == R.id.tv_all) {
                // tabStatus is left as it is here, so in range mode (3) clicking this re-runs the
                // range query, while in modes 1 and 2 it queries all readings.
                downCondition = "quanBu";
                timeMode = 0;

                tv_all.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));
                queryBloodPressureData();
            }
            else if (v.getId() == R.id.tv_am) {
                downCondition = "shangWu";
                timeMode = 1;
                // The range query takes no time-of-day argument, so choosing a time filter while
                // in range mode (3) drops back to per-reading mode (1) for the filter to take
                // effect.
                if (tabStatus == 3) tabStatus = 1;

                tv_am.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_all.setTextColor(getResources().getColor(R.color.black));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));
                queryBloodPressureData();
            }
            else if (v.getId() == R.id.tv_pm) {
                downCondition = "xiaWu";
                timeMode = 2;
                if (tabStatus == 3) tabStatus = 1;

                tv_pm.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_all.setTextColor(getResources().getColor(R.color.black));
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));
                queryBloodPressureData();
            }
            else if (v.getId() == R.id.tv_night) {
                downCondition = "wanShang";
                timeMode = 3;
                if (tabStatus == 3) tabStatus = 1;

                tv_night.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_all.setTextColor(getResources().getColor(R.color.black));
                queryBloodPressureData();
            }
            else if (v.getId() == R.id.rl_selected_start_date) {
                // The picked date is written only to the label; nothing is queried until
                // tv_start_query is clicked.
                showDateDialog("start");
            }
            else if (v.getId() == R.id.rl_selected_end_date) {
                showDateDialog("end");
            }
            else if (v.getId() == R.id.tv_start_query) {
                // tabStatus must be 3 before the query so queryBloodPressureData reads the two
                // date labels instead of the per-reading or mean data.
                tabStatus = 3;
                timeMode = 0;

                queryBloodPressureData();

                // After the range query the screen closes the range frame and shows the first
                // tab's highlight and indicator, while tabStatus stays 3 until another tab or time
                // filter changes it.
                ll_top_tow_frame.setVisibility(View.VISIBLE);

                tv_all.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_am.setTextColor(getResources().getColor(R.color.black));
                tv_pm.setTextColor(getResources().getColor(R.color.black));
                tv_night.setTextColor(getResources().getColor(R.color.black));

                tv_every_time.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                tv_mean.setTextColor(getResources().getColor(R.color.black));
                tv_query.setTextColor(getResources().getColor(R.color.black));

                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);

                ll_query_frame.setVisibility(View.GONE);

                bottomBtnLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            // Any failure in the branches above, including a stored pressure value that cannot be
            // parsed during averaging, is passed to exception(e) instead of leaving the click
            // handler.
            exception(e);
        }
    }

    private void startTaoBaoShopActivity() {
        // The installed-package scan runs on a new thread so it does not block the click handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri content_url = Uri.parse("https://shop.example");
                // When the named package is installed, the intent targets one explicit activity in
                // it; otherwise a plain VIEW intent lets the system choose a handler for the URL.
                if (isAppInstalled("com.taobao.taobao")) {
                    try {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(content_url);
                        i.setClassName("com.taobao.taobao", "com.taobao.tao.shop.router.ShopUrlRouterActivity");
                        startActivity(i);
                    }
                    catch (Exception e) {
                        // 无法直接打开淘宝店铺页时改用浏览器打开
                        Intent i = new Intent();
                        // If starting the explicit component throws, the same URL is opened with
                        // an implicit VIEW intent instead.
                        i.setAction("android.intent.action.VIEW");
                        i.setData(content_url);
                        startActivity(i);
                    }
                }
                else {
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    i.setData(content_url);
                    startActivity(i);
                }
            }
        }).start();
    }


    /**
     * Linear scan over all packages reported by PackageManager, comparing exact package names;
     * returns false when none match or when the list is null.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = this.getPackageManager();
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
    /**
     * from selects which label receives the picked date: "start" writes tv_start_date, "end"
     * writes tv_end_date, and any other value writes nothing.
     */
    private void showDateDialog(final String from) {
        // The dialog always opens on today's date, not on the date already shown in the label.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if ("start".equals(from)) {
                    // DatePicker months are 0-based, so 1 is added; month and day are zero-padded
                    // to keep yyyy-MM-dd, e.g. month index 2 and day 7 become 03 and 07.
                    tv_start_date.setText(year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
                }
                else if ("end".equals(from)) {
                    tv_end_date.setText(year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
                }
            }
        }, mYear, mMonth, mDay);
        dialog.show();
    }

    /**
     * Callback used for results forwarded from onActivityResult; each outcome is only logged.
     */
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
            MLog.e("shareDebug", "QQ分享 撤销");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the Tencent SDK so it can deliver completion, error or
        // cancel to iUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on first display and on return from any screen started here, so readings
            // entered or changed elsewhere appear in the chart.
            queryBloodPressureData();
        }
        catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Builds the chart data for the current tabStatus and timeMode; an unknown tabStatus leaves
     * result null, which is drawn as an empty chart.
     */
    private void queryBloodPressureData() throws Exception {
        // 查询血压数据
        String memberId = UserInfo.getInstance().getMemberID() + "";
        List<BloodPressureBean> result = null;

        switch (tabStatus) {
            case 1:
                result = querySingleBloodPressureData(memberId);
                break;
            case 2:
                // Mean mode starts from the same per-reading data as mode 1, so the current
                // time-of-day filter limits which readings are averaged.
                List<BloodPressureBean> resultTmp = querySingleBloodPressureData(memberId);
                if (resultTmp != null && !resultTmp.isEmpty()) {
                    result = new ArrayList<>();
                    // Groups readings by their selected_date string, so readings at different
                    // times on the same date fall into one list.
                    Map<String, List<BloodPressureBean>> map = new HashMap<>();
                    for (BloodPressureBean bean : resultTmp) {
                        List<BloodPressureBean> oldBean = map.get(bean.getSelected_date());
                        if (oldBean == null) {
                            oldBean = new ArrayList<>();
                        }
                        oldBean.add(bean);
                        map.put(bean.getSelected_date(), oldBean);
                    }
                    Set<String> set = map.keySet();
                    Iterator<String> ii = set.iterator();
                    while (ii.hasNext()) {
                        String key = ii.next();
                        List<BloodPressureBean> value = map.get(key);
                        // The first reading of each group becomes that date's point: its pressure
                        // fields are overwritten with the averages and its date and time are used
                        // for sorting.
                        BloodPressureBean addBean = value.get(0);
                        double shrink = 0;
                        double diastole = 0;

                        for (BloodPressureBean bpb : value) {
                            // Values are stored as strings and parsed with Double.valueOf, which
                            // throws NumberFormatException on non-numeric text; the exception
                            // propagates to the caller.
                            shrink = shrink + Double.valueOf(bpb.getShrink_pressure());
                            diastole = diastole + Double.valueOf(bpb.getDiastole_pressure());
                        }
                        // Example: readings 120/80 and 130/90 on one date give 250/2 and 170/2,
                        // stored as the strings "125.0" and "85.0".
                        double shrikResult = shrink / value.size();
                        double diastoleResult = diastole / value.size();
                        addBean.setShrink_pressure(shrikResult + "");
                        addBean.setDiastole_pressure(diastoleResult + "");

                        result.add(addBean);
                    }
                    // HashMap key order is unspecified, so the averaged points are sorted by date
                    // and time to plot left to right in time order.
                    if (result != null && !result.isEmpty()) {
                        final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Collections.sort(result, new Comparator<BloodPressureBean>() {
                            @Override
                            public int compare(BloodPressureBean lhs, BloodPressureBean rhs) {
                                int i = 0;
                                try {
                                    String lDate = lhs.getSelected_date();
                                    String lTime = lhs.getSelected_time();
                                    String rDate = rhs.getSelected_date();
                                    String rTime = rhs.getSelected_time();
                                    // Date and time are joined and parsed as yyyy-MM-dd HH:mm, so
                                    // both parts must match that pattern for the comparison to
                                    // work.
                                    long l = sf.parse(lDate + " " + lTime).getTime();
                                    long r = sf.parse(rDate + " " + rTime).getTime();
                                    MLog.e("yyg", "数据排序   " + lDate + " " + lTime);

                                    if (l > r) {
                                        i = 1;
                                    }
                                    else if (l == r) {
                                        i = 0;
                                    }
                                    else {
                                        i = -1;
                                    }
                                }
                                catch (Exception e) {
                                    // If either value fails to parse, the error is passed to
                                    // exception(e) and the pair compares as equal (0).
                                    exception(e);
                                }
                                return i;
                            }
                        });
                    }
                }
                break;
            case 3:
                result = queryBloodPressureDataByStartTimeAndEndTime(memberId);
                break;
            default:
                break;
        }

        String[] dateArray = null;
        String[] shrinkArray = null;
        String[] diastoleArray = null;
        // Three parallel arrays of equal length are filled, with index i in each describing the
        // same reading or averaged date.
        if (result != null && !result.isEmpty()) {
            dateArray = new String[result.size()];
            shrinkArray = new String[result.size()];
            diastoleArray = new String[result.size()];

            for (int i = 0; i < result.size(); i++) {
                BloodPressureBean b = result.get(i);

                // Averaged points carry one value per date, so they are labelled by date only;
                // other modes add the time, because one date can hold several readings.
                if (tabStatus == 2) {
                    dateArray[i] = b.getSelected_date();
                }
                else {
                    dateArray[i] = b.getSelected_date() + " " + b.getSelected_time();
                }
                shrinkArray[i] = b.getShrink_pressure();
                diastoleArray[i] = b.getDiastole_pressure();

            }
        }
        else {
            // With no data the chart still gets zero-length arrays, so the reset below leaves it
            // empty instead of showing the previous points.
            dateArray = new String[0];
            shrinkArray = new String[0];
            diastoleArray = new String[0];
        }

        // Points are reset before the new time type and values are set, so data from the previous
        // mode is not mixed into the new chart.
        my_chart_view.resetPoint();
        // Mode 3 uses the same time type as mode 1, because both plot individual readings labelled
        // with date and time.
        my_chart_view.setTimeType(tabStatus == 2 ? tabStatus : 1);
        my_chart_view.setValue(dateArray, shrinkArray, diastoleArray);
    }

    /**
     * Reads the range straight from the two date labels, so it uses whatever dates are currently
     * shown: today's date for both unless the user picked others.
     */
    private List<BloodPressureBean> queryBloodPressureDataByStartTimeAndEndTime(String memberId) throws Exception {
        String startDate = tv_start_date.getText().toString();
        String endDate = tv_end_date.getText().toString();


        // Both dates are passed as yyyy-MM-dd strings together with the member id to the database
        // range query.
        return MemberDBManager.getInstance().queryBloodPressureBeanByMemberIdAndStartTimeEndTime(memberId, startDate, endDate);
    }

    private List<BloodPressureBean> querySingleBloodPressureData(String memberId) {
        List<BloodPressureBean> list;

        // 0 asks for all of the member's readings; any other value is passed on as the time-of-day
        // mode.
        switch (timeMode) {
            case 0:
                list = MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(memberId);
                break;
            default:
                list = MemberDBManager.getInstance().queryBloodPressureBeanByMemberIdAndTimeMode(memberId, timeMode);
                break;
        }


        return list;
    }


    /**
     * 将控件转换为bitmap
     */
    public Bitmap createViewBitmap(View v) {
        // Renders the view's current drawing into a new ARGB_8888 bitmap of its current size; the
        // view must already be laid out, since createBitmap throws IllegalArgumentException for a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
}

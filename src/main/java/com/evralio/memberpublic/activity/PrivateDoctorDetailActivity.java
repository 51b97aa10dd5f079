/*
 * Shows one private doctor's profile, team members and a month calendar of bookable days, and lets
 * the member follow the doctor, reach customer service or start a booking. initViewFromXML reads
 * doctorId and teamId from the intent and wires the views, initData asks for the doctor detail and
 * the team list, and fillView asks for the calendar's current month. Every reply comes back
 * through handleActionSuccess keyed by its call name string, so each request's name must match a
 * branch there. The calendar's shown year and month are the shared state: the month arrows only
 * turn its page, and its date-changed listener then sends the request for that month.
 */
package com.evralio.memberpublic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.PrivateDoctorTeamRecyclerViewAdapter;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.PrivateDoctorTeamModel;
import com.evralio.memberpublic.bean.SelectReservationBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;
import com.evralio.memberpublic.widget.KCalendar;
import com.evralio.memberpublic.widget.SelectReservationTimeDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：私人医生详情
 */

public class PrivateDoctorDetailActivity extends BaseMemberActivity {

    /**
     * Tags for getSeePatientDate, only ever compared with ==, so the three values just need to
     * differ from each other.
     */
    public static int LAST_MONTH = 1001;
    public static int NEXT_MONTH = 1002;
    public static int AT_PRESENT = 1003;

    private RelativeLayout rl_open_doctor_detail;
    private ImageView iv_open;
    private TextView tv_open;
    private LinearLayout ll_team_frame_layout;
    private RelativeLayout rl_bind_private_doctor;
    //日历
    private KCalendar date_table;
    private TextView tv_calendar_date;
    private RelativeLayout rl_calendar_up_month, rl_calendar_next_month;
    private ScrollView sv_doctor_detail_scrollview;
    private TextView tv_add_doctor_in_order, tv_add_doctor_in_collect;

    //私人医生为空View
    private RelativeLayout rl_doctor_list_none;
    private TextView tv_find_private_doctor;

    private TextView tv_doctor_detail_content_text;
    private TextView tv_doctor_list_name, tv_doctor_list_post, tv_doctor_list_price_zhou, tv_doctor_list_price_yue,
            tv_doctor_list_hospital_name, tv_doctor_list_office;
    private CircleImageView civ_doctor_list_head;
    private RecyclerView rv_doctor_team_recyclerView;
    /**
     * The adapter is built on this same list object, so team members are appended here and shown
     * by notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    private List<PrivateDoctorTeamModel> modelList = new ArrayList<>();
    private PrivateDoctorTeamRecyclerViewAdapter adapter;

    private HomeProvider homeProvider = null;

    /**
     * Sent with the detail request, the calendar query, the follow request and the booking dialog;
     * teamId is only used for the team list. Either stays null if the intent lacks the extra.
     */
    private String doctorId = null;
    private String teamId = null;

    /**
     * Set only by the getDoctorDetail reply; the follow toggle and the booking intent read it
     * afterwards.
     */
    private DoctorDetailBean doctorModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_doctor_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Replies to this provider's requests arrive in handleActionSuccess below.
        homeProvider = new HomeProvider(this, this);
        doctorId = getIntent().getStringExtra("doctorId");
        teamId = getIntent().getStringExtra("teamId");
        ((TextView) F(R.id.tv_title_text)).setText("私人医生详情");
        iv_open = findViewById(R.id.iv_open);
        tv_open = findViewById(R.id.tv_open);
        rl_open_doctor_detail = findViewById(R.id.rl_open_doctor_detail);
        ll_team_frame_layout = findViewById(R.id.ll_team_frame_layout);
        rl_bind_private_doctor = findViewById(R.id.rl_bind_private_doctor);
        date_table = findViewById(R.id.date_table);
        tv_calendar_date = findViewById(R.id.tv_calendar_date);
        rl_calendar_up_month = findViewById(R.id.rl_calendar_up_month);
        rl_calendar_next_month = findViewById(R.id.rl_calendar_next_month);
        sv_doctor_detail_scrollview = findViewById(R.id.sv_doctor_detail_scrollview);
        tv_add_doctor_in_order = findViewById(R.id.tv_add_doctor_in_order);

        rl_doctor_list_none = findViewById(R.id.rl_doctor_list_none);
        tv_find_private_doctor = findViewById(R.id.tv_find_private_doctor);
        tv_add_doctor_in_collect = findViewById(R.id.tv_add_doctor_in_collect);

        tv_doctor_detail_content_text = findViewById(R.id.tv_doctor_detail_content_text);
        tv_doctor_list_name = findViewById(R.id.tv_doctor_list_name);
        tv_doctor_list_post = findViewById(R.id.tv_doctor_list_post);
        tv_doctor_list_price_zhou = findViewById(R.id.tv_doctor_list_price_zhou);
        tv_doctor_list_price_yue = findViewById(R.id.tv_doctor_list_price_yue);
        tv_doctor_list_hospital_name = findViewById(R.id.tv_doctor_list_hospital_name);
        tv_doctor_list_office = findViewById(R.id.tv_doctor_list_office);
        civ_doctor_list_head = findViewById(R.id.civ_doctor_list_head);
        rv_doctor_team_recyclerView = findViewById(R.id.rv_doctor_team_recyclerView);

        // Same modelList instance as the field, see there.
        adapter = new PrivateDoctorTeamRecyclerViewAdapter(this, R.layout.layotu_team_list_item, modelList);

        LinearLayoutManager mLayoutManger = new LinearLayoutManager(this);
        // Team members scroll as a single horizontal strip.
        mLayoutManger.setOrientation(OrientationHelper.HORIZONTAL);
        rv_doctor_team_recyclerView.setLayoutManager(mLayoutManger);
        rv_doctor_team_recyclerView.setAdapter(adapter);

        // The header starts from the calendar's initial page, as the year followed by 年 and the
        // month followed by 月; later page turns rewrite it in the date-changed listener.
        tv_calendar_date.setText(date_table.getCalendarYear() + "年" + date_table.getCalendarMonth() + "月");
        // Extras "w" and "m" are shown as given with the per-week and per-month suffixes; a
        // missing extra concatenates as the text null.
        tv_doctor_list_price_zhou.setText(getIntent().getStringExtra("w") + "元/周");
        tv_doctor_list_price_yue.setText(getIntent().getStringExtra("m") + "元/月");
    }

    @Override
    public void initData() throws Exception {
        // Two independent requests; each reply has its own branch and touches different views, so
        // their arrival order does not matter.
        homeProvider.getDoctorDetail("getDoctorDetail", doctorId);
        homeProvider.getPrivateDoctorTeamServiceMemberList("getPrivateDoctorTeamServiceMemberList", teamId);
    }

    @Override
    public void handleActionSuccess(String lastCallName, Object objrct) {
        try {
            // Each branch casts or parses objrct according to the call name that produced it.
            if ("getDoctorDetail".equals(lastCallName)) {
                doctorModel = (DoctorDetailBean) objrct;
                tv_doctor_detail_content_text.setText(doctorModel.getDescription());
                // Both an empty title and the literal text null count as no title, leaving the
                // view unchanged.
                if (!TextUtils.isEmpty(doctorModel.getTitle()) && !"null".equals(doctorModel.getTitle())) {
                    tv_doctor_list_post.setText(MemberPubulicUtil.getDoctorTitle(doctorModel.getTitle()));
                }

                // Shows the follow label from the favorite flag just received.
                setFavorite();

                // The S parameter is rebuilt for each request from the app secret key and the
                // current system time.
                String secret_key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                // The image URL is the mapped base address plus query parameters A (app id), S
                // (the key above), T (user token) and objectID (the doctor's headIcon value).
                String requestUrl2 = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secret_key
                        + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + doctorModel.getHeadIcon();
                GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_list_head, requestUrl2);
                // The bind button is only revealed once the detail has loaded.
                rl_bind_private_doctor.setVisibility(View.VISIBLE);
                if (doctorModel == null) {
                    sv_doctor_detail_scrollview.setVisibility(View.GONE);
                    rl_doctor_list_none.setVisibility(View.VISIBLE);
                } else {
                    // Empty and the literal text null both show as blank; for example a realName
                    // of "null" leaves the name view empty.
                    tv_doctor_list_name.setText(TextUtils.isEmpty(doctorModel.getRealName()) == true ? "" : "null".equals(doctorModel.getRealName()) ? "" : doctorModel.getRealName());
                    tv_doctor_list_office.setText(TextUtils.isEmpty(doctorModel.getDepartment()) == true ? "" : "null".equals(doctorModel.getDepartment()) ? "" : doctorModel.getDepartment());
                    tv_doctor_list_hospital_name.setText(TextUtils.isEmpty(doctorModel.getHospital()) == true ? "" : "null".equals(doctorModel.getHospital()) ? "" : doctorModel.getHospital());
                    // An empty or "null" description falls back to the placeholder sentence
                    // instead of a blank area.
                    tv_doctor_detail_content_text.setText(TextUtils.isEmpty(doctorModel.getDescription()) == true ? "医生还未填写简介哦" : "null".equals(doctorModel.getDescription()) ? "医生还未填写简介哦" : doctorModel.getDescription());
                }
            } else if ("getPrivateDoctorTeamServiceMemberList".equals(lastCallName)) {
                // The reply is a JSON array string; every element needs objectID, realName and
                // headIcon, or getString throws and the loop ends in exception(e) below.
                JSONArray jsonArray = new JSONArray(objrct.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonO = jsonArray.getJSONObject(i);
                    PrivateDoctorTeamModel teamModel = new PrivateDoctorTeamModel();
                    teamModel.setObjectID(jsonO.getString("objectID"));
                    teamModel.setRealName(jsonO.getString("realName"));
                    teamModel.setHeadIcon(jsonO.getString("headIcon"));
                    modelList.add(teamModel);
                }
                // An empty array hides the whole team section instead of showing an empty strip.
                if (modelList.size() == 0) {
                    ll_team_frame_layout.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if ("getDoctorSeePatientTime".equals(lastCallName)) {
                // A null reply leaves the calendar without marks.
                if (objrct != null) {
                    JSONArray jsonArray = new JSONArray(objrct.toString());
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // One Date is reused for every element; planDate is in milliseconds and is
                        // formatted in the default time zone as yyyy-MM-dd, the same pattern the
                        // click listener parses.
                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            date.setTime(jsonData.getLong("planDate"));
                            // Field "e" must hold an integer string; anything else throws
                            // NumberFormatException and stops the marking.
                            int orderCount = Integer.parseInt(jsonData.getString("e"));
                            // Passes the day key and parsed count to the calendar; these marks are
                            // what hasMarked checks on a click.
                            date_table.setCalendarDayBgColor(sdf.format(date), orderCount);
                        }
                    }
                }
            } else if ("addCollectDoctor".equals(lastCallName)) {
                // The flag is flipped locally instead of reloading the detail: "Y" becomes "N",
                // while "N", any other value or empty becomes "Y".
                showToast("操作成功");
                if (!TextUtils.isEmpty(doctorModel.getFavorite())) {
                    if ("Y".equals(doctorModel.getFavorite())) {
                        doctorModel.setFavorite("N");
                    } else {
                        doctorModel.setFavorite("Y");
                    }
                } else {
                    doctorModel.setFavorite("Y");
                }
                setFavorite();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * An empty favorite flag leaves the label as the layout set it; "Y" shows 已关注 and any other
     * value 未关注.
     */
    private void setFavorite() {
        if (!TextUtils.isEmpty(doctorModel.getFavorite())) {
            if ("Y".equals(doctorModel.getFavorite())) {
                tv_add_doctor_in_collect.setText("已关注");
            } else {
                tv_add_doctor_in_collect.setText("未关注");
            }
        }
    }

    @Override
    public void fillView() throws Exception {
        // The first load of bookable days uses the month the calendar opens on.
        getSeePatientDate(AT_PRESENT);
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        rl_open_doctor_detail.setOnClickListener(this);
        rl_calendar_next_month.setOnClickListener(this);
        rl_calendar_up_month.setOnClickListener(this);
        rl_bind_private_doctor.setOnClickListener(this);
        tv_find_private_doctor.setOnClickListener(this);
        tv_add_doctor_in_order.setOnClickListener(this);
        date_table.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // Takes the text between the first and last dash of the yyyy-MM-dd key, so a month
                // part of "03" gives 3.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1,
                        dateFormat.lastIndexOf("-")));
                // A greyed cell from the previous month turns the page back: shown month 5 and
                // clicked 4 gives 1, shown month 1 and clicked 12 gives -11.
                if (date_table.getCalendarMonth() - month == 1//跨年跳转
                        || date_table.getCalendarMonth() - month == -11) {
                    date_table.lastMonth();

                } else if (month - date_table.getCalendarMonth() == 1 //跨年跳转
                        || month - date_table.getCalendarMonth() == -11) {
                    date_table.nextMonth();
                } else {
                    // Only days marked by the getDoctorSeePatientTime reply open the booking
                    // dialog; other days of the shown month do nothing.
                    if (date_table.hasMarked(dateFormat)) {
                        try {
                            // An empty token or the text null counts as logged out; then the toast
                            // shows and this screen closes.
                            if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                // The day parses to its midnight in the default time zone and goes
                                // to the dialog as a millisecond string under "mTime".
                                long millionSeconds = sdf.parse(dateFormat).getTime();//毫秒
                                SelectReservationTimeDialogFragment selectReservationTimeDialogFragment = new SelectReservationTimeDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("mTime", millionSeconds + "");
                                bundle.putString("mDoctorId", doctorId);
                                selectReservationTimeDialogFragment.setArguments(bundle);
                                selectReservationTimeDialogFragment.setOnClickSuerListener(new SelectReservationTimeDialogFragment.OnClickSuerListener() {
                                    @Override
                                    public void onSuer(SelectReservationBean selectBean, boolean instead, String nickName, String phone) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Intent intent = new Intent(PrivateDoctorDetailActivity.this, InputDiseaseStateActivity.class);
                                        intent.putExtra("objectID", "" + selectBean.getObjectID());
                                        intent.putExtra("from", 1001);
                                        // alertTime joins the day and the slot's start, for
                                        // example the date text, a space, then beginTime.
                                        intent.putExtra("alertTime", sdf.format(new Date(millionSeconds)) + " " + selectBean.getBeginTime());
                                        // Passing the bean as an extra requires DoctorDetailBean
                                        // to be Serializable or Parcelable.
                                        intent.putExtra("doctorDetailBean", doctorModel);
                                        intent.putExtra("other", instead);
                                        intent.putExtra("tel", phone);
                                        intent.putExtra("realName", nickName);
                                        startActivity(intent);
                                    }
                                });
                                selectReservationTimeDialogFragment.show(getSupportFragmentManager(), "SelectReservationTimeDialogFragment");
                            } else {
                                showToast("查看医生预约信息，请先进行登陆!");
                                finish();
                            }
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                }
            }
        });
        date_table.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                // Every page turn (arrow buttons, greyed cells, swipes) asks for the new month.
                tv_calendar_date.setText(year + "年" + month + "月");
                try {
                    getSeePatientDate(AT_PRESENT);
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        tv_add_doctor_in_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Following needs a login; the request sends doctorId as "source" and its
                    // reply flips the favorite flag in handleActionSuccess.
                    if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                        ArrayMap<String, Object> parm = new ArrayMap<>();
                        parm.put("source", doctorId);
                        homeProvider.addCollectDoctor("addCollectDoctor", parm);
                    } else {
                        showToast("未登录，登陆后可进行相关操作！");
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.rl_open_doctor_detail) {
                // The current ellipsize value is the expanded or collapsed state: END means
                // collapsed, so the text opens to 100 lines; anything else collapses it back to 4
                // lines.
                if (tv_doctor_detail_content_text.getEllipsize() == TextUtils.TruncateAt.END) {
                    tv_doctor_detail_content_text.setEllipsize(null); // 展开
                    tv_doctor_detail_content_text.setMaxLines(100);
                    tv_open.setText("收起");
                    iv_open.setImageResource(R.drawable.ic_close);
                } else {
                    tv_doctor_detail_content_text.setEllipsize(TextUtils.TruncateAt.END); // 收起
                    tv_doctor_detail_content_text.setMaxLines(4);
                    tv_open.setText("展开");
                    iv_open.setImageResource(R.drawable.ic_open);
                }
            } else if (v.getId() == R.id.rl_bind_private_doctor) {
                // Binding opens the customer-service sheet.
                showDialog();
            } else if (v.getId() == R.id.tv_find_private_doctor) {
                // The empty-state button just closes this screen.
                finishActivity();
            } else if (v.getId() == R.id.rl_calendar_up_month) {
                // Both arrows only turn the calendar page; the date-changed listener then updates
                // the header and sends the request.
                getSeePatientDate(LAST_MONTH);
            } else if (v.getId() == R.id.rl_calendar_next_month) {
                getSeePatientDate(NEXT_MONTH);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Builds a full-width bottom sheet from the head-photo layout: the second row, its line and
     * the view v are hidden, and the first row is relabeled as the service call.
     */
    private void showDialog() {
        final Dialog serviceCallDialog = new AlertDialog.Builder(this).create();
        // The content view is set on the window after show(), once the dialog's window exists.
        serviceCallDialog.show();
        serviceCallDialog.getWindow().setContentView(R.layout.dialog_my_detail_set_head);
        serviceCallDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = serviceCallDialog.getWindow().getAttributes();
        // Width equal to the display width makes the sheet span the screen.
        lp.width = display.getWidth();
        serviceCallDialog.getWindow().setAttributes(lp);
        TextView serviceCall = (TextView) serviceCallDialog.findViewById(R.id.tv_photograph);
        TextView assistantCall = (TextView) serviceCallDialog.findViewById(R.id.tv_select_image);
        serviceCallDialog.findViewById(R.id.rl_select_image).setVisibility(View.GONE);
        serviceCallDialog.findViewById(R.id.view_line).setVisibility(View.GONE);
        serviceCallDialog.findViewById(R.id.v).setVisibility(View.GONE);
        serviceCall.setText(getString(R.string.service_call_text));
        assistantCall.setText(getString(R.string.assistant_call_text));
        serviceCallDialog.findViewById(R.id.rl_photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL needs CALL_PHONE; the call only starts when that permission is
                // already granted.
                if (ContextCompat.checkSelfPermission(PrivateDoctorDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ContactCustomerServiceDialog.SERVICE_PHONE));
                    startActivity(intent);
                }
            }
        });
        serviceCallDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCallDialog.dismiss();
            }
        });
    }

    /**
     * 获取就诊日期信息
     *
     * @param monthTag -- LAST_MONTH 上一页 月份
     *                 NEXT_MONTH 下一页 月份
     *                 AT_PRESENT 当前 月份
     * @throws Exception
     */
    private void getSeePatientDate(int monthTag) throws Exception {
        // Turning the page fires the date-changed listener, which asks for the new month;
        // AT_PRESENT asks for the current one.
        if (monthTag == LAST_MONTH) {
            date_table.lastMonth();
            return;
        } else if (monthTag == NEXT_MONTH) {
            date_table.nextMonth();
            return;
        }
        // Year and month are read after any page turn, so the query always matches the month on
        // screen; the reply marks days in the getDoctorSeePatientTime branch.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("doctorID", doctorId);
        params.put("year", "" + date_table.getCalendarYear());
        params.put("month", "" + date_table.getCalendarMonth());
        homeProvider.getDoctorSeePatientTime("getDoctorSeePatientTime", params);
    }
}

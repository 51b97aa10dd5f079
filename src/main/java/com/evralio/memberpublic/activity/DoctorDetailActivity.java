/*
 * Shows one doctor's profile, a weekly grid of offline clinic sessions and a month calendar of
 * bookable days, and lets the user follow the doctor or start a booking. initViewFromXML reads the
 * doctorID extra and binds the views. initData and fillView send three requests, and each result
 * returns through handleActionSuccess, which branches on the tag string sent with the request. The
 * detail response fills doctorDetailBean and headUrl. The offline-time response fills three
 * weekday-indexed arrays that drive the grid icons and the slot dialogs, and the schedule response
 * marks calendar days. Slot dialogs and bookings read doctorDetailBean, so they expect the detail
 * response to have arrived already.
 */
package com.evralio.memberpublic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.OfflineSeePatientTimeModel;
import com.evralio.memberpublic.bean.SelectReservationBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.evralio.memberpublic.widget.KCalendar;
import com.evralio.memberpublic.widget.SelectReservationTimeDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生详情页面
 */
public class DoctorDetailActivity extends BaseMemberActivity {
    //记录当前类型
    public static int LAST_MONTH = 1001;//上个月
    /**
     * These tags only choose a branch in getSeePatientDate. Only AT_PRESENT sends a request; the
     * other two turn the calendar page.
     */
    public static int NEXT_MONTH = 1002;//下个月
    public static int AT_PRESENT = 1003;//当前月

    private ScrollView sv_scroll_view;
    private CircleImageView civ_doctor_detail_head;
    private TextView tv_doctor_name;
    private TextView tv_doctor_title;
    private TextView tv_doctor_department;
    private TextView tv_doctor_price;
    private TextView tv_doctor_hospital;
    private TextView tv_doctor_detail_content_text;
    private TextView tv_show_date;//显示日历
    private TextView tv_add_doctor_in_collect;
    private TextView tv_open;
    private TextView tv_call_service;
    private TextView tv_calendar_date;
    private ImageView iv_open;
    /**
     * The page shown here supplies the year and month for the schedule request, and the marks on
     * its days decide which clicks open the booking dialog.
     */
    private KCalendar date_table;

    private RelativeLayout rl_open_doxtor_detail;
    private RelativeLayout rl_binder_private_doctor;
    private RelativeLayout rl_calendar_up_month;//前一个月
    private RelativeLayout rl_calendar_next_month;//后一个月

    //周一
    private ImageView iv_monday_am;
    private ImageView iv_monday_pm;
    private ImageView iv_monday_night;
    //周二
    private ImageView iv_tuesday_am;
    private ImageView iv_tuesday_pm;
    private ImageView iv_tuesday_night;
    //周三
    private ImageView iv_wednesday_am;
    private ImageView iv_wednesday_pm;
    private ImageView iv_wednesday_night;
    //周四
    private ImageView iv_thursday_am;
    private ImageView iv_thursday_pm;
    private ImageView iv_thursday_night;
    //周五
    private ImageView iv_friday_am;
    private ImageView iv_friday_pm;
    private ImageView iv_friday_night;
    //周六
    private ImageView iv_saturday_am;
    private ImageView iv_saturday_pm;
    private ImageView iv_saturday_night;
    //周日
    private ImageView iv_sunday_am;
    private ImageView iv_sunday_pm;
    private ImageView iv_sunday_night;

    /**
     * Offline sessions for morning, afternoon and night. Index 0 is Monday and index 6 is Sunday.
     * The index comes from the first digit of the visit-time code minus one. A null entry means
     * there is no session, and tapping that slot does nothing.
     */
    private OfflineSeePatientTimeModel[] AmModelArray = new OfflineSeePatientTimeModel[7];
    private OfflineSeePatientTimeModel[] PmModelArray = new OfflineSeePatientTimeModel[7];
    private OfflineSeePatientTimeModel[] NightModelArray = new OfflineSeePatientTimeModel[7];

    private DoctorDetailBean doctorDetailBean;
    private String headUrl;
    private String doctorId = null;
    private HomeProvider homeProvider = null;
    private UserProvider userProvider = null;
    /**
     * These codes are compared with getCategory() to pick the grid icon and the dialog badge. Any
     * other code leaves the image unchanged.
     */
    private static final String COMMON_SEE_PATIENT = "C";//普通门诊
    private static final String SPECIAL_SEE_PATIENT = "S";//特需门诊
    private static final String SPECIALIST_PATIENT = "E";//专家门诊
    /**
     * Set only when the real-name dialog opens. The modifyUserMessage response reads this field
     * again, so that response depends on the dialog having been opened in this instance.
     */
    private EditText realName;

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // getExtras() must be non-null and should carry "doctorID". Every later request sends this
        // value as the doctor's key.
        doctorId = getIntent().getExtras().getString("doctorID");
        homeProvider = new HomeProvider(this, this);
        userProvider = new UserProvider(this, this);
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getString(R.string.doctor_detail_activity_title_text));

        iv_sunday_am = (ImageView) findViewById(R.id.iv_sunday_am);
        iv_sunday_pm = (ImageView) findViewById(R.id.iv_sunday_pm);
        iv_sunday_night = (ImageView) findViewById(R.id.iv_sunday_night);
        iv_monday_am = (ImageView) findViewById(R.id.iv_monday_am);
        iv_monday_pm = (ImageView) findViewById(R.id.iv_monday_pm);
        iv_monday_night = (ImageView) findViewById(R.id.iv_monday_night);
        iv_tuesday_am = (ImageView) findViewById(R.id.iv_tuesday_am);
        iv_tuesday_pm = (ImageView) findViewById(R.id.iv_tuesday_pm);
        iv_tuesday_night = (ImageView) findViewById(R.id.iv_tuesday_night);
        iv_wednesday_am = (ImageView) findViewById(R.id.iv_wednesday_am);
        iv_wednesday_pm = (ImageView) findViewById(R.id.iv_wednesday_pm);
        iv_wednesday_night = (ImageView) findViewById(R.id.iv_wednesday_night);
        iv_thursday_am = (ImageView) findViewById(R.id.iv_thursday_am);
        iv_thursday_pm = (ImageView) findViewById(R.id.iv_thursday_pm);
        iv_thursday_night = (ImageView) findViewById(R.id.iv_thursday_night);
        iv_friday_am = (ImageView) findViewById(R.id.iv_friday_am);
        iv_friday_pm = (ImageView) findViewById(R.id.iv_friday_pm);
        iv_friday_night = (ImageView) findViewById(R.id.iv_friday_night);
        iv_saturday_am = (ImageView) findViewById(R.id.iv_saturday_am);
        iv_saturday_pm = (ImageView) findViewById(R.id.iv_saturday_pm);
        iv_saturday_night = (ImageView) findViewById(R.id.iv_saturday_night);


        tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_department = (TextView) findViewById(R.id.tv_doctor_department);
        tv_doctor_title = (TextView) findViewById(R.id.tv_doctor_title);
        tv_doctor_price = (TextView) findViewById(R.id.tv_doctor_price);
        tv_doctor_hospital = (TextView) findViewById(R.id.tv_doctor_hospital);
        tv_call_service = (TextView) findViewById(R.id.tv_call_service);
        tv_add_doctor_in_collect = (TextView) findViewById(R.id.tv_add_doctor_in_collect);
        civ_doctor_detail_head = (CircleImageView) findViewById(R.id.civ_doctor_detail_head);
        date_table = (KCalendar) findViewById(R.id.date_table);
        sv_scroll_view = (ScrollView) findViewById(R.id.sv_scroll_view);
        tv_show_date = (TextView) findViewById(R.id.tv_show_date);
        tv_open = (TextView) findViewById(R.id.tv_open);
        iv_open = (ImageView) findViewById(R.id.iv_open);
        tv_doctor_detail_content_text = (TextView) findViewById(R.id.tv_doctor_detail_content_text);
        rl_open_doxtor_detail = (RelativeLayout) findViewById(R.id.rl_open_doxtor_detail);
        rl_binder_private_doctor = (RelativeLayout) findViewById(R.id.rl_binder_private_doctor);
        rl_calendar_up_month = (RelativeLayout) findViewById(R.id.rl_calendar_up_month);
        rl_calendar_next_month = (RelativeLayout) findViewById(R.id.rl_calendar_next_month);

        // Sets the header once from the calendar's starting page. After that, the date-changed
        // listener rewrites it on every page turn.
        tv_calendar_date.setText(date_table.getCalendarYear() + "年" + date_table.getCalendarMonth() + "月");
    }

    @Override
    public void initData() throws Exception {
        // The result comes back as tag "getDoctorDetail" and fills the profile, the follow label
        // and headUrl.
        homeProvider.getDoctorDetail("getDoctorDetail", doctorId);//获取医生详情
    }

    /**
     * Asks for the month on screen. Turning the page instead fires the calendar's date-changed
     * listener, which asks for the new month.
     */
    private void getSeePatientDate(int tag) throws Exception {
        if (tag == LAST_MONTH) {
            date_table.lastMonth();
            return;
        } else if (tag == NEXT_MONTH) {
            date_table.nextMonth();
            return;
        }
        // The year and month are sent as strings, taken from the page the calendar currently
        // shows, so this must run after any page turn.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("doctorID", doctorId);
        params.put("year", date_table.getCalendarYear() + "");
        params.put("month", date_table.getCalendarMonth() + "");
        // The response, tagged "getDoctorSeePatientTime", marks each returned day on the calendar
        // with its count.
        homeProvider.getDoctorSeePatientTime("getDoctorSeePatientTime", params);
    }

    /**
     * Fetches the doctor's weekly offline sessions. A failure is passed to exception() here so
     * that fillView still finishes.
     */
    private void getDoctorOfflineTime() {
        try {
            userProvider.getDoctorOfflineTime("getDoctorOfflineTime", doctorId);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {
        // Two independent requests. Each response updates its own part of the screen: calendar
        // marks or the weekly grid.
        getSeePatientDate(AT_PRESENT);//获取本月信息
        getDoctorOfflineTime();
    }

    @Override
    public void initListener() throws Exception {

        C(R.id.rl_back);//返回
        tv_add_doctor_in_collect.setOnClickListener(this);
        rl_open_doxtor_detail.setOnClickListener(this);
        rl_binder_private_doctor.setOnClickListener(this);
        rl_calendar_up_month.setOnClickListener(this);
        rl_calendar_next_month.setOnClickListener(this);
        tv_show_date.setOnClickListener(this);
        tv_call_service.setOnClickListener(this);
        //门诊时间点击事件
        iv_sunday_am.setOnClickListener(this);
        iv_sunday_pm.setOnClickListener(this);
        iv_sunday_night.setOnClickListener(this);
        iv_monday_am.setOnClickListener(this);
        iv_monday_pm.setOnClickListener(this);
        iv_monday_night.setOnClickListener(this);
        iv_tuesday_am.setOnClickListener(this);
        iv_tuesday_pm.setOnClickListener(this);
        iv_tuesday_night.setOnClickListener(this);
        iv_wednesday_am.setOnClickListener(this);
        iv_wednesday_pm.setOnClickListener(this);
        iv_wednesday_night.setOnClickListener(this);
        iv_thursday_am.setOnClickListener(this);
        iv_thursday_pm.setOnClickListener(this);
        iv_thursday_night.setOnClickListener(this);
        iv_friday_am.setOnClickListener(this);
        iv_friday_pm.setOnClickListener(this);
        iv_friday_night.setOnClickListener(this);
        iv_saturday_am.setOnClickListener(this);
        iv_saturday_pm.setOnClickListener(this);
        iv_saturday_night.setOnClickListener(this);

        //点击日期
        date_table.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {

                // Takes the text between the first and last '-' of the yyyy-MM-dd string, so a
                // middle field of "03" becomes 3.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                // A difference of 1 means the previous month. The value -11 covers the year wrap:
                // the calendar on 1 and a clicked cell from 12 gives 1 - 12 = -11. The next-month
                // test mirrors this, so the calendar on 12 and a clicked 1 gives 1 - 12 = -11.
                if (date_table.getCalendarMonth() - month == 1
                        || date_table.getCalendarMonth() - month == -11) {
                    date_table.lastMonth();
                } else if (month - date_table.getCalendarMonth() == 1
                        || month - date_table.getCalendarMonth() == -11) {
                    date_table.nextMonth();
                } else {
                    // Only days the calendar reports as marked start a booking. Unmarked days in
                    // the shown month do nothing.
                    if (date_table.hasMarked(dateFormat)) {

                        // An empty token, or the literal string "null", counts as logged out. The
                        // login screen is found by class name under the app package, and this
                        // screen closes.
                        if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
                            showToast("查看医生预约信息，请先进行登陆!");
                            try {
                                Intent intent = new Intent(DoctorDetailActivity.this, Class.forName(getPackageName() + ".activity.LoginActivity"));
                                startActivity(intent);
                                finishActivity();
                            } catch (Exception e) {
                                exception(e);
                            }
                        } else {
                            try {
                                // The clicked day is parsed in the default time zone to the
                                // millisecond value of its midnight. The dialog gets this value as
                                // a string under "mTime".
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = (Date) sdf.parse(dateFormat);
                                final long millionSeconds = date.getTime();

                                SelectReservationTimeDialogFragment selectReservationTimeDialogFragment = new SelectReservationTimeDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("mTime", millionSeconds + "");
                                bundle.putString("mDoctorId", doctorId);
                                selectReservationTimeDialogFragment.setArguments(bundle);
                                selectReservationTimeDialogFragment.setOnClickSuerListener(new SelectReservationTimeDialogFragment.OnClickSuerListener() {
                                    @Override
                                    public void onSuer(SelectReservationBean selectBean, boolean other, String realName, String tel) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Intent intent = new Intent(DoctorDetailActivity.this, InputDiseaseStateActivity.class);

                                        intent.putExtra("objectID", selectBean.getObjectID() + "");
                                        intent.putExtra("from", 1001);
                                        // Rebuilds the day from the saved milliseconds and appends
                                        // the slot's begin time, for example a day string, then a
                                        // space, then the begin time.
                                        intent.putExtra("alertTime", sdf.format(new Date(millionSeconds)) + " " + selectBean.getBeginTime());
                                        intent.putExtra("doctorDetailBean", doctorDetailBean);
                                        // Booking for someone else with the user's own phone
                                        // number is refused with a toast, and no screen opens.
                                        // Booking for oneself skips this check.
                                        if (other&&tel.equals(UserInfo.getInstance().getTel())) {
                                            showToast("不能自己给自己预约。");
                                        } else {
                                            intent.putExtra("other", other);
                                            intent.putExtra("tel",tel);
                                            intent.putExtra("realName",realName);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                selectReservationTimeDialogFragment.show(getSupportFragmentManager(), "SelectReservationTimeDialogFragment");
                            } catch (Exception e) {
                                exception(e);
                            }
                        }


                    }
                }
            }

        });

        //获取日历左右滑动事件
        date_table.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                // Keeps the header and the booking marks in step with every page turn: arrow
                // buttons, greyed cells and swipes.
                tv_calendar_date.setText(year + "年" + month + "月");
                try {
                    getSeePatientDate(AT_PRESENT);
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        // Calls the base handler first, then branches on the view id. Every exception in any
        // branch ends in exception().
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.iv_sunday_am) {
                // Sunday views read index 6 because the arrays begin at Monday = 0.
                showDialog(AmModelArray[6]);
            } else if (v.getId() == R.id.iv_sunday_pm) {
                showDialog(PmModelArray[6]);
            } else if (v.getId() == R.id.iv_sunday_night) {
                showDialog(NightModelArray[6]);
            } else if (v.getId() == R.id.iv_monday_am) {
                showDialog(AmModelArray[0]);
            } else if (v.getId() == R.id.iv_monday_pm) {
                showDialog(PmModelArray[0]);
            } else if (v.getId() == R.id.iv_monday_night) {
                showDialog(NightModelArray[0]);
            } else if (v.getId() == R.id.iv_tuesday_am) {
                showDialog(AmModelArray[1]);
            } else if (v.getId() == R.id.iv_tuesday_pm) {
                showDialog(PmModelArray[1]);
            } else if (v.getId() == R.id.iv_tuesday_night) {
                showDialog(NightModelArray[1]);
            } else if (v.getId() == R.id.iv_wednesday_am) {
                showDialog(AmModelArray[2]);
            } else if (v.getId() == R.id.iv_wednesday_pm) {
                showDialog(PmModelArray[2]);
            } else if (v.getId() == R.id.iv_wednesday_night) {
                showDialog(NightModelArray[2]);
            } else if (v.getId() == R.id.iv_thursday_am) {
                showDialog(AmModelArray[3]);
            } else if (v.getId() == R.id.iv_thursday_pm) {
                showDialog(PmModelArray[3]);
            } else if (v.getId() == R.id.iv_thursday_night) {
                showDialog(NightModelArray[3]);
            } else if (v.getId() == R.id.iv_friday_am) {
                showDialog(AmModelArray[4]);
            } else if (v.getId() == R.id.iv_friday_pm) {
                showDialog(PmModelArray[4]);
            } else if (v.getId() == R.id.iv_friday_night) {
                showDialog(NightModelArray[4]);
            } else if (v.getId() == R.id.iv_saturday_am) {
                showDialog(AmModelArray[5]);
            } else if (v.getId() == R.id.iv_saturday_pm) {
                showDialog(PmModelArray[5]);
            } else if (v.getId() == R.id.iv_saturday_night) {
                showDialog(NightModelArray[5]);
            } else if (v.getId() == R.id.tv_show_date) {
                // Scrolls to a fixed offset rather than to the calendar's measured position.
                sv_scroll_view.scrollTo(0, 500);
            } else if (v.getId() == R.id.tv_add_doctor_in_collect) {
                // A logged-out user gets a toast and the screen closes. Unlike a calendar click,
                // this path does not open the login screen.
                if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
                    showToast("收藏医生前请先进行登陆");
                    finishActivity();
                } else {
                    // Following requires a real name. If none is stored, this dialog collects it
                    // and sends modifyUserMessage. That response saves the name and then calls
                    // collectDoctor, so following continues after the name is accepted.
                    if (TextUtils.isEmpty(UserInfo.getInstance().getRealName())) {
                        showToast(getString(R.string.alert_collect_doctor));
                        final Dialog dialog = new AlertDialog.Builder(this).create();
                        dialog.show();
                        // The custom layout is set after show() and replaces the AlertDialog's
                        // default content. This is why the views below are looked up through the
                        // dialog.
                        dialog.getWindow().setContentView(R.layout.dialog_input_realname);
                        // Without clearing this flag, the EditText in a plain AlertDialog window
                        // cannot bring up the soft keyboard.
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        realName = (EditText) dialog.findViewById(R.id.et_input_realname);
                        realName.setFocusable(true);
                        realName.setFocusableInTouchMode(true);
                        dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A name that nameFiltration rejects keeps the dialog open and
                                // shows a toast. No request is sent.
                                if (InputContentUtil.nameFiltration(realName.getText().toString())) {
                                    try {
                                        JSONObject userJson = new JSONObject();
                                        userJson.put("realName", realName.getText().toString());
                                        // The name JSON is passed through HttpUtils.encryption
                                        // with the current time value. The time itself is
                                        // processed with the app secret and sent as S, together
                                        // with the token as T and the app id as A.
                                        String time = HttpUtils.getSystemTime();
                                        String result = HttpUtils.encryption(time, userJson.toString());
                                        String Timeresult = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                                        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                                        params.put("S", Timeresult);
                                        params.put("T", UserInfo.getInstance().getToken());
                                        params.put("A", HttpMethodPublicConstants.getAppId());
                                        params.put("userInfo", result);
                                        userProvider.modifyUserMessage("modifyUserMessage", params);//修改用户姓名
                                        // The dialog closes only after the request is handed to
                                        // the provider. If building the request throws, the dialog
                                        // stays open.
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        exception(e);
                                    }
                                } else {
                                    showToast("请输入正确的姓名");
                                }

                            }
                        });
                        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // A 200 ms delay lets the dialog lay out before the keyboard is requested.
                        // The task runs on the Timer's own thread, not the main thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) realName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(realName, 0);
                            }
                        }, 200);
                    } else {

                        collectDoctor();
                    }
                }
            } else if (v.getId() == R.id.rl_open_doxtor_detail) {
                // An END ellipsize marks the collapsed state. Tapping expands to at most 100
                // lines; tapping again restores 4 lines and the "展开" label.
                if (tv_doctor_detail_content_text.getEllipsize() == TextUtils.TruncateAt.END) {
                    tv_doctor_detail_content_text.setEllipsize(null);
                    tv_doctor_detail_content_text.setMaxLines(100);
                    tv_open.setText("收起");
                    iv_open.setImageResource(R.drawable.ic_close);
                } else {
                    tv_doctor_detail_content_text.setEllipsize(TextUtils.TruncateAt.END);
                    tv_doctor_detail_content_text.setMaxLines(4);
                    tv_open.setText("展开");
                    iv_open.setImageResource(R.drawable.ic_open);
                }
            } else if (v.getId() == R.id.rl_calendar_up_month) {
                // Both arrows only turn the page. The date-changed listener then updates the
                // header and requests the new month.
                getSeePatientDate(LAST_MONTH);
            } else if (v.getId() == R.id.rl_calendar_next_month) {
                getSeePatientDate(NEXT_MONTH);
            } else if (v.getId() == R.id.tv_call_service) {
                // The call starts only if CALL_PHONE is already granted. Otherwise the tap does
                // nothing, because no permission request is made here.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * dialog显示 线下门诊时间
     */
    protected void showDialog(OfflineSeePatientTimeModel timeModel) {

        // A null model, meaning no session in that slot, shows nothing.
        if (timeModel != null) {
            try {
                Dialog dialog = new AlertDialog.Builder(this).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.dialog_offline_see_patient_time);
                dialog.getWindow().setGravity(Gravity.CENTER);
                CircleImageView civ_doctor_detail_head = (CircleImageView) dialog.findViewById(R.id.civ_doctor_detail_head);
                TextView tv_offline_date_type = (TextView) dialog.findViewById(R.id.tv_offline_date_type);
                TextView tv_see_patient_price = (TextView) dialog.findViewById(R.id.tv_see_patient_price);
                TextView tv_hospital_name = (TextView) dialog.findViewById(R.id.tv_hospital_name);
                TextView tv_publish_time = (TextView) dialog.findViewById(R.id.tv_publish_time);
                TextView tv_office_location = (TextView) dialog.findViewById(R.id.tv_office_location);
                ImageView iv_see_patient_type = (ImageView) dialog.findViewById(R.id.iv_see_patient_type);

                //加载医生头像
                GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_detail_head, headUrl);

                // Turns the two-digit visit-time code into a weekday and part-of-day label using
                // selectedTime.
                tv_offline_date_type.setText(selectedTime(timeModel.getVisitTime()));
                String cost;
                // Empty or literal "null" cost shows "未知". Otherwise the cost gets a per-visit
                // suffix.
                if (!TextUtils.isEmpty(timeModel.getCost()) && !"null".equals(timeModel.getCost())) {
                    cost = timeModel.getCost() + "元/次";
                } else {
                    cost = "未知";
                }
                tv_see_patient_price.setText("门诊费:" + cost);
                String hospital = "";
                if (!TextUtils.isEmpty(timeModel.getHospital()) && !"null".equals(timeModel.getHospital())) {
                    hospital = timeModel.getHospital();
                }
                tv_hospital_name.setText(hospital);
                String address = "";
                if (!TextUtils.isEmpty(timeModel.getDepartmentAddr()) && !"null".equals(timeModel.getDepartmentAddr())) {
                    address = timeModel.getDepartmentAddr();
                }
                tv_office_location.setText(address);
                // Keeps the first 16 characters of publishTime, for example "yyyy-MM-dd HH:mm" out
                // of a longer timestamp. This line also needs doctorDetailBean. If either is
                // missing, or the string is shorter than 16 characters, it throws and the catch
                // below shows the error toast.
                tv_publish_time.setText(doctorDetailBean.getRealName() + "医生本人发布于：" + timeModel.getPublishTime().substring(0, 16));
                // The badge is set only for the three known codes. Any other category keeps the
                // layout's default image.
                if (COMMON_SEE_PATIENT.equals(timeModel.getCategory())) {
                    //显示普通门诊标志
                    iv_see_patient_type.setImageResource(R.drawable.ic_common_sign);
                } else if (SPECIAL_SEE_PATIENT.equals(timeModel.getCategory())) {
                    //显示特需门诊标志
                    iv_see_patient_type.setImageResource(R.drawable.ic_special_sign);
                } else if (SPECIALIST_PATIENT.equals(timeModel.getCategory())) {
                    //显示专家门诊标志
                    iv_see_patient_type.setImageResource(R.drawable.ic_specialist_sign);
                }
            } catch (Exception e) {
                exception(e);
                // The dialog has already been shown, so it stays open, partly filled, alongside
                // this toast.
                showToast("sorry 此医生设置的线下门诊不正确。");
            }
        }
    }

    /**
     * The first digit is the weekday (1 = Monday … 7 = Sunday) and the second is the part of day
     * (1 morning, 2 afternoon, 3 night). For example, "32" becomes Wednesday afternoon. Empty or
     * "null" input returns "". An unlisted code returns null, which a TextView shows as empty.
     */
    private String selectedTime(String dataStr) {
        String seeTime = null;
        if (!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)) {
            switch (dataStr) {
                case "11":
                    seeTime = "周一上午";
                    break;
                case "12":
                    seeTime = "周一下午";
                    break;
                case "13":
                    seeTime = "周一晚上";
                    break;
                case "21":
                    seeTime = "周二上午";
                    break;
                case "22":
                    seeTime = "周二下午";
                    break;
                case "23":
                    seeTime = "周二晚上";
                    break;
                case "31":
                    seeTime = "周三上午";
                    break;
                case "32":
                    seeTime = "周三下午";
                    break;
                case "33":
                    seeTime = "周三晚上";
                    break;
                case "41":
                    seeTime = "周四上午";
                    break;
                case "42":
                    seeTime = "周四下午";
                    break;
                case "43":
                    seeTime = "周四晚上";
                    break;
                case "51":
                    seeTime = "周五上午";
                    break;
                case "52":
                    seeTime = "周五下午";
                    break;
                case "53":
                    seeTime = "周五晚上";
                    break;
                case "61":
                    seeTime = "周六上午";
                    break;
                case "62":
                    seeTime = "周六下午";
                    break;
                case "63":
                    seeTime = "周六晚上";
                    break;
                case "71":
                    seeTime = "周日上午";
                    break;
                case "72":
                    seeTime = "周日下午";
                    break;
                case "73":
                    seeTime = "周日晚上";
                    break;
            }
        } else {
            seeTime = "";
        }
        return seeTime;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Each branch matches one request tag. Any exception in parsing or UI updates goes to
            // exception(), and later branches do not run.
            if ("getDoctorDetail".equals(httpTag)) {//获取医生详情
                doctorDetailBean = (DoctorDetailBean) object;
                // Runs before the fields below, so the follow label is correct even if a later
                // line throws.
                setFavorite();
                if (!TextUtils.isEmpty(doctorDetailBean.getRealName()) && !"null".equals(doctorDetailBean.getRealName())) {
                    tv_doctor_name.setText(doctorDetailBean.getRealName());
                } else {
                    tv_doctor_name.setText("");
                }
                if (!(TextUtils.isEmpty(doctorDetailBean.getDepartment()) || "null".equals(doctorDetailBean.getDepartment()))) {
                    tv_doctor_department.setText(doctorDetailBean.getDepartment());
                } else {
                    // A missing department hides the view instead of leaving it blank.
                    tv_doctor_department.setVisibility(View.GONE);
                }
                tv_doctor_title.setText(MemberPubulicUtil.getDoctorTitle(doctorDetailBean.getTitle()));
                // A price of zero or less shows nothing. Otherwise it shows the price with a
                // per-visit suffix.
                tv_doctor_price.setText(doctorDetailBean.getSingle() <= 0 ? "" : doctorDetailBean.getSingle() + "元/次");
                String hospital = "";
                if (!TextUtils.isEmpty(doctorDetailBean.getHospital()) && !"null".equals(doctorDetailBean.getHospital())) {
                    hospital = doctorDetailBean.getHospital();
                }
                tv_doctor_hospital.setText(hospital);
                String description = "";
                if (!TextUtils.isEmpty(doctorDetailBean.getDescription()) && !"null".equals(doctorDetailBean.getDescription())) {
                    description = doctorDetailBean.getDescription();
                } else {
                    description = "医生还未填写简介哟~";
                }
                tv_doctor_detail_content_text.setText(description);
                //加载医生头像
                String Timeresult = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                headUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13")
                        + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + Timeresult + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + doctorDetailBean.getHeadIcon();
                GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_detail_head, headUrl);
            } else if ("getDoctorOfflineTime".equals(httpTag)) {
                // Each element must hold all seven keys, because getString throws on a missing one
                // and stops the loop. Elements stored before that point stay in the grid.
                JSONArray jsonData = new JSONArray(object.toString());
                for (int i = 0; i < jsonData.length(); i++) {
                    OfflineSeePatientTimeModel m = new OfflineSeePatientTimeModel();
                    JSONObject j = jsonData.getJSONObject(i);
                    m.setCategory(j.getString("category"));
                    m.setCost(j.getString("cost"));
                    m.setDepartmentAddr(j.getString("departmentAddr"));
                    m.setHospital(j.getString("hospital"));
                    m.setOffLineOutpatientID(j.getString("offLineOutpatientID"));
                    m.setPublishTime(j.getString("publishTime"));
                    m.setVisitTime(j.getString("visitTime"));

                    // Each element is stored and the grid is redrawn at once. A later element with
                    // the same visit-time code replaces an earlier one.
                    setOfflineSeePatientTime(m);
                }
            } else if ("getDoctorSeePatientTime".equals(httpTag)) {
                // A null result leaves the calendar unchanged. Each element's planDate in
                // milliseconds is formatted to a local yyyy-MM-dd key, and its "e" field, parsed
                // as an int, is passed as that day's count.
                if (object != null) {
                    JSONArray jsonArray = new JSONArray(object.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        JSONObject jsonData = jsonArray.getJSONObject(i);
                        Date date = new Date(jsonData.getLong("planDate"));
                        int orderCount = Integer.parseInt(jsonData.getString("e"));
                        date_table.setCalendarDayBgColor(sdf.format(date), orderCount);
                    }
                }
            } else if ("addCollectDoctor".equals(httpTag)) {//医生关注
                // The server reply is not read. The local flag flips, so "Y" becomes "N" and
                // anything else, including empty, becomes "Y". The label is then redrawn.
                showToast("操作成功");
                if (!TextUtils.isEmpty(doctorDetailBean.getFavorite())) {
                    if ("Y".equals(doctorDetailBean.getFavorite())) {
                        doctorDetailBean.setFavorite("N");
                    } else {
                        doctorDetailBean.setFavorite("Y");
                    }
                } else {
                    doctorDetailBean.setFavorite("Y");
                }

                setFavorite();

            } else if ("modifyUserMessage".equals(httpTag)) {//修改用户姓名
                // Reads the name back from the dialog field, stores it in UserInfo, commits it,
                // and then continues with the follow request that the missing name had blocked.
                UserInfo.getInstance().setRealName(realName.getText().toString());
                UserInfo.getInstance().commit(DoctorDetailActivity.this);

                collectDoctor();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * An empty favorite flag leaves the label as it was. "Y" shows as followed, and any other
     * value shows as not followed.
     */
    private void setFavorite() {
        if (!TextUtils.isEmpty(doctorDetailBean.getFavorite())) {
            if ("Y".equals(doctorDetailBean.getFavorite())) {
                tv_add_doctor_in_collect.setText("已关注");
            } else {
                tv_add_doctor_in_collect.setText("未关注");
            }
        }
    }

    /**
     * Sends the same request for follow and unfollow, with doctorId as "source". The response
     * branch flips the local flag. If the detail has not loaded, it only shows a toast.
     */
    private void collectDoctor() throws Exception {
        if (doctorDetailBean == null) {
            showToast("sorry 没有找到该医生的详细信息。");
        } else {
            ArrayMap<String, Object> params = new ArrayMap<String, Object>();
            params.put("source", doctorId);
            homeProvider.addCollectDoctor("addCollectDoctor", params);
        }
    }

    /**
     * Places the session in the array slot given by its code. The first digit minus one gives the
     * weekday index, and the second digit picks the row. An unlisted code stores nothing but still
     * redraws.
     */
    private void setOfflineSeePatientTime(OfflineSeePatientTimeModel timeModel) {
        //根据不同的时间来设置信息
        switch (timeModel.getVisitTime()) {
            case "11":
                AmModelArray[0] = timeModel;
                break;
            case "12":
                PmModelArray[0] = timeModel;
                break;
            case "13":
                NightModelArray[0] = timeModel;
                break;
            case "21":
                AmModelArray[1] = timeModel;
                break;
            case "22":
                PmModelArray[1] = timeModel;
                break;
            case "23":
                NightModelArray[1] = timeModel;
                break;
            case "31":
                AmModelArray[2] = timeModel;
                break;
            case "32":
                PmModelArray[2] = timeModel;
                break;
            case "33":
                NightModelArray[2] = timeModel;
                break;
            case "41":
                AmModelArray[3] = timeModel;
                break;
            case "42":
                PmModelArray[3] = timeModel;
                break;
            case "43":
                NightModelArray[3] = timeModel;
                break;
            case "51":
                AmModelArray[4] = timeModel;
                break;
            case "52":
                PmModelArray[4] = timeModel;
                break;
            case "53":
                NightModelArray[4] = timeModel;
                break;
            case "61":
                AmModelArray[5] = timeModel;
                break;
            case "62":
                PmModelArray[5] = timeModel;
                break;
            case "63":
                NightModelArray[5] = timeModel;
                break;
            case "71":
                AmModelArray[6] = timeModel;
                break;
            case "72":
                PmModelArray[6] = timeModel;
                break;
            case "73":
                NightModelArray[6] = timeModel;
                break;
        }
        // Redraws every slot after each insert, so the grid always matches the arrays.
        setImageViewShow();
    }

    /**
     * Goes through weekday indexes 0 to 6 for the three rows and sets an icon by category for each
     * non-null slot. Null slots and unknown categories are left untouched, so an icon that was set
     * is never cleared here.
     */
    private void setImageViewShow() {
        for (int i = 0; i <= 6; i++) {
            if (AmModelArray[i] != null) {
                ImageView mAmImageView = null;
                // The index-to-view mapping must match onButtonClick: 0 is Monday and 6 is Sunday.
                switch (i) {
                    case 0:
                        mAmImageView = iv_monday_am;
                        break;
                    case 1:
                        mAmImageView = iv_tuesday_am;
                        break;
                    case 2:
                        mAmImageView = iv_wednesday_am;
                        break;
                    case 3:
                        mAmImageView = iv_thursday_am;
                        break;
                    case 4:
                        mAmImageView = iv_friday_am;
                        break;
                    case 5:
                        mAmImageView = iv_saturday_am;
                        break;
                    case 6:
                        mAmImageView = iv_sunday_am;
                        break;
                }
                if (COMMON_SEE_PATIENT.equals(AmModelArray[i].getCategory())) {
                    mAmImageView.setImageResource(R.drawable.ic_offline_outpatient_common);
                } else if (SPECIAL_SEE_PATIENT.equals(AmModelArray[i].getCategory())) {
                    mAmImageView.setImageResource(R.drawable.ic_offline_outpatient_special);
                } else if (SPECIALIST_PATIENT.equals(AmModelArray[i].getCategory())) {
                    mAmImageView.setImageResource(R.drawable.ic_offline_outpatient_specialist);
                }
            }

            if (PmModelArray[i] != null) {
                ImageView mPmImageView = null;
                switch (i) {
                    case 0:
                        mPmImageView = iv_monday_pm;
                        break;
                    case 1:
                        mPmImageView = iv_tuesday_pm;
                        break;
                    case 2:
                        mPmImageView = iv_wednesday_pm;
                        break;
                    case 3:
                        mPmImageView = iv_thursday_pm;
                        break;
                    case 4:
                        mPmImageView = iv_friday_pm;
                        break;
                    case 5:
                        mPmImageView = iv_saturday_pm;
                        break;
                    case 6:
                        mPmImageView = iv_sunday_pm;
                        break;
                }
                if (COMMON_SEE_PATIENT.equals(PmModelArray[i].getCategory())) {
                    mPmImageView.setImageResource(R.drawable.ic_offline_outpatient_common);
                } else if (SPECIAL_SEE_PATIENT.equals(PmModelArray[i].getCategory())) {
                    mPmImageView.setImageResource(R.drawable.ic_offline_outpatient_special);
                } else if (SPECIALIST_PATIENT.equals(PmModelArray[i].getCategory())) {
                    mPmImageView.setImageResource(R.drawable.ic_offline_outpatient_specialist);
                }
            }

            if (NightModelArray[i] != null) {
                ImageView mNightImageView = null;
                switch (i) {
                    case 0:
                        mNightImageView = iv_monday_night;
                        break;
                    case 1:
                        mNightImageView = iv_tuesday_night;
                        break;
                    case 2:
                        mNightImageView = iv_wednesday_night;
                        break;
                    case 3:
                        mNightImageView = iv_thursday_night;
                        break;
                    case 4:
                        mNightImageView = iv_friday_night;
                        break;
                    case 5:
                        mNightImageView = iv_saturday_night;
                        break;
                    case 6:
                        mNightImageView = iv_sunday_night;
                        break;
                }
                if (COMMON_SEE_PATIENT.equals(NightModelArray[i].getCategory())) {
                    mNightImageView.setImageResource(R.drawable.ic_offline_outpatient_common);
                } else if (SPECIAL_SEE_PATIENT.equals(NightModelArray[i].getCategory())) {
                    mNightImageView.setImageResource(R.drawable.ic_offline_outpatient_special);
                } else if (SPECIALIST_PATIENT.equals(NightModelArray[i].getCategory())) {
                    mNightImageView.setImageResource(R.drawable.ic_offline_outpatient_specialist);
                }
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}

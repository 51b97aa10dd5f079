/*
 * Collects one blood-glucose reading from the member and sends it to the server, keeping a local
 * copy whatever the outcome. The reading is made of the typed value, a date from a date picker
 * that must not be later than today, one of seven time-of-day segments picked by tapping buttons,
 * and an optional remark. On confirm, saveXueTangData checks these inputs and packs them into a
 * JSON string. It sends that string through the provider under action tag
 * "addOrModifyBloodGlucose". The success and error callbacks both write the reading to the local
 * database, with upload tag "yes" or "no", and then close the screen. The fields selectedDate,
 * timeType and optionTime carry the state from the click handlers to the request and on to those
 * callbacks.
 */
package com.evralio.memberpublic.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class InputBloodGlucoseDataActivity extends BaseMemberActivity {
    public static String tag;
    private TextView  et_input_describe;
    private RelativeLayout rl_select_date,rl_input_xue_tang;
    private TextView  tv_select_date, tv_mmol;
    private TextView ll_befor_sleep;
    private EditText tv_xue_tang_data;
    private TextView tv_confirm, tv_morning_limosis, tv_after_breakfast,
            tv_before_lunch, tv_after_lunch, tv_befor_supper,
            tv_after_supper;
    private BloodPressureSugarFatProvider bloodPressureSugarFatProvider = null;
    /**
     * Kept in yyyy-MM-dd form because saveXueTangData splits it on "-" into exactly three numbers;
     * it starts as today, so saving works without opening the picker.
     */
    private String selectedDate ;//已选择日期
    /**
     * One of the seven two-letter codes set in onButtonClick; it stays null until a segment button
     * is tapped, and saving is refused while it is empty.
     */
    private String timeType;//已选的时间段
    private TextView tv_time_type;//显示时间段
    /**
     * Set just before the request is sent; the same value becomes the JSON createTime and the
     * local record's timestamp, so both copies carry one time.
     */
    private long optionTime = 0;//操作的时间戳
    /**
     * The segment button currently highlighted; it is null before the first pick, and
     * changeTimeType restores its plain style when another button is chosen.
     */
    private TextView view;//当前选中的时间段按钮

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_blood_glucose_data;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(final Bundle savedInstanceState) throws Exception {
        bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(this,
                this);
        ((TextView) F(R.id.tv_title_text)).setText("血糖");

        tv_time_type = (TextView) findViewById(R.id.tv_time_type);
        tv_mmol = (TextView) findViewById(R.id.tv_mmol);
        tv_select_date = (TextView) findViewById(R.id.tv_select_date);
        // Uses the same pattern the picker builds, so the default value parses the same way as a
        // picked one.
        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        tv_select_date.setText(selectedDate);
        rl_input_xue_tang = (RelativeLayout) findViewById(R.id.rl_input_xue_tang);
        tv_xue_tang_data = (EditText) findViewById(R.id.tv_xue_tang_data);
        rl_select_date = (RelativeLayout) findViewById(R.id.rl_select_date);
        et_input_describe = (TextView) findViewById(R.id.et_input_describe);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_morning_limosis = (TextView) findViewById(R.id.tv_morning_limosis);
        tv_after_breakfast = (TextView) findViewById(R.id.tv_after_breakfast);
        tv_before_lunch = (TextView) findViewById(R.id.tv_before_lunch);
        tv_after_lunch = (TextView) findViewById(R.id.tv_after_lunch);
        tv_befor_supper = (TextView) findViewById(R.id.tv_befor_supper);
        tv_after_supper = (TextView) findViewById(R.id.tv_after_supper);
        ll_befor_sleep = (TextView) findViewById(R.id.ll_befor_sleep);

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
        // Each of these views reports clicks to this activity, and onButtonClick tells them apart
        // by view id.
        rl_input_xue_tang.setOnClickListener(this);
        rl_select_date.setOnClickListener(this);
        tv_morning_limosis.setOnClickListener(this);
        tv_after_breakfast.setOnClickListener(this);
        tv_before_lunch.setOnClickListener(this);
        tv_after_lunch.setOnClickListener(this);
        tv_befor_supper.setOnClickListener(this);
        tv_after_supper.setOnClickListener(this);
        ll_befor_sleep.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.rl_select_date) {
                // The dialog opens on the current date; Calendar.MONTH is zero-based, which is the
                // month form DatePickerDialog expects.
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dia = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                                // Today's date is split into numbers so the pick can be compared
                                // field by field. A later year is rejected at once, and an earlier
                                // year passes without checking month or day. In the same year and
                                // month, picking the day after today reaches the innermost check
                                // and is rejected.
                                String[]currentTimes=sf.format(new Date(System.currentTimeMillis())).split("-");
                                int currentTimesY = Integer.parseInt(currentTimes[0]);
                                int currentTimesM = Integer.parseInt(currentTimes[1]);
                                int currentTimesD = Integer.parseInt(currentTimes[2]);
                                // The picker's month is zero-based while the formatted month is
                                // 1-based, so one is added before comparing.
                                int selectedDateMon = monthOfYear + 1;
                                if (year > currentTimesY) {
                                    showToast("血糖产生的日期不能大于今天");
                                    return;
                                } else if (year == currentTimesY) {
                                    if (selectedDateMon > currentTimesM) {
                                        showToast("血糖产生的日期不能大于今天");
                                        return;
                                    } else if (selectedDateMon == currentTimesM) {
                                        if (dayOfMonth > currentTimesD) {
                                            showToast("血糖产生的日期不能大于今天");
                                            return;
                                        }
                                    }
                                }

                                // The label uses " - " with spaces, while selectedDate below uses
                                // plain "-". Only selectedDate is parsed and sent. Months and days
                                // below 10 get a leading zero, so month index 2 and day 7 become
                                // "03" and "07".
                                tv_select_date.setText(year + " - "
                                        + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))
                                        + " - "
                                        + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
                                // A rejected pick returns earlier, so selectedDate keeps the last
                                // accepted date.
                                selectedDate = year + "-"
                                        + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))
                                        + "-"
                                        + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                dia.show();
            } else if (v.getId() == R.id.tv_confirm) {
                saveXueTangData();
            } else if (v.getId() == R.id.tv_morning_limosis) {
                timeType = "ES";
                changeTimeType(tv_morning_limosis, timeType);
            } else if (v.getId() == R.id.tv_after_breakfast) {
                timeType = "AB";
                changeTimeType(tv_after_breakfast, timeType);
            } else if (v.getId() == R.id.tv_before_lunch) {
                timeType = "BL";
                changeTimeType(tv_before_lunch, timeType);
            } else if (v.getId() == R.id.tv_after_lunch) {
                timeType = "AL";
                changeTimeType(tv_after_lunch, timeType);
            } else if (v.getId() == R.id.tv_befor_supper) {
                timeType = "BD";
                changeTimeType(tv_befor_supper, timeType);
            } else if (v.getId() == R.id.tv_after_supper) {
                timeType = "AD";
                changeTimeType(tv_after_supper, timeType);
            } else if (v.getId() == R.id.ll_befor_sleep) {
                timeType = "BS";
                changeTimeType(ll_befor_sleep, timeType);
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    /**
     * 保存血糖数据
     */
    private void saveXueTangData() throws Exception {

        // Refuses an empty value or one equal to the prompt text; otherwise the text is sent
        // exactly as typed.
        if (tv_xue_tang_data.getText().toString().equals("请输入血糖值") || TextUtils.isEmpty(tv_xue_tang_data.getText().toString())) {
            showToast("请输入血糖值");
            return;
        }
        if (TextUtils.isEmpty(selectedDate)) {
            showToast("请选择血糖产生的日期");
            return;
        }
        if (TextUtils.isEmpty(timeType)) {
            showToast("请选择血糖产生的时间段");
            return;
        }
        // Repeats the picker's not-after-today rule on the stored date before anything is sent,
        // with the same year, month, day order of comparison.
        String[] dates= selectedDate.split("-");
        int selectedDateY = Integer.parseInt(dates[0]);
        int selectedDateM = Integer.parseInt(dates[1]);
        int selectedDateD = Integer.parseInt(dates[2]);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String[]currentTimes=sf.format(new Date(System.currentTimeMillis())).split("-");
        int currentTimesY = Integer.parseInt(currentTimes[0]);
        int currentTimesM = Integer.parseInt(currentTimes[1]);
        int currentTimesD = Integer.parseInt(currentTimes[2]);
        if (selectedDateY > currentTimesY) {
            showToast("血糖产生的日期不能大于今天");
            return;
        } else if (selectedDateY == currentTimesY) {
                if (selectedDateM > currentTimesM) {
                    showToast("血糖产生的日期不能大于今天");
                    return;
                } else if (selectedDateM == currentTimesM) {
                    if (selectedDateD > currentTimesD) {
                        showToast("血糖产生的日期不能大于今天");
                        return;
                    }
                }
            }

        getSharedPreferences("PatientSetting", MODE_PRIVATE);
        // Captured before the request so that the callbacks, which run later, save the same
        // timestamp that was sent.
        optionTime = System.currentTimeMillis();
        // The reading is built as one JSON object with a fixed reportTime of "00:00" and inputType
        // "InputValue". It is then turned into a string and placed under the single parameter key
        // "bloodGlucose".
        JSONObject json = new JSONObject();
        json.put("tel", UserInfo.getInstance().getTel());
        json.put("bloodGlucose", tv_xue_tang_data.getText().toString());
        json.put("reportDate", selectedDate);
        json.put("bloodBlucoseTime", timeType);
        json.put("reportTime", "00:00");
        json.put("createTime", optionTime + "");
        json.put("inputType", "InputValue");
        json.put("remark", et_input_describe.getText().toString());
        String jStr = json.toString();
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("bloodGlucose", jStr);
        showLoadingDialog("");
        // The action tag passed here is the one handleActionSuccess and handleActionError compare
        // against.
        bloodPressureSugarFatProvider.addOrModifyBloodGlucose(
                "addOrModifyBloodGlucose", params);

    }

    @Override
    public void handleActionSuccess(String actionTag, Object response) {
        try {
            // Only this activity's upload tag is handled; any other tag is ignored on success.
            if ("addOrModifyBloodGlucose".equals(actionTag)) {
                getSharedPreferences("PatientSetting", MODE_PRIVATE);
                // The reading is saved locally with upload tag "yes". Value, remark and date are
                // read again from the fields, which still hold what was sent because the screen
                // has not closed yet.
                saveDataToLocation(UserInfo.getInstance().getTel(), UserInfo.getInstance().getMemberID() + "", optionTime, et_input_describe.getText().toString(), "yes", selectedDate, "00:00", tv_xue_tang_data.getText().toString());//保存数据至本地
                showToast("保存成功");
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String actionTag, Object response) {
        // A failed upload still keeps the reading by saving it locally with upload tag "no".
        // Failures for other tags are left to the base class.
        if ("addOrModifyBloodGlucose".equals(actionTag)) {
            getSharedPreferences("PatientSetting", MODE_PRIVATE);
            saveDataToLocation(UserInfo.getInstance().getTel(), UserInfo.getInstance().getMemberID() + "", optionTime, et_input_describe.getText().toString(), "no", selectedDate, "00:00", tv_xue_tang_data.getText().toString());//保存数据至本地
            showToast("已保存至本地");
            finishActivity();
        } else {
            super.handleActionError(actionTag, response);
        }
    }

    /**
     * 保存数据到本地
     *
     * @param user_account   手机号
     * @param memberId       当前成员ID
     * @param timeMillis     时间戳
     * @param remark         备注
     * @param uploadingTag   上传标记
     * @param currentTime    选取的测量时间
     * @param currentTimeHHS 测量时间 时分秒
     * @param result         测量的结果值
     */
    private void saveDataToLocation(String user_account, String memberId, long timeMillis, String remark, String uploadingTag, String currentTime, String currentTimeHHS, String result) {
        // The time segment comes from the timeType field rather than a parameter, so this must run
        // while the segment picked for this reading is still set. The built record is handed to
        // MemberDBManager.saveOrUpdateBloodGlucoseBean.
        BloodGlucoseBean tempBloodGlucoseBean = new BloodGlucoseBean();
        tempBloodGlucoseBean.setInput_from("InputValue");
        tempBloodGlucoseBean.setDescription(remark);
        tempBloodGlucoseBean.setSelected_date(currentTime);
        tempBloodGlucoseBean.setSelected_time(currentTimeHHS);
        tempBloodGlucoseBean.setTime_quantum(timeType);
        tempBloodGlucoseBean.setUploading_tag(uploadingTag);
        tempBloodGlucoseBean.setUser_account(user_account);
        tempBloodGlucoseBean.setMember_id(memberId);
        tempBloodGlucoseBean.setTimestamp(timeMillis);
        tempBloodGlucoseBean.setBlood_glucose(result);
        MLog.e("bloodGlucoseDebug", "保存血糖数据:" + tempBloodGlucoseBean.toString());
        MemberDBManager.getInstance().saveOrUpdateBloodGlucoseBean(tempBloodGlucoseBean);

    }

    /**
     * 改变测量时间类型
     *
     * @param view
     * @param timeType
     */
    private void changeTimeType(TextView view, String timeType) {
        // The newly tapped button is styled first, then the earlier one, if any, is set back to
        // the plain style before the reference moves.
        view.setTextColor(getResources().getColor(R.color.white));
        view.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_orange));
        if (this.view != null) {
            this.view.setTextColor(getResources().getColor(R.color.black_light));
            this.view.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
            // Padding is set again because setBackground can replace a view's padding with that of
            // the new drawable.
            this.view.setPadding(20, 20, 20, 20);
        }
        this.view = view;
        // Maps the two-letter code to the label shown in tv_time_type; a code outside the seven
        // leaves the label as it was.
        switch (timeType) {
            case "ES":
                tv_time_type.setText("晨起空腹");
                break;
            case "AB":
                tv_time_type.setText("早餐后");
                break;
            case "BL":
                tv_time_type.setText("午餐前");
                break;
            case "AL":
                tv_time_type.setText("午餐后");
                break;
            case "BD":
                tv_time_type.setText("晚餐前");
                break;
            case "AD":
                tv_time_type.setText("晚餐后");
                break;
            case "BS":
                tv_time_type.setText("睡前");
                break;
            default:
                break;
        }
    }
}

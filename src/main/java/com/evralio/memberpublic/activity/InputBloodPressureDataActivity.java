/*
 * Screen where the member picks systolic, diastolic and heart-rate values on three ScaleView
 * rulers, sets a measurement date and time, and saves the reading. On confirm the values are
 * checked, and the formatted date, time and a save timestamp are fixed into fields. A JSON upload
 * is then sent through MemberAppProvider. The reply callbacks write the same values to the local
 * database, flagged yes or no, and close the screen. fillView relies on the views found in
 * initViewFromXML.
 */
package com.evralio.memberpublic.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.widget.ScaleView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 手动输入血压：收缩压、舒张压、心率用刻度尺选择，保存到本地并上传
 */
public class InputBloodPressureDataActivity extends BaseMemberActivity {

    /**
     * Starting ruler positions. The value fields start at the same numbers, so the labels are
     * right even before any change callback.
     */
    private static final int DEFAULT_SHRINK = 120;
    private static final int DEFAULT_DIASTOLE = 80;
    private static final int DEFAULT_HEART_RATE = 75;

    private TextView tv_shrink_value, tv_diastole_value, tv_heart_rate_value, tv_select_date, tv_select_time;
    private ScaleView sv_shrink, sv_diastole, sv_heart_rate;
    private EditText et_input_describe;
    private MemberAppProvider memberAppProvider = null;
    /**
     * Current ruler values, changed only by the listeners below. Validation, the upload and the
     * local record all read these.
     */
    private int shrink = DEFAULT_SHRINK;
    private int diastole = DEFAULT_DIASTOLE;
    private int heartRate = DEFAULT_HEART_RATE;
    /**
     * 测量的日期和时间，默认为当前时间
     */
    private Calendar measureTime = Calendar.getInstance();
    /**
     * Set only in saveBloodPressureData and read again in saveBloodPressureToDB, so the local row
     * carries exactly the date and time strings that were uploaded.
     */
    private String mDate = null;
    private String mTime = null;
    /**
     * Millis taken when saving starts; sent as createTime and stored as the local timestamp so the
     * two records match.
     */
    private long optionTime = 0;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        memberAppProvider = new MemberAppProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("手动输入血压");
        tv_shrink_value = F(R.id.tv_shrink_value);
        tv_diastole_value = F(R.id.tv_diastole_value);
        tv_heart_rate_value = F(R.id.tv_heart_rate_value);
        tv_select_date = F(R.id.tv_select_date);
        tv_select_time = F(R.id.tv_select_time);
        sv_shrink = F(R.id.sv_shrink);
        sv_diastole = F(R.id.sv_diastole);
        sv_heart_rate = F(R.id.sv_heart_rate);
        et_input_describe = F(R.id.et_input_describe);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        sv_shrink.jumpToNum(DEFAULT_SHRINK);
        sv_diastole.jumpToNum(DEFAULT_DIASTOLE);
        sv_heart_rate.jumpToNum(DEFAULT_HEART_RATE);
        showValues();
        showMeasureTime();
    }

    /**
     * ScaleView reports its value on every draw, so the labels are only reset when a value changes.
     */
    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.rl_select_date);
        C(R.id.rl_select_time);
        C(R.id.tv_confirm);
        sv_shrink.setOnValueChangeListener(new ScaleView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                if (shrink != value) {
                    shrink = value;
                    showValues();
                }
            }
        });
        sv_diastole.setOnValueChangeListener(new ScaleView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                if (diastole != value) {
                    diastole = value;
                    showValues();
                }
            }
        });
        sv_heart_rate.setOnValueChangeListener(new ScaleView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                if (heartRate != value) {
                    heartRate = value;
                    showValues();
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
            } else if (v.getId() == R.id.rl_select_date) {
                // The dialog opens at the current measureTime. The pick edits a clone, so a
                // rejected date leaves measureTime unchanged.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = (Calendar) measureTime.clone();
                        // The month is zero-based, as the dialog delivers it. Hour and minute of
                        // the clone are kept.
                        c.set(year, monthOfYear, dayOfMonth);
                        setMeasureTime(c);
                    }
                }, measureTime.get(Calendar.YEAR), measureTime.get(Calendar.MONTH), measureTime.get(Calendar.DAY_OF_MONTH)).show();
            } else if (v.getId() == R.id.rl_select_time) {
                // true selects 24-hour mode. Only hour and minute change; the date, seconds and
                // millis of the clone stay.
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar c = (Calendar) measureTime.clone();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        setMeasureTime(c);
                    }
                }, measureTime.get(Calendar.HOUR_OF_DAY), measureTime.get(Calendar.MINUTE), true).show();
            } else if (v.getId() == R.id.tv_confirm) {
                saveBloodPressureData();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 测量时间不能晚于当前时间；不合法时保留原来的时间
     */
    private void setMeasureTime(Calendar c) {
        // Compared against the clock at pick time. For example, choosing 23:00 today when it is
        // 14:00 is refused, and the labels keep the old time.
        if (c.getTimeInMillis() > System.currentTimeMillis()) {
            showToast("血压测量的时间不能晚于现在");
            return;
        }
        measureTime = c;
        showMeasureTime();
    }

    private void showMeasureTime() {
        // Uses the same patterns as saveBloodPressureData, so the labels show exactly what will be
        // sent.
        tv_select_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(measureTime.getTime()));
        tv_select_time.setText(new SimpleDateFormat("HH:mm").format(measureTime.getTime()));
    }

    private void showValues() {
        tv_shrink_value.setText(shrink + " mmHg");
        tv_diastole_value.setText(diastole + " mmHg");
        tv_heart_rate_value.setText(heartRate + " 次/分");
    }

    /**
     * 上传血压，结果在handleActionSuccess/handleActionError中保存到本地
     */
    private void saveBloodPressureData() throws Exception {
        // The defaults are positive, so this fires only after a ruler has reported zero or less.
        if (shrink <= 0 || diastole <= 0) {
            showToast("请选择血压值");
            return;
        }
        // For example, 90 over 90 is refused and 120 over 80 passes.
        if (shrink <= diastole) {
            showToast("收缩压(高压)应大于舒张压(低压)");
            return;
        }
        if (heartRate <= 0) {
            showToast("请选择心率");
            return;
        }
        // Repeats the picker check against the clock at the moment of saving.
        if (measureTime.getTimeInMillis() > System.currentTimeMillis()) {
            showToast("血压测量的时间不能晚于现在");
            return;
        }
        mDate = new SimpleDateFormat("yyyy-MM-dd").format(measureTime.getTime());
        mTime = new SimpleDateFormat("HH:mm").format(measureTime.getTime());
        optionTime = System.currentTimeMillis();

        JSONObject json = new JSONObject();
        // Diastolic goes out as hypotension and systolic as hypertension. createTime is sent as a
        // string of millis; the pressures and rate are sent as numbers.
        json.put("tel", UserInfo.getInstance().getTel());
        json.put("hypotension", diastole);
        json.put("hypertension", shrink);
        json.put("reportDate", mDate);
        json.put("reportTime", mTime);
        json.put("createTime", optionTime + "");
        json.put("heartRate", heartRate);
        json.put("remark", et_input_describe.getText().toString());
        // Manual entries are always sent as InputValue and not taking medicine, matching the
        // fields written to the local bean.
        json.put("inputType", "InputValue");
        json.put("isTakeMedicine", "F");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("bloodPressure", json.toString());
        showLoadingDialog("");
        // Both reply handlers compare against this tag, so renaming it means changing them too.
        memberAppProvider.uploadBloodPressureToServer("uploadBloodPressureToServer", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("uploadBloodPressureToServer".equals(httpTag)) {
                // The local write happens only in the reply handlers. It is flagged yes here
                // because the upload succeeded.
                saveBloodPressureToDB("yes");
                showToast("保存成功");
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * A failed upload still keeps the record locally, marked "no", so the next sync sends it.
     */
    @Override
    public void handleActionError(String httpTag, Object object) {
        if ("uploadBloodPressureToServer".equals(httpTag)) {
            saveBloodPressureToDB("no");
            showToast("已保存至本地");
            finishActivity();
        } else {
            // Replies under other tags use the inherited error handling.
            super.handleActionError(httpTag, object);
        }
    }

    /**
     * 保存血压到本地数据库
     *
     * @param uploadingTag 上传标记 yes/no
     */
    private void saveBloodPressureToDB(String uploadingTag) {
        BloodPressureBean bean = new BloodPressureBean();
        bean.setUploading_tag(uploadingTag);
        // The slot comes from the measurement hour, not the save time; for example, 19:30 gives 3.
        bean.setTime_mode(getTimeModeByTime(measureTime.get(Calendar.HOUR_OF_DAY)));
        bean.setMember_id(UserInfo.getInstance().getMemberID() + "");
        bean.setInput_from("InputValue");
        bean.setDescription(et_input_describe.getText().toString());
        bean.setDiastole_pressure(diastole + "");
        bean.setShrink_pressure(shrink + "");
        bean.setHeart_rate(heartRate + "");
        bean.setUser_account(UserInfo.getInstance().getTel());
        bean.setSelected_date(mDate);
        bean.setSelected_time(mTime);
        bean.setTimestamp(optionTime + "");
        bean.setIs_take_medicine("F");
        bean.setMedicine_name("");
        bean.setMedicine_dosage("");
        bean.setTake_medicine_time("");
        MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(bean);
    }

    /**
     * 时段：5-11点为1（上午），12-17点为2（下午），其余为3（晚上），与测量结果页一致
     */
    private int getTimeModeByTime(int hour) {
        // At the boundaries, hour 4 gives 3, hour 5 gives 1, hour 12 gives 2 and hour 18 gives 3.
        if (hour >= 5 && hour < 12) {
            return 1;
        } else if (hour >= 12 && hour < 18) {
            return 2;
        }
        return 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_blood_pressure_data;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}

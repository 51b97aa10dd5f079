/*
 * Shows one blood pressure reading passed in through the intent extra "model". It shows systolic,
 * diastolic and heart-rate values with range labels, up to five medicine rows, a scale with
 * pointers, and an analysis sentence that is also read aloud by speech synthesis. initViewFromXML
 * parses the model, fills the static views and starts the spoken text. initData asks the provider
 * for a sleep score, and both the success and error paths end in setValue, which picks the
 * analysis and marks the data ready. initListener posts height reads that run after layout.
 * checkIsSetViewLayout starts setViewLayout once both label heights and the analysis are present,
 * and that layout step ends by starting speech. Speech callbacks, the right button and onPause
 * keep isPlay and the play/stop icon in step.
 */
package com.evralio.demo.member.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.DensityUtils;
import com.evralio.demo.member.R;
import com.evralio.demo.member.util.SpeechUtils;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.bean.BloodPressureDataModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BloodPressureDataDetailActivity extends BaseMemberActivity implements SynthesizerListener {
    private TextView tv_detail_null;
    private LinearLayout ll_take_medicine_detail_one;
    private TextView tv_medicine_name_one;
    private TextView tv_medicine_dosage_one;
    private TextView tv_selected_time_one;

    private LinearLayout ll_take_medicine_detail_tow;
    private TextView tv_medicine_name_tow;
    private TextView tv_medicine_dosage_tow;
    private TextView tv_selected_time_tow;

    private LinearLayout ll_take_medicine_detail_three;
    private TextView tv_medicine_name_three;
    private TextView tv_medicine_dosage_three;
    private TextView tv_selected_time_three;

    private LinearLayout ll_take_medicine_detail_four;
    private TextView tv_medicine_name_four;
    private TextView tv_medicine_dosage_four;
    private TextView tv_selected_time_four;

    private LinearLayout ll_take_medicine_detail_five;
    private TextView tv_medicine_name_five;
    private TextView tv_medicine_dosage_five;
    private TextView tv_selected_time_five;

    private TextView tv_shou_suo_ya_ti_shi;
    private TextView tv_shu_zhang_ya_ti_shi;
    private TextView tv_mai_ya_cha_ti_shi;
    private TextView tv_xin_lv_ti_shi;
    private TextView tv_condition_analysis;
    private TextView tv_shu_ru_bei_zhu;
    private LinearLayout ll_all_frame;
    private FrameLayout ll_result_line;
    private TextView tv_shou_suo_ya_data;
    private TextView tv_shu_zhang_ya_data;
    private ImageView img_shu_zhang_ya_zhi_zhen;
    private ImageView img_shou_suo_ya_zhi_zhen;
    /**
     * Height of the diastolic pointer image, read in a posted runnable in initListener. It stays 0
     * until that runnable runs, and setViewLayout uses half of it to centre both pointers on their
     * points. checkIsSetViewLayout does not wait for it.
     */
    private int zhiZhenHeight = 0;
    private LinearLayout ll_zhe_xian_up;
    private LinearLayout ll_zhe_xian_down;
    private TextView tv_mai_ya_cha;
    private TextView tv_xin_lv_data;
    private BloodPressureDataModel model;
    private int shrink;   // 收缩压
    private int diastole;     // 舒张压
    private int heartRate;   //心率
    private String description; //描述

    /**
     * The three arrays are read in parallel by index. Row n shows medicineName[n],
     * medicineDosage[n] and takeMedicineTime[n], so the dosage and time strings need at least as
     * many comma-separated entries as the names string.
     */
    private String[] medicineName;  //药名列表
    private String[] medicineDosage;   //药量列表
    private String[] takeMedicineTime;   //服药时间列表

    /**
     * Spoken text. initViewFromXML writes the greeting and readings, setValue appends the analysis
     * and a closing note, and the whole buffer is spoken each time speech starts.
     */
    private StringBuffer speechBuffer = new StringBuffer();
    private ImageView rightIv = null;
    /**
     * True while speech is playing or about to start. It decides whether rightBtn stops or
     * restarts speech. It starts true to match the stop icon set in initViewFromXML, since speech
     * starts by itself once the layout step finishes.
     */
    private boolean isPlay = true;

    /**
     * Zero means not measured yet. checkIsSetViewLayout treats a zero height in either field as
     * not ready.
     */
    private int shuZhangYaTextHeight = 0;    // 舒张压文字高度
    private int shouSuoYaTextHeight = 0;    // 收缩压文字高度

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_pressure_data_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(this, this);
        // The extras must hold a BloodPressureDataModel under the key "model". Every later step
        // reads its fields.
        model = (BloodPressureDataModel) getIntent().getExtras().getSerializable("model");
        MLog.e("yygssddffDebug:", "-----结果----->" + model.toString());
        // Integer.parseInt throws NumberFormatException for text that is not a number. That
        // exception leaves initViewFromXML, which declares throws Exception, before any view is
        // bound.
        shrink = Integer.parseInt(model.getShrink());
        diastole = Integer.parseInt(model.getDiastole());
        heartRate = Integer.parseInt(model.getHeartRate());
        description = model.getDescription();
        // A limit of -1 keeps trailing empty fields, so "a,," gives three entries. An empty string
        // gives one entry, "", which the case 1 branch below checks before showing a row.
        medicineName = model.getMedicineName().split(",", -1);
        medicineDosage = model.getMedicineDosage().split(",", -1);
        takeMedicineTime = model.getTakeMedicineTime().split(",", -1);

        // The greeting prefix is added only when a real name is set. Sex "M" picks the male form
        // of address, and any other value picks the female form.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getRealName())) {
            speechBuffer.append(UserInfo.getInstance().getRealName());
            if (UserInfo.getInstance().getSex().equals("M")) {
                speechBuffer.append(" 先生！");
            } else {
                speechBuffer.append(" 女士！");
            }
        }

        speechBuffer.append("您好，您的收缩压 高压是");
        speechBuffer.append(shrink);
        speechBuffer.append("，舒张压 低压是");
        speechBuffer.append(diastole);
        speechBuffer.append("，脉压差是");
        // The spoken pulse pressure is the absolute difference, for example 120 and 80 give 40.
        // The on-screen value set further down is the signed shrink - diastole.
        speechBuffer.append(Math.abs(shrink - diastole));
        speechBuffer.append("，心率是");
        speechBuffer.append(heartRate);
        speechBuffer.append("次每分钟。");

        ((TextView) F(R.id.tv_title_text)).setText("血压");

        tv_detail_null = (TextView) findViewById(R.id.tv_detail_null);

        ll_take_medicine_detail_one = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_one);
        tv_medicine_name_one = (TextView) findViewById(R.id.tv_medicine_name_one);
        tv_medicine_dosage_one = (TextView) findViewById(R.id.tv_medicine_dosage_one);
        tv_selected_time_one = (TextView) findViewById(R.id.tv_selected_time_one);

        ll_take_medicine_detail_tow = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_tow);
        tv_medicine_name_tow = (TextView) findViewById(R.id.tv_medicine_name_tow);
        tv_medicine_dosage_tow = (TextView) findViewById(R.id.tv_medicine_dosage_tow);
        tv_selected_time_tow = (TextView) findViewById(R.id.tv_selected_time_tow);

        ll_take_medicine_detail_three = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_three);
        tv_medicine_name_three = (TextView) findViewById(R.id.tv_medicine_name_three);
        tv_medicine_dosage_three = (TextView) findViewById(R.id.tv_medicine_dosage_three);
        tv_selected_time_three = (TextView) findViewById(R.id.tv_selected_time_three);

        ll_take_medicine_detail_four = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_four);
        tv_medicine_name_four = (TextView) findViewById(R.id.tv_medicine_name_four);
        tv_medicine_dosage_four = (TextView) findViewById(R.id.tv_medicine_dosage_four);
        tv_selected_time_four = (TextView) findViewById(R.id.tv_selected_time_four);

        ll_take_medicine_detail_five = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_five);
        tv_medicine_name_five = (TextView) findViewById(R.id.tv_medicine_name_five);
        tv_medicine_dosage_five = (TextView) findViewById(R.id.tv_medicine_dosage_five);
        tv_selected_time_five = (TextView) findViewById(R.id.tv_selected_time_five);

        tv_shou_suo_ya_ti_shi = (TextView) findViewById(R.id.tv_shou_suo_ya_ti_shi);
        tv_shu_zhang_ya_ti_shi = (TextView) findViewById(R.id.tv_shu_zhang_ya_ti_shi);
        tv_mai_ya_cha_ti_shi = (TextView) findViewById(R.id.tv_mai_ya_cha_ti_shi);
        tv_xin_lv_ti_shi = (TextView) findViewById(R.id.tv_xin_lv_ti_shi);
        tv_condition_analysis = (TextView) findViewById(R.id.tv_condition_analysis);
        tv_shu_ru_bei_zhu = (TextView) findViewById(R.id.tv_shu_ru_bei_zhu);

        ll_all_frame = (LinearLayout) findViewById(R.id.ll_all_frame);
        ll_result_line = (FrameLayout) findViewById(R.id.ll_result_line);

        tv_shou_suo_ya_data = (TextView) findViewById(R.id.tv_shou_suo_ya_data);
        tv_shu_zhang_ya_data = (TextView) findViewById(R.id.tv_shu_zhang_ya_data);
        img_shu_zhang_ya_zhi_zhen = (ImageView) findViewById(R.id.img_shu_zhang_ya_zhi_zhen);
        img_shou_suo_ya_zhi_zhen = (ImageView) findViewById(R.id.img_shou_suo_ya_zhi_zhen);
        ll_zhe_xian_up = (LinearLayout) findViewById(R.id.ll_zhe_xian_up);
        ll_zhe_xian_down = (LinearLayout) findViewById(R.id.ll_zhe_xian_down);
        tv_mai_ya_cha = (TextView) findViewById(R.id.tv_mai_ya_cha);
        tv_xin_lv_data = (TextView) findViewById(R.id.tv_xin_lv_data);
        rightIv = (ImageView) findViewById(R.id.rightIv);
        // Shows the stop icon because speech begins automatically once setSSYAndSZYFrameLocation
        // runs.
        rightIv.setImageResource(R.drawable.stop_play);

        tv_shou_suo_ya_data.setText(shrink + "");
        tv_shu_zhang_ya_data.setText(diastole + "");
        tv_xin_lv_data.setText("心率：" + heartRate + "次/分");
        tv_mai_ya_cha.setText((shrink - diastole) + "");

        if (!TextUtils.isEmpty(description)) {
            tv_shu_ru_bei_zhu.setText(description);
        }

        // These views get this activity as their listener. The switch in onButtonClick has cases
        // only for rl_back and rightBtn, so the other ids reach only its default branch after
        // super.onButtonClick.
        tv_selected_time_one.setOnClickListener(this);
        tv_selected_time_tow.setOnClickListener(this);
        tv_selected_time_three.setOnClickListener(this);
        tv_selected_time_four.setOnClickListener(this);
        tv_selected_time_five.setOnClickListener(this);
        findViewById(R.id.tv).setOnClickListener(this);
        tv_condition_analysis.setOnClickListener(this);

        View rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        // The switch uses the number of medicine entries and fills the first n rows, hiding the
        // empty placeholder tv_detail_null. With one entry, a row is shown only if the name is not
        // empty, which covers a blank medicine string. More than five entries reach default, which
        // shows no rows and leaves the placeholder visible.
        switch (medicineName.length) {
            case 1:
                if (!TextUtils.isEmpty(medicineName[0])) {
                    tv_detail_null.setVisibility(View.GONE);
                    ll_take_medicine_detail_one.setVisibility(View.VISIBLE);

                    tv_medicine_name_one.setText(medicineName[0]);
                    tv_medicine_dosage_one.setText(medicineDosage[0]);
                    tv_selected_time_one.setText(takeMedicineTime[0]);
                }

                break;
            // From two entries up, every row is shown even if one of its fields is an empty
            // string.
            case 2:

                tv_detail_null.setVisibility(View.GONE);
                ll_take_medicine_detail_one.setVisibility(View.VISIBLE);

                tv_medicine_name_one.setText(medicineName[0]);
                tv_medicine_dosage_one.setText(medicineDosage[0]);
                tv_selected_time_one.setText(takeMedicineTime[0]);

                ll_take_medicine_detail_tow.setVisibility(View.VISIBLE);

                tv_medicine_name_tow.setText(medicineName[1]);
                tv_medicine_dosage_tow.setText(medicineDosage[1]);
                tv_selected_time_tow.setText(takeMedicineTime[1]);

                break;
            case 3:

                tv_detail_null.setVisibility(View.GONE);
                ll_take_medicine_detail_one.setVisibility(View.VISIBLE);

                tv_medicine_name_one.setText(medicineName[0]);
                tv_medicine_dosage_one.setText(medicineDosage[0]);
                tv_selected_time_one.setText(takeMedicineTime[0]);

                ll_take_medicine_detail_tow.setVisibility(View.VISIBLE);

                tv_medicine_name_tow.setText(medicineName[1]);
                tv_medicine_dosage_tow.setText(medicineDosage[1]);
                tv_selected_time_tow.setText(takeMedicineTime[1]);

                ll_take_medicine_detail_three.setVisibility(View.VISIBLE);

                tv_medicine_name_three.setText(medicineName[2]);
                tv_medicine_dosage_three.setText(medicineDosage[2]);
                tv_selected_time_three.setText(takeMedicineTime[2]);

                break;

            case 4:

                tv_detail_null.setVisibility(View.GONE);
                ll_take_medicine_detail_one.setVisibility(View.VISIBLE);

                tv_medicine_name_one.setText(medicineName[0]);
                tv_medicine_dosage_one.setText(medicineDosage[0]);
                tv_selected_time_one.setText(takeMedicineTime[0]);

                ll_take_medicine_detail_tow.setVisibility(View.VISIBLE);

                tv_medicine_name_tow.setText(medicineName[1]);
                tv_medicine_dosage_tow.setText(medicineDosage[1]);
                tv_selected_time_tow.setText(takeMedicineTime[1]);

                ll_take_medicine_detail_three.setVisibility(View.VISIBLE);

                tv_medicine_name_three.setText(medicineName[2]);
                tv_medicine_dosage_three.setText(medicineDosage[2]);
                tv_selected_time_three.setText(takeMedicineTime[2]);

                ll_take_medicine_detail_four.setVisibility(View.VISIBLE);

                tv_medicine_name_four.setText(medicineName[3]);
                tv_medicine_dosage_four.setText(medicineDosage[3]);
                tv_selected_time_four.setText(takeMedicineTime[3]);
                break;
            case 5:

                tv_detail_null.setVisibility(View.GONE);
                ll_take_medicine_detail_one.setVisibility(View.VISIBLE);

                tv_medicine_name_one.setText(medicineName[0]);
                tv_medicine_dosage_one.setText(medicineDosage[0]);
                tv_selected_time_one.setText(takeMedicineTime[0]);

                ll_take_medicine_detail_tow.setVisibility(View.VISIBLE);

                tv_medicine_name_tow.setText(medicineName[1]);
                tv_medicine_dosage_tow.setText(medicineDosage[1]);
                tv_selected_time_tow.setText(takeMedicineTime[1]);

                ll_take_medicine_detail_three.setVisibility(View.VISIBLE);

                tv_medicine_name_three.setText(medicineName[2]);
                tv_medicine_dosage_three.setText(medicineDosage[2]);
                tv_selected_time_three.setText(takeMedicineTime[2]);

                ll_take_medicine_detail_four.setVisibility(View.VISIBLE);

                tv_medicine_name_four.setText(medicineName[3]);
                tv_medicine_dosage_four.setText(medicineDosage[3]);
                tv_selected_time_four.setText(takeMedicineTime[3]);

                ll_take_medicine_detail_five.setVisibility(View.VISIBLE);

                tv_medicine_name_five.setText(medicineName[4]);
                tv_medicine_dosage_five.setText(medicineDosage[4]);
                tv_selected_time_five.setText(takeMedicineTime[4]);
                break;
            default:
                break;
        }

        // Systolic label: below 90 is low, 90 to 140 inclusive is normal, above 140 is high. For
        // example, 140 is labelled normal.
        if (shrink < 90) {
            tv_shou_suo_ya_ti_shi.setText("收缩压低");
        } else if (shrink >= 90 && shrink <= 140) {
            tv_shou_suo_ya_ti_shi.setText("收缩压正常");
        } else if (shrink > 140) {
            tv_shou_suo_ya_ti_shi.setText("收缩压高");
        }


        // Diastolic label: below 60 is low, 60 to 90 inclusive is normal, above 90 is high.
        if (diastole < 60) {
            tv_shu_zhang_ya_ti_shi.setText("舒张压低");
        } else if (diastole >= 60 && diastole <= 90) {
            tv_shu_zhang_ya_ti_shi.setText("舒张压正常");
        } else if (diastole > 90) {
            tv_shu_zhang_ya_ti_shi.setText("舒张压高");
        }


        // Heart-rate label: below 60 is slow, 60 to 100 inclusive is normal, above 100 is fast.
        if (heartRate < 60) {
            tv_xin_lv_ti_shi.setText("心动过缓");
        } else if (heartRate >= 60 && heartRate <= 100) {
            tv_xin_lv_ti_shi.setText("心率正常");
        } else if (heartRate > 100) {
            tv_xin_lv_ti_shi.setText("心动过速");
        }

        // The pulse-pressure label is "large" only above 60. For example, 150 and 85 give 65,
        // which is large, while a gap of exactly 60 is labelled normal.
        if ((shrink - diastole) > 60) {
            tv_mai_ya_cha_ti_shi.setText("脉压差大");
        } else {
            tv_mai_ya_cha_ti_shi.setText("脉压差正常");
        }

    }

    /**
     * Created in initViewFromXML, so that method must run before initData uses it.
     */
    private BloodPressureSugarFatProvider bloodPressureSugarFatProvider = null;

    @Override
    public void initData() throws Exception {

        // The tag "getMyPQSI" is the key that handleActionSuccess and handleActionError use to
        // route this response to setValue.
        bloodPressureSugarFatProvider.getMyPQSI( "getMyPQSI");
    }

    /**
     * Set only by setValue. It is one of the three conditions checkIsSetViewLayout waits for, so
     * layout and speech cannot start before the analysis text exists.
     */
    private AtomicBoolean isCrateValue = new AtomicBoolean(false);

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {

            if ("getMyPQSI".equals(httpTag)) {
                // The score defaults to -1. If parsing fails, exception() reports it, but setValue
                // still runs with -1, so the analysis and layout still appear. A score of -1 is
                // below 16, which picks the sleep_good variants.
                double pqsi = -1;
                try {
                    pqsi = parsingResult(object.toString());
                } catch (Exception e) {
                    exception(e);
                }
                setValue(pqsi);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        if ("getMyPQSI".equals(httpTag)) {
            // A failed request also calls setValue(-1), so the analysis, the layout step and
            // speech still go ahead without a sleep score.
            setValue(-1);
        } else {
            super.handleActionError(httpTag, object);
        }
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);

        // Posting the read puts it on a later pass of the UI message queue, after layout, when
        // getHeight returns the real size. Each runnable then checks whether the layout step can
        // start.
        tv_shu_zhang_ya_data.post(new Runnable() {
            @Override
            public void run() {
                shuZhangYaTextHeight = tv_shu_zhang_ya_data.getHeight();

                checkIsSetViewLayout();
            }
        });

        tv_shou_suo_ya_data.post(new Runnable() {
            @Override
            public void run() {
                shouSuoYaTextHeight = tv_shou_suo_ya_data.getHeight();
                checkIsSetViewLayout();
            }
        });

        // Only stores the pointer height. It does not call checkIsSetViewLayout.
        img_shu_zhang_ya_zhi_zhen.post(new Runnable() {
            @Override
            public void run() {
                zhiZhenHeight = img_shu_zhang_ya_zhi_zhen.getHeight();
            }
        });
    }


    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            switch (v.getId()) {
                case R.id.rl_back:
                    finishActivity();
                    break;
                case R.id.rightBtn:
                    // Toggles speech. Stopping switches to the play icon. Starting again calls
                    // SpeechUtils.speech with the whole buffer, so playback restarts from the
                    // beginning rather than resuming.
                    if (isPlay) {
                        rightIv.setImageResource(R.drawable.start_play);
                        isPlay = false;
                        SpeechUtils.stopSpeaking();
                    } else {
                        isPlay = true;
                        rightIv.setImageResource(R.drawable.stop_play);
                        SpeechUtils.speech(this, speechBuffer.toString(), this);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Runs setViewLayout only when both label heights are nonzero and the analysis has been set.
     * It is called from both height runnables and from setValue, and whichever of the three
     * conditions is met last triggers the layout.
     */
    private synchronized void checkIsSetViewLayout() {

        if (shuZhangYaTextHeight != 0 && shouSuoYaTextHeight != 0 && isCrateValue.get()) {
            setViewLayout();
        }
    }

    /**
     * Returns the server's totalScore only when commitTime, compared as a yyyy-MM-dd date, is at
     * most 30 days before today. Older data, an empty body or an empty time gives -1. The limit is
     * 60*60*24*30*1000L = 2,592,000,000 ms, so a commit exactly 30 days ago is accepted and one 31
     * days ago is not. getString throws if commitTime is missing, and the caller catches that.
     */
    private double parsingResult(String json) throws Exception {
        double pqsi = -1;
        if (!TextUtils.isEmpty(json)) {
            JSONObject jo = new JSONObject(json);
            String time = jo.getString("commitTime");
            if (!TextUtils.isEmpty(time)) {
                //判断数据时间是否在一个月内
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String currentStr = sf.format(new Date());
                //毫秒  1个月毫秒数
                if (sf.parse(currentStr).getTime() - sf.parse(time).getTime() <= (60 * 60 * 24 * 30 * 1000L)) {
                    pqsi = jo.getDouble("totalScore");
                }
            }
        }
        return pqsi;
    }

    /**
     * Picks the analysis from a decision tree on shrink, diastole, pulse pressure and heart rate,
     * and uses the "bad" sleep variant when pqsi is 16 or more. For example, 150/85 with a score
     * of 18 is systolic 140 or more, diastolic below 90 and a gap of 65, which gives
     * analysis_4_sleep_bad. The thresholds here differ from the labels above: shrink 140 is
     * labelled normal but takes this first branch.
     */
    private void setValue(double pqsi) {
        MLog.e("yyg", "请求    分析PQSI:" + pqsi);
        String conditionAnalysisValue;
        if (shrink >= 140) {
            if (diastole >= 90) {
                if (pqsi >= 16) {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_3_sleep_bad);
                } else {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_3_sleep_good);
                }
            } else {
                if (shrink - diastole < 60) {
                    if (pqsi >= 16) {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_1_sleep_bad);
                    } else {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_1_sleep_good);
                    }
                } else {
                    if (pqsi >= 16) {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_bad);
                    } else {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_good);
                    }
                }
            }
        } else if (shrink >= 90) {
            if (diastole >= 90) {
                if (pqsi >= 16) {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_2_sleep_bad);
                } else {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_2_sleep_good);
                }
            } else {
                if (shrink - diastole >= 60) {
                    if (pqsi >= 16) {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_bad);
                    } else {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_good);
                    }
                } else {
                    // In this branch the sleep score plays no part. Heart rate alone picks
                    // analysis 5, 6 or 7.
                    if (heartRate > 100) {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_5_sleep_good);
                    } else if (heartRate < 60) {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_6_sleep_good);
                    } else {
                        conditionAnalysisValue = getString(R.string.blood_pressure_analysis_7_sleep_good);
                    }
                }
            }
        } else {
            if (diastole >= 60) {
                if (pqsi >= 16) {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_9_sleep_bad);
                } else {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_9_sleep_good);
                }
            } else {
                if (pqsi >= 16) {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_8_sleep_bad);
                } else {
                    conditionAnalysisValue = getString(R.string.blood_pressure_analysis_8_sleep_good);
                }
            }
        }

        tv_condition_analysis.setText(conditionAnalysisValue);
        // The analysis is appended after the readings. Speech only starts from the layout step,
        // which waits for isCrateValue, so the spoken text always includes this sentence.
        speechBuffer.append(conditionAnalysisValue);
        speechBuffer.append("。");
        speechBuffer.append("如果在测量时服用了药物或者测量之前有运动可以备注！");

        isCrateValue.set(true);
        checkIsSetViewLayout();
    }

    private float maxHeight = 0.0f;

    /**
     * Maps the range 0 to 200 onto the layout-params height of ll_all_frame, measured from its
     * top. That height must be an exact size in the layout, because MATCH_PARENT or WRAP_CONTENT
     * are negative constants.
     */
    private void setViewLayout() {

        maxHeight = ll_all_frame.getLayoutParams().height;

        // For example, a maxHeight of 400 px gives 2 px per unit.
        float scaleUnit = maxHeight / 200.0f;

        // Each point is its distance from the top plus a 4 dp offset, so larger readings sit
        // higher. With 2 px per unit and 4 dp = 12 px, diastole 80 gives 400 - 160 + 12 = 252.
        float shuzhangyaPointerIndex = maxHeight - (diastole * scaleUnit) + DensityUtils.dp2px(this, 4);
        float shousuoyaPointerIndex = maxHeight - (shrink * scaleUnit) + DensityUtils.dp2px(this, 4);

        // Subtracting half the pointer height centres the pointer on its point. The margin is then
        // capped so the pointer does not go below maxHeight - 4 dp - half its height. For example,
        // diastole 0 with a 20 px pointer gives 412 - 10 = 402, which is capped to 400 - 12 - 10 =
        // 378. zhiZhenHeight / 2 uses integer division.
        int shuzhangyaPointerIndexValue = (int) (shuzhangyaPointerIndex - zhiZhenHeight / 2);
        if(shuzhangyaPointerIndexValue > maxHeight - DensityUtils.dp2px(this, 4) - zhiZhenHeight / 2){
            shuzhangyaPointerIndexValue = (int) (maxHeight - DensityUtils.dp2px(this, 4) - zhiZhenHeight / 2);
        }

        RelativeLayout.LayoutParams lpShuZhangYaZhiZhen = (RelativeLayout.LayoutParams) img_shu_zhang_ya_zhi_zhen.getLayoutParams();
        lpShuZhangYaZhiZhen.topMargin = shuzhangyaPointerIndexValue;
        img_shu_zhang_ya_zhi_zhen.setLayoutParams(lpShuZhangYaZhiZhen);

        RelativeLayout.LayoutParams lpShowSuoYaZhiZhen = (RelativeLayout.LayoutParams) img_shou_suo_ya_zhi_zhen.getLayoutParams();
        // Centred the same way. For example, shrink 120 gives a point of 400 - 240 + 12 = 172 and
        // a margin of 162 with a 20 px pointer.
        lpShowSuoYaZhiZhen.topMargin = (int) (shousuoyaPointerIndex - zhiZhenHeight / 2);
        img_shou_suo_ya_zhi_zhen.setLayoutParams(lpShowSuoYaZhiZhen);

        int shuZhangYaFrameTopMargin = getShuZhangYaFrameLocaition(shuzhangyaPointerIndex);
        int ShowSuoYaFrameTopMargin = getShowSuoYaFrameLocation(shousuoyaPointerIndex);
        setSSYAndSZYFrameLocation(shuZhangYaFrameTopMargin, ShowSuoYaFrameTopMargin);

        //脉压差线条
        RelativeLayout.LayoutParams lpResultLine = (RelativeLayout.LayoutParams) ll_result_line.getLayoutParams();
        // The offsets cancel, so the line height is shrink * scaleUnit, which runs from the
        // systolic point down to the bottom. For example, shrink 120 at 2 px per unit gives 240.
        lpResultLine.height = (int) (maxHeight - shousuoyaPointerIndex - DensityUtils.dp2px(this, 4));
        ll_result_line.setLayoutParams(lpResultLine);

        RelativeLayout.LayoutParams lpZheXianDown = (RelativeLayout.LayoutParams) ll_zhe_xian_down.getLayoutParams();
        // getMeasuredHeight comes from the last measure pass. It is used so the bottom edge of the
        // lower line sits on the diastolic point.
        int hhhh = ll_zhe_xian_down.getMeasuredHeight();
        lpZheXianDown.topMargin = (int) (shuzhangyaPointerIndex - hhhh);
        ll_zhe_xian_down.setLayoutParams(lpZheXianDown);

        RelativeLayout.LayoutParams lpZheXianUp = (RelativeLayout.LayoutParams) ll_zhe_xian_up.getLayoutParams();
        // The top edge of the upper line sits on the systolic point.
        lpZheXianUp.topMargin = (int) shousuoyaPointerIndex;
        ll_zhe_xian_up.setLayoutParams(lpZheXianUp);
    }

    /**
     * 设置舒张压与收缩压的位置
     *
     * @param szyTopMargin
     * @param ssyTopMargin
     */
    private void setSSYAndSZYFrameLocation(int szyTopMargin, int ssyTopMargin) {
        // Moves the two value labels apart when their margins are closer than one label height.
        // When the systolic label is within one label height of the top, the diastolic label moves
        // down; otherwise the systolic label moves up. For example, with height 40, ssy 100 and
        // szy 120 the gap is 20, so ssy becomes 80. The systolic label height is used for both
        // labels.
        MLog.e("myDebug", "计算前   收缩压：" + ssyTopMargin + "    舒张压：" + szyTopMargin + "   文字高度：" + shouSuoYaTextHeight);
        int topMarginAbs = Math.abs(szyTopMargin - ssyTopMargin);
        if (topMarginAbs < shouSuoYaTextHeight) {
            int topMarginMoveDistance = shouSuoYaTextHeight - topMarginAbs;
            if (ssyTopMargin < shouSuoYaTextHeight) {
                szyTopMargin += topMarginMoveDistance;
            } else {
                ssyTopMargin -= topMarginMoveDistance;
            }
        }


        MLog.e("myDebug", "计算后   收缩压：" + ssyTopMargin + "    舒张压：" + szyTopMargin);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_shu_zhang_ya_data.getLayoutParams();
        lp.topMargin = szyTopMargin;
        tv_shu_zhang_ya_data.setLayoutParams(lp);

        FrameLayout.LayoutParams lpShowSuoYaFrame = (FrameLayout.LayoutParams) tv_shou_suo_ya_data.getLayoutParams();
        lpShowSuoYaFrame.topMargin = ssyTopMargin;
        tv_shou_suo_ya_data.setLayoutParams(lpShowSuoYaFrame);

        // Speech starts only here, after the labels are placed, so it always follows a completed
        // layout. onSpeakBegin then shows the stop icon.
        SpeechUtils.speech(this, speechBuffer.toString(), this);
    }

    private int getShuZhangYaFrameLocaition(float shuzhangyaPointerIndex) {
        // Centres the diastolic label on its pointer: point minus half the label height plus half
        // the pointer height. The result is clamped to the range 0 to maxHeight - label height.
        // For example, point 252, label 40 and pointer 20 give 252 - 20 + 10 = 242.
        int topMargin = (int) (shuzhangyaPointerIndex - shuZhangYaTextHeight / 2 + zhiZhenHeight / 2);

        if (topMargin < 0) {
            topMargin = 0;
        }

        if (topMargin >= (maxHeight - shuZhangYaTextHeight)) {
            topMargin = (int) (maxHeight - shuZhangYaTextHeight);
        }
        return topMargin;
    }

    private int getShowSuoYaFrameLocation(float shousuoyaPointerIndex) {
        // Offsets the systolic label by a full label height and a full pointer height, then clamps
        // it to the range 0 to maxHeight - label height - pointer height. For example, point 172,
        // label 40 and pointer 20 give 152.
        int topMargin = (int) (shousuoyaPointerIndex - shouSuoYaTextHeight + zhiZhenHeight);

        if (topMargin < 0) {
            topMargin = 0;
        }

        if (topMargin >= (maxHeight - shouSuoYaTextHeight - zhiZhenHeight)) {
            topMargin = (int) (maxHeight - shouSuoYaTextHeight - zhiZhenHeight);
        }
        return topMargin;
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos,
                                 String info) {
        // 合成进度
    }

    @Override
    public void onCompleted(SpeechError error) {
        // Playback has ended, so the button shows play. The next press calls SpeechUtils.speech
        // again and starts from the beginning of the buffer.
        isPlay = false;
        rightIv.setImageResource(R.drawable.start_play);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }

    @Override
    public void onSpeakBegin() {
        isPlay = true;
        rightIv.setImageResource(R.drawable.stop_play);
    }

    @Override
    public void onSpeakPaused() {
        isPlay = false;
        rightIv.setImageResource(R.drawable.start_play);
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
        // 播放进度
    }

    @Override
    public void onSpeakResumed() {
        isPlay = true;
        rightIv.setImageResource(R.drawable.stop_play);
    }

    /**
     * Stops speech whenever the activity leaves the foreground and resets the button to play, so
     * returning to the screen does not resume playback on its own.
     */
    @Override
    protected void onPause() {
        super.onPause();
        rightIv.setImageResource(R.drawable.start_play);
        isPlay = false;

        SpeechUtils.stopSpeaking();
    }
}

/*
 * Shows one blood glucose reading handed over in the launching Intent, reads it aloud through
 * SpeechUtils, and lets the user tag it with one of seven measurement time slots plus a free-text
 * note before saving. The reading goes from the extras into the spoken greeting and the on-screen
 * value. On save it goes into a JSON payload sent through BloodPressureSugarFatProvider, and the
 * success or error callback stores the same reading in the local database, marked uploaded or not,
 * and closes the screen. optionTime ties the upload and the local row together, while timeType,
 * selectedTime and view carry the slot choice between clicks. When the extra from equals
 * "liShiLieBiao" the screen is read-only: the stored slot is preselected, the note and slot views
 * are locked, and the save button is hidden.
 */
package com.evralio.demo.member.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.evralio.core.logger.MLog;
import com.evralio.demo.member.R;
import com.evralio.demo.member.util.SpeechUtils;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;

import org.json.JSONObject;

/**
 * Implements SynthesizerListener so the activity itself can be passed to SpeechUtils.speech and
 * get the playback callbacks that drive isPlay and the play/stop icon.
 */
public class BloodGlucoseShowDetailActivity extends BaseMemberActivity implements SynthesizerListener {

    private EditText et_input_describe;
    private TextView tv_befor_sleep, tv_obtain_data,
            tv_morning_limosis, tv_after_breakfast,
            tv_before_lunch, tv_after_lunch,
            tv_befor_supper, tv_after_supper, tv_save_data, tv_top_data_time;
    private LinearLayout ll_befor_sleep;
    /**
     * Copied from the extras in initViewFromXML; result is the glucose value as text, shown,
     * spoken, uploaded and stored as the same string, and from selects the read-only history mode.
     */
    private String date, time, result, from, type;
    private ImageView img_top_data_time;

    /**
     * Set to true by the first slot choice and never reset to false; the save click checks it
     * before uploading.
     */
    private boolean selectedTime = false;

    private RelativeLayout rl_top_frame;

    /**
     * The TextView highlighted by the last changeTimeType call, so the next call can reset its
     * colour; null until a slot is chosen.
     */
    private TextView view;

    /**
     * Two-letter slot code sent as bloodBlucoseTime and stored as time_quantum, one of ES, AB, BL,
     * AL, BD, AD or BS to match the seven slot views.
     */
    private String timeType;

    private ImageView rightIv = null;
    /**
     * Starts true because speech is started in initViewFromXML; the right button toggles on it,
     * and the speech callbacks and onPause rewrite it so the icon follows playback.
     */
    private boolean isPlay = true;

    private BloodPressureSugarFatProvider bloodPressureSugarFatProvider = null;

    /**
     * Greeting text built once in initViewFromXML and spoken again whenever playback is restarted
     * from the right button.
     */
    private StringBuffer sb = new StringBuffer();


    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        // Requests made through this provider are answered by tag in handleActionSuccess and
        // handleActionError below.
        bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(this, this);

        Intent intent = getIntent();
        // Precondition: the Intent must carry extras, and result, date and time are needed because
        // all three go into the upload and the local row.
        result = intent.getExtras().getString("result");
        date = intent.getExtras().getString("date");
        time = intent.getExtras().getString("time");
        from = intent.getExtras().getString("from");
        type = intent.getExtras().getString("type");

        try {
            MLog.e("xueTangDebug", result + "  ,  " + date + "  ,  " + time + "  ,  " + from + "  ,  " + type);
            // The name and a title are added only when a real name is set; sex "M" gives the first
            // title, and any other value gives the second.
            if (!TextUtils.isEmpty(UserInfo.getInstance().getRealName())) {
                sb.append(UserInfo.getInstance().getRealName());
                if(UserInfo.getInstance().getSex().equals("M")){
                    sb.append(" 先生！");
                }else{
                    sb.append(" 女士！");
                }
            }
            sb.append("您好，您当前的血糖值是");
            sb.append(result);
            // In history mode the sentence ends after the unit; otherwise it goes on to ask the
            // user to pick one of the seven slots and to add a note. For example, result "6.5"
            // from history is spoken as the greeting, then 6.5, then the unit.
            if (!TextUtils.isEmpty(from) && "liShiLieBiao".equals(from)) {
                sb.append("毫摩尔每升。");
            } else {
                sb.append("毫摩尔每升，请选择该血糖属于以下七个时间段中的哪一个血糖值，同时有其它的运动和饮食习惯你也可以在下面的方格之中进行备注。");
            }
            // Passing this as the listener sends onSpeakBegin, onCompleted and the other playback
            // callbacks back to this activity.
            SpeechUtils.speech(this, sb.toString(),this);
        } catch (Exception e) {
            exception(e);
        }

        ((TextView) F(R.id.tv_title_text)).setText("血糖测量");
        et_input_describe = (EditText) findViewById(R.id.et_input_describe);
        // History mode shows the saved description and makes the note field non-focusable, so it
        // cannot be edited.
        if (!TextUtils.isEmpty(from) && "liShiLieBiao".equals(from)) {
            String description = getIntent().getExtras().getString("description");
            if (!TextUtils.isEmpty(description)) {
                et_input_describe.setText(description);
            }
            et_input_describe.setFocusable(false);
            et_input_describe.setFocusableInTouchMode(false);
        }
        tv_befor_sleep = (TextView) findViewById(R.id.tv_befor_sleep);
        img_top_data_time = (ImageView) findViewById(R.id.img_top_data_time);
        tv_top_data_time = (TextView) findViewById(R.id.tv_top_data_time);
        tv_obtain_data = (TextView) findViewById(R.id.tv_obtain_data);
        tv_morning_limosis = (TextView) findViewById(R.id.tv_morning_limosis);
        tv_after_breakfast = (TextView) findViewById(R.id.tv_after_breakfast);
        tv_before_lunch = (TextView) findViewById(R.id.tv_before_lunch);
        tv_after_lunch = (TextView) findViewById(R.id.tv_after_lunch);
        tv_befor_supper = (TextView) findViewById(R.id.tv_befor_supper);
        tv_after_supper = (TextView) findViewById(R.id.tv_after_supper);
        ll_befor_sleep = (LinearLayout) findViewById(R.id.ll_befor_sleep);
        tv_save_data = (TextView) findViewById(R.id.tv_save_data);
        rl_top_frame = (RelativeLayout) findViewById(R.id.rl_top_frame);

        // The stop icon is shown at once because speech was already started above; rightBtn gets
        // this activity as its click listener and is handled in onButtonClick.
        rightIv = (ImageView) findViewById(R.id.rightIv);
        rightIv.setImageResource(R.drawable.stop_play);
        View rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        // Needs tv_obtain_data to have been bound in initViewFromXML; the raw result string is
        // shown as it came in.
        tv_obtain_data.setText(result);
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        // Every slot view and the save button first get this activity as their listener; the
        // history branch below removes them again.
        tv_morning_limosis.setOnClickListener(this);
        tv_after_breakfast.setOnClickListener(this);
        tv_before_lunch.setOnClickListener(this);
        tv_after_lunch.setOnClickListener(this);
        tv_befor_supper.setOnClickListener(this);
        tv_after_supper.setOnClickListener(this);
        ll_befor_sleep.setOnClickListener(this);
        tv_save_data.setOnClickListener(this);
        // Example: from "liShiLieBiao" with type "AL" turns tv_after_lunch orange, puts the
        // after-lunch text and ic_wu_can_hou in the top frame, hides save and leaves the slots
        // unclickable. A type outside the seven codes preselects nothing.
        if (!TextUtils.isEmpty(from) && "liShiLieBiao".equals(from)) {
            switch (type) {
                case "ES":
                    changeTimeType(tv_morning_limosis, "ES", "晨起空腹血糖", R.drawable.ic_zao_can_hou);
                    break;
                case "AB":
                    changeTimeType(tv_after_breakfast, "AB", "早餐后血糖", R.drawable.ic_zao_can_hou);
                    break;
                case "BL":
                    changeTimeType(tv_before_lunch, "BL", "午餐前血糖", R.drawable.ic_wu_can_hou);
                    break;
                case "AL":
                    changeTimeType(tv_after_lunch, "AL", "午餐后血糖", R.drawable.ic_wu_can_hou);
                    break;
                case "BD":
                    changeTimeType(tv_befor_supper, "BD", "晚餐前血糖", R.drawable.ic_wan_can_hou);
                    break;
                case "AD":
                    changeTimeType(tv_after_supper, "AD", "晚餐后血糖", R.drawable.ic_wan_can_hou);
                    break;
                case "BS":
                    changeTimeType(tv_befor_sleep, "BS", "睡前血糖", R.drawable.ic_shui_qian);
                    break;
                default:
                    break;
            }
            // Removing the listeners after the preselection stops the user from changing the slot
            // of a stored reading; tv_befor_sleep never had a listener, because its container
            // ll_befor_sleep is the clickable view.
            tv_save_data.setVisibility(View.GONE);
            tv_morning_limosis.setOnClickListener(null);
            tv_after_breakfast.setOnClickListener(null);
            tv_before_lunch.setOnClickListener(null);
            ll_befor_sleep.setOnClickListener(null);
            tv_after_supper.setOnClickListener(null);
            tv_befor_supper.setOnClickListener(null);
            tv_after_lunch.setOnClickListener(null);
        }
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tv_morning_limosis) {
                changeTimeType(tv_morning_limosis, "ES", "晨起空腹血糖", R.drawable.ic_zao_can_hou);
            } else if (v.getId() == R.id.tv_after_breakfast) {
                changeTimeType(tv_after_breakfast, "AB", "早餐后血糖", R.drawable.ic_zao_can_hou);
            } else if (v.getId() == R.id.tv_before_lunch) {
                changeTimeType(tv_before_lunch, "BL", "午餐前血糖", R.drawable.ic_wu_can_hou);
            } else if (v.getId() == R.id.tv_after_lunch) {
                changeTimeType(tv_after_lunch, "AL", "午餐后血糖", R.drawable.ic_wu_can_hou);
            } else if (v.getId() == R.id.tv_befor_supper) {
                changeTimeType(tv_befor_supper, "BD", "晚餐前血糖", R.drawable.ic_wan_can_hou);
            } else if (v.getId() == R.id.tv_after_supper) {
                changeTimeType(tv_after_supper, "AD", "晚餐后血糖", R.drawable.ic_wan_can_hou);
            } else if (v.getId() == R.id.ll_befor_sleep) {
                changeTimeType(tv_befor_sleep, "BS", "睡前血糖", R.drawable.ic_shui_qian);
            } else if (v.getId() == R.id.tv_save_data) {
                // selectedTime guards the upload; without a slot the user only sees a toast and
                // nothing is sent.
                if (selectedTime) {
                    saveXueTangData();
                } else {
                    showToast("请先选择血糖测量的时间段");
                }
            } else if (v.getId() == R.id.rightBtn) {
                // While playing, the click stops speech and shows the play icon; otherwise it
                // speaks sb again and shows the stop icon.
                if (isPlay) {
                    rightIv.setImageResource(R.drawable.start_play);
                    isPlay = false;
                    SpeechUtils.stopSpeaking();
                } else {
                    SpeechUtils.speech(this, sb.toString(),this);
                    isPlay = true;
                    rightIv.setImageResource(R.drawable.stop_play);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_glucose_show_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    /**
     * 更改时间段
     *
     * @param v        点击的view的对象
     * @param timesType 时间段类型
     * @param texts    时间段字符
     * @param imageResourceId   时间段时候用来更改下面的图片资源
     */
    private void changeTimeType(TextView v, String timesType, String texts, int imageResourceId) {
        // 将TextView字体颜色更改
        v.setTextColor(getResources().getColor(R.color.orange));
        // 更新选中后下面图片的状态
        img_top_data_time.setImageDrawable(getResources().getDrawable(imageResourceId));
        // 更改时间段的显示文字
        tv_top_data_time.setText(texts);
        // 将下面的隐藏页面显示出来
        rl_top_frame.setVisibility(View.VISIBLE);
        // selectedTime and timeType are always set together, so a later save finds a slot code.
        selectedTime = true;
        this.timeType = timesType;
        // v is coloured first, then the view from the previous call is set back to black_light,
        // and v becomes the remembered view.
        if (view != null) {
            view.setTextColor(getResources().getColor(R.color.black_light));
        }
        view = v;
    }

    /**
     * 上传血糖数据
     */
    private void saveXueTangData() throws Exception {

        if (TextUtils.isEmpty(timeType)) {
            showToast("请选择血糖产生的时间段");
        } else {

            getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);

            // Kept in the field so that whichever callback answers the upload can reuse the same
            // milliseconds as the local timestamp.
            optionTime = System.currentTimeMillis();
            long timeMillis = optionTime;
            String et_input_describe_text = "" ;
            // A missing or empty note becomes "", so the remark still carries its prefix label.
            if(et_input_describe.getText() != null && !TextUtils.isEmpty(et_input_describe.getText().toString())) {
               et_input_describe_text = et_input_describe.getText().toString().trim();
            }

            JSONObject object = new JSONObject();
            object.put("tel", UserInfo.getInstance().getTel());
            //血糖值
            object.put("bloodGlucose", result);
            //测量日期
            object.put("reportDate", date);
            //测量时间
            object.put("reportTime", time);
            //提交类型 ES,AB...
            object.put("bloodBlucoseTime", timeType);
            // createTime is sent as a string of epoch milliseconds, for example "1700000000000".
            // optionTime keeps it for the local copy, so the two records match.
            object.put("createTime", timeMillis + "");
            object.put("inputType", "MeasureValue");
            // The note follows a fixed label and a colon; an empty note leaves only the label.
            object.put("remark", "穿戴设备采集:"+et_input_describe_text);

            // The whole reading is sent as one JSON string under the key bloodGlucose, with the
            // tag addOrModifyBloodGlucose that both callbacks match on.
            String bloodGlucoseArray = object.toString();

            ArrayMap<String, Object> arrays = new ArrayMap<String, Object>();
            arrays.put("bloodGlucose", bloodGlucoseArray);
            bloodPressureSugarFatProvider.addOrModifyBloodGlucose("addOrModifyBloodGlucose", arrays);

        }


    }


    /**
     * Builds a BloodGlucoseBean from the activity's date, time, timeType and result plus the given
     * values, and hands it to saveOrUpdateBloodGlucoseBean. The callers pass uploading_tag "yes"
     * after a successful upload and "no" after a failed one.
     */
    private void saveDataToLocation(String user_account, String memberId, long timestamp, String description, String uploading_tag) {

        //创建一个血糖数据类
        BloodGlucoseBean glucoseBean = new BloodGlucoseBean();
        glucoseBean.setInput_from("MeasureValue");
        //描述与数据
        glucoseBean.setDescription(description);
        //日期
        glucoseBean.setSelected_date(date);
        //时间
        glucoseBean.setSelected_time(time);
        //时间段
        glucoseBean.setTime_quantum(timeType);
        //上传状态
        glucoseBean.setUploading_tag(uploading_tag);
        //用户帐号
        glucoseBean.setUser_account(user_account);
        //时间戳
        glucoseBean.setTimestamp(timestamp);
        //血糖值
        glucoseBean.setBlood_glucose(result);

        glucoseBean.setMember_id(memberId);

        MemberDBManager.getInstance().saveOrUpdateBloodGlucoseBean(glucoseBean);
    }


    /**
     * 处理网络访问后的成功数据
     *
     * @param httpTag
     * @param object
     */
    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Only the glucose upload tag is acted on; any other tag leaves the screen unchanged.
            if ("addOrModifyBloodGlucose".equals(httpTag)) {

                String et_input_describe_text = "";
                if (et_input_describe.getText() != null && !TextUtils.isEmpty(et_input_describe.getText().toString())) {
                    et_input_describe_text = et_input_describe.getText().toString().trim();
                }

                // The local timestamp is optionTime, the createTime sent with the upload.
                saveDataToLocation(UserInfo.getInstance().getTel(), UserInfo.getInstance().getMemberID() + "", optionTime, "穿戴设备采集" + et_input_describe_text, "yes");

                // The toast and finishActivity run only after the local save call has returned.
                showToast("保存成功");
                finishActivity();
            }

        }catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Milliseconds captured in saveXueTangData; it stays 0 until a save is attempted, and both
     * callbacks read it as the local row's timestamp.
     */
    private long optionTime = 0L;

    @Override
    public void handleActionError(String httpTag, Object object) {
        // A failed upload still keeps the reading: it is stored locally with uploading_tag "no"
        // and the same optionTime, and then the screen closes.
        super.handleActionError(httpTag, object);
        if ("addOrModifyBloodGlucose".equals(httpTag)) {

            getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);

            String et_input_describe_text = "";
            if (et_input_describe.getText() != null && !TextUtils.isEmpty(et_input_describe.getText().toString())) {
                et_input_describe_text = et_input_describe.getText().toString().trim();
            }

            showToast("已保存至本地");
            saveDataToLocation(UserInfo.getInstance().getTel(), UserInfo.getInstance().getMemberID() + "", optionTime, "穿戴设备采集" + et_input_describe_text, "no");
            finishActivity();

        }
    }

    /**
     * The synthesizer callbacks keep isPlay and the right icon in step: begin and resume show the
     * stop icon, while pause and completion show the play icon.
     */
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
    public void onSpeakResumed() {
        isPlay = true;
        rightIv.setImageResource(R.drawable.stop_play);
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {

    }

    /**
     * speechError is not inspected, so any completion resets the icon to play.
     */
    @Override
    public void onCompleted(SpeechError speechError) {
        isPlay = false;
        rightIv.setImageResource(R.drawable.start_play);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

    }

    @Override
    protected void onPause() {
        // Speech is stopped whenever the activity pauses, and isPlay is cleared so that the next
        // right-button press starts it again.
        super.onPause();
        rightIv.setImageResource(R.drawable.start_play);
        isPlay = false;
        SpeechUtils.stopSpeaking();
    }
}

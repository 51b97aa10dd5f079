/*
 * Shows one blood pressure measurement passed in as a serialized result, labels each value, draws
 * two pointers and value labels on a vertical scale, reads a greeting and an analysis aloud, and
 * lets the user attach up to five medicine rows before saving. At startup a sleep score is
 * requested, and its reply or error feeds setValue, which picks the analysis text and sets
 * isCrateValue. The scale layout waits in checkIsSetViewLayout until both value labels have been
 * measured and that flag is set, and the layout step then starts speech. Saving uploads JSON to
 * the server. On the upload's success or error callback the same reading is written to the local
 * database with an upload tag of yes or no, and the screen closes.
 */
package com.evralio.demo.member.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.DensityUtils;
import com.evralio.demo.member.R;
import com.evralio.demo.member.util.SpeechUtils;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.activity.SelectBloodPressureDrugActivity;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.BloodPressureDrugBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.bluetooth.MeasurementResult;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SynthesizerListener so the speech callbacks at the end keep isPlay and the play/stop
 * icon in step with the synthesizer.
 */
public class ShowBloodPressureDetailActivity extends BaseMemberActivity implements
		SynthesizerListener {
	/**
	 * Measured height in pixels of the diastolic pointer image, filled by a posted runnable in
	 * initListener and used to center both pointers and place the labels; it stays 0 until that
	 * runnable runs.
	 */
	private int zhiZhenHeight = 0;
	private EditText et_medicine_dosage_four, et_medicine_dosage_five,
			et_shu_ru_bei_zhu, et_medicine_dosage_one, et_medicine_dosage_tow,
			et_medicine_dosage_three;
	private TextView tv_mai_ya_cha, tv_xin_lv_data, tv_shou_suo_ya_ti_shi,
			et_medicine_name_one, et_medicine_name_tow, et_medicine_name_three,
			et_medicine_name_four, et_medicine_name_five, tv_save,
			tv_condition_analysis, tv_mai_ya_cha_ti_shi, tv_xin_lv_ti_shi,
			tv_shu_zhang_ya_ti_shi, tv_shou_suo_ya_data, tv_cacel,
			tv_add_take_medicine, tv_shu_zhang_ya_data, tv_selected_time_one,
			tv_selected_time_tow, tv_selected_time_three,
			tv_selected_time_four, tv_selected_time_five;
	private TextView unitNameOne, unitNameTow, unitNameThree, unitNameFour,
			unitNameFive;

	private LinearLayout ll_all_frame, ll_result_line, ll_frame,
			ll_zhe_xian_up, ll_zhe_xian_down, ll_take_medicine_detail_one,
			ll_take_medicine_detail_tow, ll_take_medicine_detail_three,
			ll_take_medicine_detail_four, ll_take_medicine_detail_five;
	private ImageView img_shu_zhang_ya_zhi_zhen, img_shou_suo_ya_zhi_zhen,
			rightIv = null;
	private MeasurementResult measurementResult;
	private CheckBox cb_take_medicine;
	/**
	 * Systolic, diastolic and heart rate values copied from the measurement in initViewFromXML;
	 * the labels, analysis branches, scale positions and upload all read these.
	 */
	private int shrink, diastole, heartRate;
	/**
	 * Whether speech is playing; the right button, onPause and the synthesizer callbacks change
	 * it, and it decides whether the next tap stops or restarts speech.
	 */
	private boolean isPlay = true;
	/**
	 * Number of medicine rows shown, from 1 to 5; the add dialog raises it, and the three detail
	 * getters join exactly this many rows.
	 */
	private int count = 1;
	/**
	 * Written to the local record; it becomes T only when an upload callback arrives with the
	 * checkbox checked, just before the database save.
	 */
	private String isTakeMedicine = "F";
	/**
	 * Date and time of the pending save, kept so that the asynchronous upload callbacks can write
	 * the same values to the database.
	 */
	private String mDate = null;
	private String mTime = null;
	private BloodPressureSugarFatProvider bloodPressureSugarFatProvider = null;
	private MemberAppProvider memberAppProvider = null;
	/**
	 * Measured heights of the diastolic and systolic value labels; checkIsSetViewLayout waits
	 * while either one is still 0.
	 */
	private int shuZhangYaFrameHeight = 0;
	private int shouSuoYaFrameHeight = 0;
	/**
	 * Set by setValue once the analysis text is chosen; this is the third condition that
	 * checkIsSetViewLayout requires.
	 */
	private AtomicBoolean isCrateValue = new AtomicBoolean(false);
	/**
	 * Index 0 to 4 of the medicine row whose name tile opened the drug picker, so that the
	 * picker's later result lands in that row.
	 */
	private int optionIndex = -1;
	private static final int REQUEST_SELECT_BLOOD_PRESURE_DRUG = 0;
	/**
	 * Text to be spoken: the greeting and values appended at startup, then the analysis and a
	 * remark prompt appended by setValue.
	 */
	private StringBuffer speechBuffer = new StringBuffer();
	/**
	 * Pixel height of the scale frame, read from its layout params in setViewLayout and used as
	 * the bottom limit by the label placement helpers.
	 */
	private float maxHeight = 0;
	/**
	 * Millisecond timestamp taken at save time; it is sent as createTime and reused as the
	 * database timestamp, so both copies carry the same value.
	 */
	private long optionTime = 0;

	/**
	 * The intent must carry a MeasurementResult under the key result. This method builds the
	 * spoken greeting, binds the views and click listeners, and sets the four status tips.
	 */
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(this,
				this);
		memberAppProvider = new MemberAppProvider(this, this);
		measurementResult = (MeasurementResult) this.getIntent().getExtras()
				.getSerializable("result");

		shrink = measurementResult.getCheckShrink();
		diastole = measurementResult.getCheckDiastole();
		heartRate = measurementResult.getCheckHeartRate();
		// The honorific is added only when a real name exists; sex M picks the male form, and any
		// other value picks the female form.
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
		// The spoken pulse pressure uses the absolute difference, e.g. 120 and 80 give 40, while
		// the label below shows the signed difference.
		speechBuffer.append(Math.abs(shrink - diastole));
		speechBuffer.append("，心率是");
		speechBuffer.append(heartRate);
		speechBuffer.append("次每分钟。");

		((TextView) F(R.id.tv_title_text)).setText("血压测量结果");
		cb_take_medicine = (CheckBox) findViewById(R.id.cb_take_medicine);

		ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
		ll_take_medicine_detail_one = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_one);

		et_medicine_name_one = (TextView) findViewById(R.id.et_medicine_name_one);
		et_medicine_dosage_one = (EditText) findViewById(R.id.et_medicine_dosage_one);
		tv_selected_time_one = (TextView) findViewById(R.id.tv_selected_time_one);
		unitNameOne = (TextView) findViewById(R.id.unitNameOne);

		ll_take_medicine_detail_tow = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_tow);
		et_medicine_name_tow = (TextView) findViewById(R.id.et_medicine_name_tow);
		et_medicine_dosage_tow = (EditText) findViewById(R.id.et_medicine_dosage_tow);
		tv_selected_time_tow = (TextView) findViewById(R.id.tv_selected_time_tow);
		unitNameTow = (TextView) findViewById(R.id.unitNameTow);

		ll_take_medicine_detail_three = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_three);
		et_medicine_name_three = (TextView) findViewById(R.id.et_medicine_name_three);
		et_medicine_dosage_three = (EditText) findViewById(R.id.et_medicine_dosage_three);
		tv_selected_time_three = (TextView) findViewById(R.id.tv_selected_time_three);
		unitNameThree = (TextView) findViewById(R.id.unitNameThree);

		ll_take_medicine_detail_four = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_four);
		et_medicine_name_four = (TextView) findViewById(R.id.et_medicine_name_four);
		et_medicine_dosage_four = (EditText) findViewById(R.id.et_medicine_dosage_four);
		tv_selected_time_four = (TextView) findViewById(R.id.tv_selected_time_four);
		unitNameFour = (TextView) findViewById(R.id.unitNameFour);

		ll_take_medicine_detail_five = (LinearLayout) findViewById(R.id.ll_take_medicine_detail_five);
		et_medicine_name_five = (TextView) findViewById(R.id.et_medicine_name_five);
		et_medicine_dosage_five = (EditText) findViewById(R.id.et_medicine_dosage_five);
		tv_selected_time_five = (TextView) findViewById(R.id.tv_selected_time_five);
		unitNameFive = (TextView) findViewById(R.id.unitNameFive);

		tv_add_take_medicine = (TextView) findViewById(R.id.tv_add_take_medicine);
		tv_shou_suo_ya_ti_shi = (TextView) findViewById(R.id.tv_shou_suo_ya_ti_shi);
		tv_shu_zhang_ya_ti_shi = (TextView) findViewById(R.id.tv_shu_zhang_ya_ti_shi);
		tv_mai_ya_cha_ti_shi = (TextView) findViewById(R.id.tv_mai_ya_cha_ti_shi);
		tv_xin_lv_ti_shi = (TextView) findViewById(R.id.tv_xin_lv_ti_shi);
		tv_condition_analysis = (TextView) findViewById(R.id.tv_condition_analysis);
		et_shu_ru_bei_zhu = (EditText) findViewById(R.id.et_shu_ru_bei_zhu);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_cacel = (TextView) findViewById(R.id.tv_cancel);

		ll_all_frame = (LinearLayout) findViewById(R.id.ll_all_frame);
		ll_result_line = (LinearLayout) findViewById(R.id.ll_result_line);
		tv_shou_suo_ya_data = (TextView) findViewById(R.id.tv_shou_suo_ya_data);
		tv_shu_zhang_ya_data = (TextView) findViewById(R.id.tv_shu_zhang_ya_data);
		img_shu_zhang_ya_zhi_zhen = (ImageView) findViewById(R.id.img_shu_zhang_ya_zhi_zhen);
		img_shou_suo_ya_zhi_zhen = (ImageView) findViewById(R.id.img_shou_suo_ya_zhi_zhen);
		ll_zhe_xian_up = (LinearLayout) findViewById(R.id.ll_zhe_xian_up);
		ll_zhe_xian_down = (LinearLayout) findViewById(R.id.ll_zhe_xian_down);
		tv_mai_ya_cha = (TextView) findViewById(R.id.tv_mai_ya_cha);
		tv_xin_lv_data = (TextView) findViewById(R.id.tv_xin_lv_data);
		rightIv = (ImageView) findViewById(R.id.rightIv);
		// Starts with the stop icon because speech begins without a tap once the gated layout has
		// run.
		rightIv.setImageResource(R.drawable.stop_play);

		tv_shou_suo_ya_data.setText(shrink + "");
		tv_shu_zhang_ya_data.setText(diastole + "");
		tv_xin_lv_data.setText("心率：" + heartRate + "次/分");
		tv_mai_ya_cha.setText((shrink - diastole) + "");

		tv_save.setOnClickListener(this);
		tv_cacel.setOnClickListener(this);
		tv_add_take_medicine.setOnClickListener(this);
		tv_selected_time_one.setOnClickListener(this);
		tv_selected_time_tow.setOnClickListener(this);
		tv_selected_time_three.setOnClickListener(this);
		tv_selected_time_four.setOnClickListener(this);
		tv_selected_time_five.setOnClickListener(this);
		tv_condition_analysis.setOnClickListener(this);
		this.findViewById(R.id.tv).setOnClickListener(this);
		View rightBtn = this.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		et_medicine_name_one.setOnClickListener(this);
		et_medicine_name_tow.setOnClickListener(this);
		et_medicine_name_three.setOnClickListener(this);
		et_medicine_name_four.setOnClickListener(this);
		et_medicine_name_five.setOnClickListener(this);

		// Checking the box reveals the medicine frame. Unchecking it only hides the frame: row
		// contents and count stay, and the detail getters then return empty strings.
		cb_take_medicine
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ll_frame.setVisibility(View.VISIBLE);
						} else {
							ll_frame.setVisibility(View.GONE);
						}
					}
				});

		// Tip bounds are inclusive on the normal side: systolic 90 to 140, diastolic 60 to 90,
		// heart rate 60 to 100, so 141 reads high and 140 normal; pulse pressure counts as large
		// only above 60.
		if (shrink < 90) {
			tv_shou_suo_ya_ti_shi.setText("收缩压低");
		} else if (shrink >= 90 && shrink <= 140) {
			tv_shou_suo_ya_ti_shi.setText("收缩压正常");
		} else if (shrink > 140) {
			tv_shou_suo_ya_ti_shi.setText("收缩压高");
		}

		if (diastole < 60) {
			tv_shu_zhang_ya_ti_shi.setText("舒张压低");
		} else if (diastole >= 60 && diastole <= 90) {
			tv_shu_zhang_ya_ti_shi.setText("舒张压正常");
		} else if (diastole > 90) {
			tv_shu_zhang_ya_ti_shi.setText("舒张压高");
		}
		if (heartRate < 60) {
			tv_xin_lv_ti_shi.setText("心动过缓");
		} else if (heartRate >= 60 && heartRate <= 100) {
			tv_xin_lv_ti_shi.setText("心率正常");
		} else if (heartRate > 100) {
			tv_xin_lv_ti_shi.setText("心动过速");
		}
		if (shrink - diastole > 60) {
			tv_mai_ya_cha_ti_shi.setText("脉压差大");
		} else {
			tv_mai_ya_cha_ti_shi.setText("脉压差正常");
		}
	}

	@Override
	public void initData() throws Exception {
		// The tag routes the reply to handleActionSuccess or handleActionError, and on the score
		// path either callback ends in setValue.
		bloodPressureSugarFatProvider.getMyPQSI("getMyPQSI");
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		this.C(R.id.rl_back);
		// Heights are known only after layout, so each is read in a posted runnable. The two label
		// runnables retry the layout gate, while the pointer height is only recorded and is not
		// part of the gate.
		tv_shu_zhang_ya_data.post(new Runnable() {
			@Override
			public void run() {
				shuZhangYaFrameHeight = tv_shu_zhang_ya_data.getHeight();
				checkIsSetViewLayout();
			}
		});
		tv_shou_suo_ya_data.post(new Runnable() {
			@Override
			public void run() {
				shouSuoYaFrameHeight = tv_shou_suo_ya_data.getHeight();
				checkIsSetViewLayout();
			}
		});
		img_shu_zhang_ya_zhi_zhen.post(new Runnable() {
			@Override
			public void run() {
				zhiZhenHeight = img_shu_zhang_ya_zhi_zhen.getHeight();
			}
		});
	}

	/**
	 * Dispatches every click by view id; an exception thrown in any branch is passed to
	 * exception() instead of escaping the handler.
	 */
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				this.finishActivity();
			} else if (v.getId() == R.id.tv_save) {
				// With medicine checked, saving is refused while any shown row still holds the
				// time placeholder; names and dosages are not checked here. The report date and
				// time are taken from the current moment.
				if (cb_take_medicine.isChecked()
						&& getTakeMedicineTimeDetail().contains("选择时间")) {
					showToast("请将以上服药信息填写完整");
					return;
				}
				Date now = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
				String date = dateFormat.format(now);
				String time = timeFormat.format(now);
				saveBloodPressureData(date, time);
			} else if (v.getId() == R.id.tv_cancel) {
				showDialog();
			} else if (v.getId() == R.id.tv_add_take_medicine) {
				// Before the add dialog opens, the last shown row, which is row number count, must
				// have a name, a dosage and a chosen time.
				switch (count) {
				case 1:
					if (TextUtils.isEmpty(et_medicine_name_one.getText()
							.toString())
							|| TextUtils.isEmpty(et_medicine_dosage_one
									.getText().toString())
							|| "选择时间".equals(tv_selected_time_one.getText()
									.toString())) {
						showToast("请将以上服药信息填写完整");
						return;
					}
					break;
				case 2:
					if (TextUtils.isEmpty(et_medicine_name_tow.getText()
							.toString())
							|| TextUtils.isEmpty(et_medicine_dosage_tow
									.getText().toString())
							|| "选择时间".equals(tv_selected_time_tow.getText()
									.toString())) {
						showToast("请将以上服药信息填写完整");
						return;
					}
					break;
				case 3:
					if (TextUtils.isEmpty(et_medicine_name_three.getText()
							.toString())
							|| TextUtils.isEmpty(et_medicine_dosage_three
									.getText().toString())
							|| "选择时间".equals(tv_selected_time_three.getText()
									.toString())) {
						showToast("请将以上服药信息填写完整");
						return;
					}
					break;
				case 4:
					if (TextUtils.isEmpty(et_medicine_name_four.getText()
							.toString())
							|| TextUtils.isEmpty(et_medicine_dosage_four
									.getText().toString())
							|| "选择时间".equals(tv_selected_time_four.getText()
									.toString())) {
						showToast("请将以上服药信息填写完整");
						return;
					}
					break;
				case 5:
					if (TextUtils.isEmpty(et_medicine_name_five.getText()
							.toString())
							|| TextUtils.isEmpty(et_medicine_dosage_five
									.getText().toString())
							|| "选择时间".equals(tv_selected_time_five.getText()
									.toString())) {
						showToast("请将以上服药信息填写完整");
						return;
					}
					break;
				}
				showAddTakeMedicine();
			} else if (v.getId() == R.id.tv_selected_time_one) {
				showSelectTimeDialog(1);
			} else if (v.getId() == R.id.tv_selected_time_tow) {
				showSelectTimeDialog(2);
			} else if (v.getId() == R.id.tv_selected_time_three) {
				showSelectTimeDialog(3);
			} else if (v.getId() == R.id.tv_selected_time_four) {
				showSelectTimeDialog(4);
			} else if (v.getId() == R.id.tv_selected_time_five) {
				showSelectTimeDialog(5);
			} else if (v.getId() == R.id.et_medicine_name_one) {
				// optionIndex records which row opened the picker, because the result arrives
				// later through onActivityResult.
				optionIndex = 0;
				startSelectBloodPressureDrug();
			} else if (v.getId() == R.id.et_medicine_name_tow) {
				optionIndex = 1;
				startSelectBloodPressureDrug();
			} else if (v.getId() == R.id.et_medicine_name_three) {
				optionIndex = 2;
				startSelectBloodPressureDrug();
			} else if (v.getId() == R.id.et_medicine_name_four) {
				optionIndex = 3;
				startSelectBloodPressureDrug();
			} else if (v.getId() == R.id.et_medicine_name_five) {
				optionIndex = 4;
				startSelectBloodPressureDrug();
			} else if (v.getId() == R.id.rightBtn) {
				// Tapping while playing stops speech and shows the start icon; otherwise the whole
				// buffer is spoken again from the beginning.
				if (isPlay) {
					rightIv.setImageResource(R.drawable.start_play);
					isPlay = false;
					SpeechUtils.stopSpeaking();
				} else {
					isPlay = true;
					rightIv.setImageResource(R.drawable.stop_play);
					SpeechUtils.speech(this, speechBuffer.toString(), this);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Runs the scale layout only when both label heights are nonzero and the analysis flag is set.
	 * It is called from both posted runnables and from setValue, so the call made after the last
	 * of those three events passes. The synchronized modifier keeps the checks from interleaving.
	 */
	private synchronized void checkIsSetViewLayout() {
		MLog.e(
				"yyg",
				"请求  验证：" + shouSuoYaFrameHeight + "  ， " + shuZhangYaFrameHeight
						+ "    ，   " + isCrateValue);
		if (shouSuoYaFrameHeight == 0 || shuZhangYaFrameHeight == 0
				|| isCrateValue.get() == false)
			return;
		MLog.e("yyg", "请求  通过验证");
		setViewLayout();
	}

	/**
	 * Returns totalScore only when commitTime, reduced to yyyy-MM-dd like today, is at most
	 * 2,592,000,000 ms (30 days) earlier; otherwise it returns -1. E.g. a commit 10 days back
	 * differs by 864,000,000 ms and is used, while 31 days back is not. A later commit date gives
	 * a negative difference and also passes, and a missing field throws JSONException to the
	 * caller.
	 */
	private double parsingResult(String result) throws Exception {
		double pqsi = -1d;
		if (!TextUtils.isEmpty(result)) {
			JSONObject jo = new JSONObject(result);
			String time = jo.getString("commitTime");
			if (!TextUtils.isEmpty(time)) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				String currentStr = sf.format(new Date());
				if ((sf.parse(currentStr).getTime() - sf.parse(time).getTime()) <= (1000L * 60 * 60 * 24 * 30)) {
					pqsi = jo.getDouble("totalScore");
				}
			}
		}
		return pqsi;
	}

	/**
	 * Chooses the analysis from the systolic band, diastolic value, pulse pressure and heart rate.
	 * The score decides only the sleep variant: 16 or more picks the bad-sleep string, and
	 * anything lower, including -1, picks the good one. E.g. 150/100 with score 18 gives analysis
	 * 3 bad, and 120/80 at 72 beats gives analysis 7.
	 */
	private void setValue(double pqsi) {
		String conditionAnalysisValue = "";
		MLog.e("yyg", "请求    分析PQSI:" + pqsi);
		// These bands put systolic 140 in the top band, and pulse pressure of exactly 60 already
		// leads to analysis 4, unlike the tips above. The middle band with a narrow pulse pressure
		// ignores the score and branches on heart rate.
		if (shrink >= 140) {
			if (diastole >= 90) {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_3_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_3_sleep_good);
				}
			} else if (shrink - diastole < 60) {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_1_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_1_sleep_good);
				}
			} else {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_good);
				}
			}
		} else if (shrink >= 90) {
			if (diastole >= 90) {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_2_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_2_sleep_good);
				}
			} else if (shrink - diastole >= 60) {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_4_sleep_good);
				}
			} else {
				if (heartRate > 100) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_5_sleep_good);
				} else if (heartRate < 60) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_6_sleep_good);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_7_sleep_good);
				}
			}
		} else {
			if (diastole >= 60) {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_9_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_9_sleep_good);
				}
			} else {
				if (pqsi >= 16d) {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_8_sleep_bad);
				} else {
					conditionAnalysisValue = getString(R.string.blood_pressure_analysis_8_sleep_good);
				}
			}
		}
		tv_condition_analysis.setText(conditionAnalysisValue);
		// Appended after the greeting so that the speech started later by the layout step reads
		// the analysis and the remark prompt as well.
		speechBuffer.append(conditionAnalysisValue);
		speechBuffer.append("。");
		speechBuffer.append("如果在测量时服用了药物或者测量之前有运动可以备注！");

		// The flag is set before the gate check so that this call can itself trigger the layout
		// when both label heights are already known.
		isCrateValue.set(true);
		checkIsSetViewLayout();
	}

	/**
	 * Opens the drug picker with request code 0; its result comes back through onActivityResult.
	 */
	private void startSelectBloodPressureDrug() {
		Intent intent = new Intent(this, SelectBloodPressureDrugActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_BLOOD_PRESURE_DRUG);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_show_blood_pressure_detail;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick for request 0 is handled; a cancelled picker leaves the row
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_BLOOD_PRESURE_DRUG:
				selectBloodPressureDrugResult(data);
				break;
			}
		}
	}

	/**
	 * Writes the picked name into the row chosen by optionIndex. The unit label is replaced only
	 * when the drug has a non-empty unit, so otherwise the previous unit stays, and an optionIndex
	 * of -1 matches no case.
	 */
	private void selectBloodPressureDrugResult(Intent data) {
		BloodPressureDrugBean bean = (BloodPressureDrugBean) data
				.getSerializableExtra("result");
		switch (optionIndex) {
		case 0:
			et_medicine_name_one.setText(bean.getDrug_name());
			if (!TextUtils.isEmpty(bean.getUnit())) {
				unitNameOne.setText(bean.getUnit());
			}
			break;
		case 1:
			et_medicine_name_tow.setText(bean.getDrug_name());
			if (!TextUtils.isEmpty(bean.getUnit())) {
				unitNameTow.setText(bean.getUnit());
			}
			break;
		case 2:
			et_medicine_name_three.setText(bean.getDrug_name());
			if (!TextUtils.isEmpty(bean.getUnit())) {
				unitNameThree.setText(bean.getUnit());
			}
			break;
		case 3:
			et_medicine_name_four.setText(bean.getDrug_name());
			if (!TextUtils.isEmpty(bean.getUnit())) {
				unitNameFour.setText(bean.getUnit());
			}
			break;
		case 4:
			et_medicine_name_five.setText(bean.getDrug_name());
			if (!TextUtils.isEmpty(bean.getUnit())) {
				unitNameFive.setText(bean.getUnit());
			}
			break;
		}
	}

	/**
	 * Opens a 24-hour picker at the current time and writes the choice to row from, numbered 1 to
	 * 5. Values below 10 get a leading zero around a spaced colon, e.g. 7 and 5 become "07 : 05".
	 */
	private void showSelectTimeDialog(final int from) {
		final Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMin = c.get(Calendar.MINUTE);
		TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {

						TextView tv = null;
						if (from == 1) {
							tv = tv_selected_time_one;
						} else if (from == 2) {
							tv = tv_selected_time_tow;
						} else if (from == 3) {
							tv = tv_selected_time_three;
						} else if (from == 4) {
							tv = tv_selected_time_four;
						} else if (from == 5) {
							tv = tv_selected_time_five;
						}

						// tv stays null for a from outside 1 to 5, in which case nothing is
						// written.
						if (tv != null) {
							tv.setText(new StringBuilder()
									.append((hourOfDay < 10) ? "0" + hourOfDay
											: hourOfDay)
									.append(" : ")
									.append((minute < 10) ? "0" + minute
											: minute).toString());
						}
					}
				}, mHour, mMin, true);
		dialog.show();
	}

	/**
	 * Reuses a bottom sheet layout, hides three of its parts and relabels two options: repeat the
	 * previous drug or add a new one. Both options reveal the next row and raise count.
	 */
	private void showAddTakeMedicine() {
		final Dialog serviceCallDialog = new AlertDialog.Builder(
				ShowBloodPressureDetailActivity.this).create();
		serviceCallDialog.show();
		serviceCallDialog.getWindow().setContentView(
				R.layout.dialog_my_detail_set_head);
		serviceCallDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager windowManager = ShowBloodPressureDetailActivity.this
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = serviceCallDialog.getWindow()
				.getAttributes();
		// The width is set to the display width so the sheet spans the screen.
		lp.width = display.getWidth(); // 设置宽度
		serviceCallDialog.getWindow().setAttributes(lp);

		TextView serviceCall = (TextView) serviceCallDialog
				.findViewById(R.id.tv_photograph);
		TextView assistantCall = (TextView) serviceCallDialog
				.findViewById(R.id.tv_select_image);
		serviceCall.setText("添加上一药物服用时间");
		assistantCall.setText("添加新药物");
		serviceCallDialog.findViewById(R.id.rl_paper_type).setVisibility(
				View.GONE);
		serviceCallDialog.findViewById(R.id.view_line).setVisibility(View.GONE);
		serviceCallDialog.findViewById(R.id.v).setVisibility(View.GONE);

		// 添加上一药物的服用时间
		serviceCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reveals the next row and copies the previous row's name and dosage into it. Time
				// and unit are not copied, so the time keeps its placeholder and must still be
				// chosen. At count 5 only the limit toast shows, and the dialog still closes.
				switch (count) {
				case 1:
					ll_take_medicine_detail_tow.setVisibility(View.VISIBLE);
					et_medicine_name_tow.setText(et_medicine_name_one.getText()
							.toString());
					et_medicine_dosage_tow
							.setText(et_medicine_dosage_one.getText()
									.toString());
					count++;
					break;
				case 2:
					ll_take_medicine_detail_three.setVisibility(View.VISIBLE);
					et_medicine_name_three.setText(et_medicine_name_tow
							.getText().toString());
					et_medicine_dosage_three.setText(et_medicine_dosage_tow
							.getText().toString());
					count++;
					break;
				case 3:
					ll_take_medicine_detail_four.setVisibility(View.VISIBLE);
					et_medicine_name_four.setText(et_medicine_name_three
							.getText().toString());
					et_medicine_dosage_four.setText(et_medicine_dosage_three
							.getText().toString());
					count++;
					break;
				case 4:
					ll_take_medicine_detail_five.setVisibility(View.VISIBLE);
					et_medicine_name_five.setText(et_medicine_name_four
							.getText().toString());
					et_medicine_dosage_five.setText(et_medicine_dosage_four
							.getText().toString());
					count++;
					break;
				case 5:
					showToast("服药记录不能超过5条");
					break;
				}
				serviceCallDialog.dismiss();
				return;
			}
		});

		// 添加新药物
		serviceCallDialog.findViewById(R.id.rl_select_image)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reveals the next row empty and raises count, with the same five-row
						// limit.
						switch (count) {
						case 1:
							ll_take_medicine_detail_tow.setVisibility(View.VISIBLE);
							count++;
							break;
						case 2:
							ll_take_medicine_detail_three.setVisibility(View.VISIBLE);
							count++;
							break;
						case 3:
							ll_take_medicine_detail_four.setVisibility(View.VISIBLE);
							count++;
							break;
						case 4:
							ll_take_medicine_detail_five.setVisibility(View.VISIBLE);
							count++;
							break;
						case 5:
							showToast("服药记录不能超过5条");
							break;
						}
						serviceCallDialog.dismiss();
						return;
					}
				});
		// 取消
		serviceCallDialog.findViewById(R.id.rl_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						serviceCallDialog.dismiss();
					}
				});
	}

	/**
	 * Confirms cancelling: the positive button finishes the activity without saving, and the
	 * negative one only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShowBloodPressureDetailActivity.this);
		builder.setMessage("是否取消?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ShowBloodPressureDetailActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Speech stops whenever the screen loses the foreground and the icon returns to start; nothing
	 * here restarts it on resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		rightIv.setImageResource(R.drawable.start_play);
		isPlay = false;
		SpeechUtils.stopSpeaking();
	}

	/**
	 * Maps readings onto a frame whose height spans 0 to 200, with positions taken as top margins
	 * plus a 4 dp offset. E.g. with a height of 600 px and 4 dp equal to 12 px, the unit is 3 px,
	 * diastolic 80 lands at 600 - 240 + 12 = 372, and systolic 120 lands at 252.
	 */
	private void setViewLayout() {
		maxHeight = ll_all_frame.getLayoutParams().height;
		float scaleUnit = maxHeight / 200.0f;// 计算单位刻度
		float shuzhangyaPointerIndex = maxHeight - diastole * scaleUnit
				+ DensityUtils.dp2px(this, 4);

		float shousuoyaPointerIndex = maxHeight - (shrink * scaleUnit)
				+ DensityUtils.dp2px(this, 4);

		// The diastolic pointer is centered on its position and capped at maxHeight minus 4 dp
		// minus half its height. With a 30 px pointer, 372 gives 357 against a cap of 573, while
		// the systolic pointer is only centered, at 237.
		int shuzhangyaPointerIndexValue = (int) (shuzhangyaPointerIndex - zhiZhenHeight / 2);
		if (shuzhangyaPointerIndexValue > maxHeight
				- DensityUtils.dp2px(this, 4) - zhiZhenHeight / 2) {
			shuzhangyaPointerIndexValue = (int) (maxHeight
					- DensityUtils.dp2px(this, 4) - zhiZhenHeight / 2);
		}

		RelativeLayout.LayoutParams lpShuZhangYaZhiZhen = (RelativeLayout.LayoutParams) img_shu_zhang_ya_zhi_zhen
				.getLayoutParams();
		lpShuZhangYaZhiZhen.topMargin = shuzhangyaPointerIndexValue;
		img_shu_zhang_ya_zhi_zhen.setLayoutParams(lpShuZhangYaZhiZhen);

		RelativeLayout.LayoutParams lpShowSuoYaZhiZhen = (RelativeLayout.LayoutParams) img_shou_suo_ya_zhi_zhen
				.getLayoutParams();
		lpShowSuoYaZhiZhen.topMargin = (int) (shousuoyaPointerIndex - zhiZhenHeight / 2);
		img_shou_suo_ya_zhi_zhen.setLayoutParams(lpShowSuoYaZhiZhen);

		// The helpers place each label beside its pointer, and setSSYAndSZYFrameLocation then
		// spreads them apart if they overlap.
		int shuZhangYaFrameTopMargin = getShuZhangYaFrameLocaition(shuzhangyaPointerIndex);
		int ShowSuoYaFrameTopMargin = getShowSuoYaFrameLocation(shousuoyaPointerIndex);
		setSSYAndSZYFrameLocation(shuZhangYaFrameTopMargin,
				ShowSuoYaFrameTopMargin);

		RelativeLayout.LayoutParams lpResultLine = (RelativeLayout.LayoutParams) ll_result_line
				.getLayoutParams();
		// The result line runs from the systolic position down to the frame bottom less 4 dp: 600
		// - 252 - 12 = 336 px in the example.
		lpResultLine.height = (int) (maxHeight - shousuoyaPointerIndex - DensityUtils
				.dp2px(this, 4));
		ll_result_line.setLayoutParams(lpResultLine);

		RelativeLayout.LayoutParams lpZheXianDown = (RelativeLayout.LayoutParams) ll_zhe_xian_down
				.getLayoutParams();
		// The lower bend must end at the diastolic position, so its measured height is subtracted;
		// the upper bend starts at the systolic position.
		int hhhh = ll_zhe_xian_down.getMeasuredHeight();
		lpZheXianDown.topMargin = (int) (shuzhangyaPointerIndex - hhhh);
		ll_zhe_xian_down.setLayoutParams(lpZheXianDown);

		RelativeLayout.LayoutParams lpZheXianUp = (RelativeLayout.LayoutParams) ll_zhe_xian_up
				.getLayoutParams();
		lpZheXianUp.topMargin = (int) (shousuoyaPointerIndex);
		ll_zhe_xian_up.setLayoutParams(lpZheXianUp);

	}

	/**
	 * If the two label margins are closer than one systolic label height, they are pushed apart by
	 * the shortfall. With a 40 px label, margins 260 and 242 differ by 18, so 22 px is moved. The
	 * systolic label moves up, unless its margin is under one label height, in which case the
	 * diastolic label moves down instead.
	 */
	private void setSSYAndSZYFrameLocation(int szyTopMargin, int ssyTopMargin) {
		MLog.e("myDebug", "收缩压：" + ssyTopMargin + "    舒张压：" + szyTopMargin);
		int topMarginAbs = Math.abs(szyTopMargin - ssyTopMargin);
		if (topMarginAbs < shouSuoYaFrameHeight) {
			int topMarginMoveDistance = shouSuoYaFrameHeight - topMarginAbs;
			if (ssyTopMargin < shouSuoYaFrameHeight) {
				szyTopMargin += topMarginMoveDistance;
			} else {
				ssyTopMargin -= topMarginMoveDistance;
			}
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv_shu_zhang_ya_data
				.getLayoutParams();
		lp.topMargin = szyTopMargin;
		tv_shu_zhang_ya_data.setLayoutParams(lp);

		FrameLayout.LayoutParams lpShowSuoYaFrame = (FrameLayout.LayoutParams) tv_shou_suo_ya_data
				.getLayoutParams();
		lpShowSuoYaFrame.topMargin = ssyTopMargin;
		tv_shou_suo_ya_data.setLayoutParams(lpShowSuoYaFrame);

		MLog.e("yyg", "----【请求   语音播放】--->" + speechBuffer.toString());
		// Speech starts here, so it begins only after the gated layout, when the buffer already
		// holds the analysis.
		SpeechUtils.speech(this, speechBuffer.toString(), this);
	}

	/**
	 * Centers the diastolic label on the pointer, using integer halves of both heights, then
	 * clamps it between 0 and maxHeight minus the label height. With a 40 px label, 372 - 20 + 15
	 * = 367.
	 */
	private int getShuZhangYaFrameLocaition(float shuzhangyaPointerIndex) {
		int topMargin = (int) (shuzhangyaPointerIndex - shuZhangYaFrameHeight
				/ 2 + (float) (zhiZhenHeight / 2));
		if (topMargin < 0) {
			topMargin = 0;
		}
		if (topMargin >= maxHeight - shuZhangYaFrameHeight) {
			topMargin = (int) (maxHeight - shuZhangYaFrameHeight);
		}
		return topMargin;
	}

	/**
	 * Places the systolic label so its bottom sits one pointer height below the pointer position,
	 * clamped between 0 and maxHeight minus the label and pointer heights. In the example, 252 -
	 * 40 + 30 = 242, with a limit of 530.
	 */
	private int getShowSuoYaFrameLocation(float shousuoyaPointerIndex) {
		int topMargin = (int) (shousuoyaPointerIndex - shouSuoYaFrameHeight
				+ (float) (zhiZhenHeight));
		if (topMargin < 0) {
			topMargin = 0;
		}
		if (topMargin >= maxHeight - shouSuoYaFrameHeight - zhiZhenHeight) {
			topMargin = (int) (maxHeight - shouSuoYaFrameHeight - zhiZhenHeight);
		}
		return topMargin;
	}

	/**
	 * Builds the reading as JSON plus a medicine array and uploads both as strings under
	 * bloodPressure and Medicine. The reply tag leads to the local save in either callback.
	 */
	private synchronized void saveBloodPressureData(String date, String time)
			throws Exception {
		mDate = date;
		mTime = time;
		JSONObject json = new JSONObject();
		optionTime = System.currentTimeMillis();

		json.put("tel", UserInfo.getInstance().getTel());
		json.put("hypotension", diastole);
		json.put("hypertension", shrink);
		json.put("reportDate", date);
		json.put("reportTime", time);
		json.put("createTime", optionTime + "");
		json.put("heartRate", heartRate);
		json.put("remark", et_shu_ru_bei_zhu.getText().toString());
		json.put("inputType", "MeasureValue");
		// The upload reads the checkbox directly, while the local record uses isTakeMedicine,
		// which the callbacks set.
		json.put("isTakeMedicine", cb_take_medicine.isChecked() ? "T" : "F");
		JSONArray jarr = new JSONArray();
		// Rows come from splitting the comma-joined getters with limit -1, so empty fields keep
		// their slots and the three lists line up by index. When the box is unchecked each getter
		// returns an empty string, which still splits into one element, so the array holds one
		// object with an empty name, dosage and time.
		for (int i = 0; i < getTakeMedicineNameDetail().split(",", -1).length; i++) {
			JSONObject mJson = new JSONObject();
			try {
				mJson.put("medicineName", getTakeMedicineNameDetail()
						.split(",", -1)[i]);
				mJson.put("dsosage",
						getTakeMedicineDosageDetail().split(",", -1)[i]);
				mJson.put("takeDate", date);
				// Spaces from the picker format are removed, so "07 : 05" is sent as "07:05".
				mJson.put("takeTime", getTakeMedicineTimeDetail().split(",", -1)[i]
						.replace(" ", ""));
			} catch (JSONException e) {
				exception(e);
			}
			jarr.put(mJson);
		}

		String jStr = json.toString();
		String mjStr = jarr.toString();
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put("bloodPressure", jStr);
		params.put("Medicine", mjStr);
		memberAppProvider.uploadBloodPressureToServer(
				"uploadBloodPressureToServer", params);
	}

	/**
	 * Stores the reading with the joined medicine strings unchanged, so times keep their spaces,
	 * together with the yes or no tag passed by the callback. The time mode is derived from the
	 * report time.
	 */
	private void saveBloodPressureToDB(String memberId, String user_account,
			String date, String time, String timeMillis, String uploadingTag) {
		BloodPressureBean bean = new BloodPressureBean();
		bean.setUploading_tag(uploadingTag);
		bean.setTime_mode(getTimeModeByTime(time));
		bean.setMember_id(memberId);// 用户的id
		bean.setInput_from("MeasureValue");// 输入的渠道
		bean.setDescription(et_shu_ru_bei_zhu.getText().toString());// 用户的备注
		bean.setDiastole_pressure(diastole + "");// 用户的舒张压
		bean.setShrink_pressure(shrink + "");// 用户的收缩压
		bean.setHeart_rate(heartRate + "");// 心率
		bean.setUser_account(user_account);
		bean.setSelected_date(date);
		bean.setSelected_time(time);
		bean.setTimestamp(timeMillis);
		bean.setIs_take_medicine(isTakeMedicine);
		bean.setMedicine_name(getTakeMedicineNameDetail());
		bean.setMedicine_dosage(getTakeMedicineDosageDetail());
		bean.setTake_medicine_time(getTakeMedicineTimeDetail());
		MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(
				bean);
	}

	/**
	 * Maps an HH:mm string to a period: hours 5 to 11 give 1, 12 to 17 give 2, and 0 to 4 or 18 to
	 * 23 give 3. E.g. 08:30 gives 1, 13:05 gives 2 and 20:00 gives 3. An empty string or one
	 * without a colon gives 1, and a non-numeric hour throws NumberFormatException.
	 */
	private int getTimeModeByTime(String time) {
		int i = 1;
		if (!TextUtils.isEmpty(time) && time.contains(":")) {
			int hour = Integer.parseInt(time.split(":")[0]);
			if (hour < 5 || hour >= 12) {
				i = 1;
				if (hour >= 12 && hour < 18) {
					i = 2;
				} else {
					i = 3;
				}
			}

		}
		return i;
	}

	/**
	 * Joins the names of the first count rows with commas, or returns an empty string when the
	 * medicine box is unchecked. The dosage and time getters follow the same pattern, so positions
	 * match across the three.
	 */
	private String getTakeMedicineNameDetail() {
		String result = "";
		if (cb_take_medicine.isChecked()) {
			switch (count) {
			case 1:
				result = et_medicine_name_one.getText().toString();
				break;
			case 2:
				result = et_medicine_name_one.getText().toString() + ","
						+ et_medicine_name_tow.getText().toString();
				break;
			case 3:
				result = et_medicine_name_one.getText().toString() + ","
						+ et_medicine_name_tow.getText().toString() + ","
						+ et_medicine_name_three.getText().toString();
				break;
			case 4:
				result = et_medicine_name_one.getText().toString() + ","
						+ et_medicine_name_tow.getText().toString() + ","
						+ et_medicine_name_three.getText().toString() + ","
						+ et_medicine_name_four.getText().toString();
				break;
			case 5:
				result = et_medicine_name_one.getText().toString() + ","
						+ et_medicine_name_tow.getText().toString() + ","
						+ et_medicine_name_three.getText().toString() + ","
						+ et_medicine_name_four.getText().toString() + ","
						+ et_medicine_name_five.getText().toString();
				break;
			}
		}
		return result;
	}

	/**
	 * Dosages of the first count rows joined by commas, empty when unchecked, aligned with the
	 * names by position.
	 */
	private String getTakeMedicineDosageDetail() {
		String result = "";
		if (cb_take_medicine.isChecked()) {
			switch (count) {
			case 1:
				result = et_medicine_dosage_one.getText().toString();
				break;
			case 2:
				result = et_medicine_dosage_one.getText().toString() + ","
						+ et_medicine_dosage_tow.getText().toString();
				break;
			case 3:
				result = et_medicine_dosage_one.getText().toString() + ","
						+ et_medicine_dosage_tow.getText().toString() + ","
						+ et_medicine_dosage_three.getText().toString();
				break;
			case 4:
				result = et_medicine_dosage_one.getText().toString() + ","
						+ et_medicine_dosage_tow.getText().toString() + ","
						+ et_medicine_dosage_three.getText().toString() + ","
						+ et_medicine_dosage_four.getText().toString();
				break;
			case 5:
				result = et_medicine_dosage_one.getText().toString() + ","
						+ et_medicine_dosage_tow.getText().toString() + ","
						+ et_medicine_dosage_three.getText().toString() + ","
						+ et_medicine_dosage_four.getText().toString() + ","
						+ et_medicine_dosage_five.getText().toString();
				break;
			}
		}
		return result;
	}

	/**
	 * Times of the first count rows joined by commas, empty when unchecked. The save check
	 * searches this joined text for the placeholder, so one unset row blocks saving.
	 */
	private String getTakeMedicineTimeDetail() {
		String result = "";
		if (cb_take_medicine.isChecked()) {
			switch (count) {
			case 1:
				result = tv_selected_time_one.getText().toString();
				break;
			case 2:
				result = tv_selected_time_one.getText().toString() + ","
						+ tv_selected_time_tow.getText().toString();
				break;
			case 3:
				result = tv_selected_time_one.getText().toString() + ","
						+ tv_selected_time_tow.getText().toString() + ","
						+ tv_selected_time_three.getText().toString();
				break;
			case 4:
				result = tv_selected_time_one.getText().toString() + ","
						+ tv_selected_time_tow.getText().toString() + ","
						+ tv_selected_time_three.getText().toString() + ","
						+ tv_selected_time_four.getText().toString();
				break;
			case 5:
				result = tv_selected_time_one.getText().toString() + ","
						+ tv_selected_time_tow.getText().toString() + ","
						+ tv_selected_time_three.getText().toString() + ","
						+ tv_selected_time_four.getText().toString() + ","
						+ tv_selected_time_five.getText().toString();
				break;
			}
		}
		return result;
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

	}

	/**
	 * Both finished and failed speech end here and reset the icon to start, so the next tap
	 * replays the whole buffer.
	 */
	@Override
	public void onCompleted(SpeechError error) {
		isPlay = false;
		rightIv.setImageResource(R.drawable.start_play);
	}

	@Override
	public void onEvent(int eventType, int firstArg, int secondArg, Bundle extras) {

	}

	/**
	 * Begin and resume mark speech as playing with the stop icon, and pause marks it stopped, so
	 * taps always match the synthesizer's state.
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
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onSpeakResumed() {
		isPlay = true;
		rightIv.setImageResource(R.drawable.stop_play);
	}

	/**
	 * A score reply is parsed and passed to setValue. An upload reply sets the medicine flag,
	 * saves locally with tag yes, shows a toast and closes. Any exception from either branch is
	 * reported and followed by setValue(-1), so the analysis still appears when the score reply
	 * cannot be parsed.
	 */
	@Override
	public void handleActionSuccess(String httpTag, Object responseObject) {
		try {
			if ("getMyPQSI".equals(httpTag)) {
				double pqsi = parsingResult(responseObject.toString());
				setValue(pqsi);
			} else if ("uploadBloodPressureToServer".equals(httpTag)) {
				if (cb_take_medicine.isChecked()) {
					isTakeMedicine = "T";
				}
				saveBloodPressureToDB(UserInfo.getInstance().getMemberID()
						+ "", UserInfo.getInstance().getTel(), mDate, mTime,
						optionTime + "", "yes");
				showToast("保存成功");
				finishActivity();
			}

		} catch (Exception e) {
			exception(e);
			setValue(-1);
		}
	}

	/**
	 * A failed score request falls back to setValue(-1), which selects the good-sleep variants. A
	 * failed upload still saves the reading locally with tag no and closes the screen, and any
	 * other tag goes to the base class.
	 */
	@Override
	public void handleActionError(String httpTag, Object object) {
		if ("getMyPQSI".equals(httpTag)) {
			setValue(-1);
		} else if ("uploadBloodPressureToServer".equals(httpTag)) {
			if (cb_take_medicine.isChecked()) {
				isTakeMedicine = "T";
			}
			getSharedPreferences("PatientSetting", MODE_PRIVATE);
			saveBloodPressureToDB(UserInfo.getInstance().getMemberID() + "",
					UserInfo.getInstance().getTel(), mDate, mTime,
					optionTime + "", "no");
			showToast("已保存至本地");
			finishActivity();
		} else {
			super.handleActionError(httpTag, object);
		}
	}
}

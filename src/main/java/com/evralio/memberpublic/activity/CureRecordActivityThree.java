/*
 * Shows the record of one finished consultation for an order. The order and doctor ids are read
 * from the launching intent and the prescription is queried by order. When the reply arrives it is
 * stored in resultBean, and a message to a handler fills the doctor card, visit date, diagnosis,
 * plan and history fields. The click handlers read resultBean for doctor details, chat and drug
 * delivery. The plan and basic-info sections fold and unfold, and the plan text can be copied to
 * the clipboard.
 */
package com.evralio.memberpublic.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.LinePrescriptionBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CureRecordActivityThree extends BaseMemberActivity {
	/**
	 * Message code that makes mHandler call setDataToView.
	 */
	private static final int UPDATE_VIEW = 0x0;
	private LinePrescriptionProvider linePrescriptionProvider = null;
	/**
	 * Prescription from the last successful query; it stays null until that reply arrives, and the
	 * click handlers read their ids from it.
	 */
	private LinePrescriptionBean resultBean = null;
	/**
	 * Doctor id from the intent. It is used for the doctor detail screen and as the chat receiver,
	 * never for the prescription query.
	 */
	private String doctorId = null;
	/**
	 * Order id from the intent; it is the only key the prescription query sends.
	 */
	private String orderId = null;
	private TextView doctorName = null;
	private TextView doctorPost = null;
	private TextView doctorHospitalName = null;
	private TextView doctorOffice = null;
	private TextView visitTime = null;
	private ImageView doctorAvatar = null;
	private View skipPlanLayout = null;
	private TextView closeOrOpenSkipPlan = null;
	private TextView cureDiagnoseDetail = null;
	private TextView possibleSymptom = null;
	private TextView skipPlanResult = null;
	private TextView dietImprove = null;
	private TextView sportsImprove = null;
	private TextView historyOfAllergy=null;
	private TextView historyFamily=null;
	private View basicStillLayout = null;
	private TextView closeOrOpenBasicStill = null;
	private TextView basicStillContent = null;
	private TextView operationHistory=null;
	private TextView tv_data_null_show=null;
	private DrugDeliveryProvider mProvider = null;

	@Override
	public void initViewFromXML(Bundle arg0) throws Exception {
		// getStringExtra returns null when the extra is absent, so a missing id passes on as null.
		doctorId = getIntent().getStringExtra("doctorID");
		orderId = getIntent().getStringExtra("orderId");
		// Both providers get this activity as context and as the receiver of their results, which
		// arrive in handleActionSuccess.
		linePrescriptionProvider = new LinePrescriptionProvider(this,this);
		mProvider = new DrugDeliveryProvider(this,this);
		TextView title = (TextView) F(R.id.tv_title_text);
		title.setText(getString(R.string.already_see_doctor));
		doctorAvatar = (ImageView) findViewById(R.id.doctorAvatar);
		doctorName = (TextView) findViewById(R.id.doctorName);
		doctorPost = (TextView) findViewById(R.id.doctorPost);
		doctorHospitalName = (TextView) findViewById(R.id.doctorHospitalName);
		doctorOffice = (TextView) findViewById(R.id.doctorOffice);
		visitTime = (TextView) findViewById(R.id.visitTime);
		cureDiagnoseDetail = (TextView) findViewById(R.id.cureDiagnoseDetail);
		possibleSymptom = (TextView) findViewById(R.id.possibleSymptom);
		skipPlanResult = (TextView) findViewById(R.id.skipPlanResult);
		dietImprove = (TextView) findViewById(R.id.dietImprove);
		sportsImprove = (TextView) findViewById(R.id.sportsImprove);
		skipPlanLayout = findViewById(R.id.skipPlanLayout);
		closeOrOpenSkipPlan = (TextView) findViewById(R.id.closeOrOpenSkipPlan);
		basicStillContent = (TextView) findViewById(R.id.basicStillContent);
        historyOfAllergy = (TextView)findViewById(R.id.historyOfAllergy);
		operationHistory = (TextView)findViewById(R.id.operationHistory);
		historyFamily = (TextView)findViewById(R.id.historyFamily);
		basicStillLayout = findViewById(R.id.basicStillLayout);
		closeOrOpenBasicStill = (TextView) findViewById(R.id.closeOrOpenBasicStill);
		tv_data_null_show = (TextView)findViewById(R.id.tv_data_null_show);
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		// The request key is spelled "orderID" even though the intent extra read earlier is
		// "orderId".
		params.put("orderID", orderId);
		// handleActionSuccess matches this tag string to recognise the reply, so the two literals
		// must stay identical.
		linePrescriptionProvider.queryLinePrescriptionByOrder("queryLinePrescriptionByOrder", params);
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		super.handleActionSuccess(httpTag, object);
		try {
			if ("queryLinePrescriptionByOrder".equals(httpTag)) {
				// 查询处方
				if (object != null) {
					// resultBean is assigned before the message is sent, so setDataToView sees the
					// new bean when the handler runs it.
					resultBean = (LinePrescriptionBean) object;
					mHandler.sendEmptyMessage(UPDATE_VIEW);
					tv_data_null_show.setVisibility(View.GONE);
				}else{
					// A null reply leaves resultBean unchanged and only shows the no-data label.
					tv_data_null_show.setVisibility(View.VISIBLE);
				}
			} else if ("getSendMedicine".equals(httpTag)) {
				// A reply counts as "no delivery arranged yet" when it is null, empty or the
				// literal text "null". Anything else is treated as an existing delivery.
				if (object == null || TextUtils.isEmpty(object.toString()) || "null".equals(object.toString())) {
					// The selection screen is looked up by name under the app's package; if the
					// class is absent, the ClassNotFoundException goes to exception(e).
					Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity.SelectDrugDeliveryEnterpriseActivity"));
					// resultBean is only set by a successful prescription query; the drug
					// button sends no request until it is set.
					intent.putExtra("prescriptionID", resultBean.getObjectID());
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, DrugDeliveryStatusActivity.class);
					intent.putExtra("prescriptionID", resultBean.getObjectID());
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void fillView() throws Exception {
		// 设置默认方案状态是展开的
		openSkipPlan();
		// 设置基本情况默认为收起的
		closeBasicStill();
	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		closeOrOpenSkipPlan.setOnClickListener(this);
		closeOrOpenBasicStill.setOnClickListener(this);
		findViewById(R.id.doctorLayout).setOnClickListener(this);
		findViewById(R.id.toAdvice).setOnClickListener(this);
		findViewById(R.id.drugDistribution).setOnClickListener(this);
		findViewById(R.id.copyPlan).setOnClickListener(this);

	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {

			// This check stands apart from the else-if chain below; after it matches, the chain
			// still runs but no other id can match.
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			}
			// 收起或是展开方案
			if (v.getId() == R.id.closeOrOpenSkipPlan) {
				if (skipPlanLayout.getVisibility() == View.VISIBLE) {
					closeSkipPlan();
				} else {
					openSkipPlan();
				}
			}
			// 收起或是展开基本情况
			else if (v.getId() == R.id.closeOrOpenBasicStill) {
				if (basicStillLayout.getVisibility() == View.VISIBLE) {
					closeBasicStill();
				} else {
					openBasicStill();
				}
			}
			// 医生详情
			else if (v.getId() == R.id.doctorLayout) {
				Intent intent = new Intent(this, DoctorDetailActivity.class);
				// Prefixing "" turns a null head icon into the text "null" rather than passing a
				// null extra.
				intent.putExtra("headIconID", "" + resultBean.getHeadIcon());
				intent.putExtra("doctorID", doctorId);
				startActivity(intent);
			}
			// 问医生
			else if (v.getId() == R.id.toAdvice) {
				// The chat opens only when the doctor's chat user id is non-empty and not the
				// literal "null"; otherwise the click does nothing.
				if(!TextUtils.isEmpty(resultBean.getUserID())&&!"null".equals(resultBean.getUserID())){
				Intent intentMessage = new Intent(this, ChatActivity.class);
				intentMessage.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intentMessage.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);// 语音缓冲文件路径
				String time = HttpUtils.getSystemTime();
				// One signature, built from the secret key and the current time, is shared by both
				// avatar URLs below.
				String S2 = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
				// The doctor's avatar URL uses the same query pattern as in setDataToView: app id,
				// signature, login token, then the head icon object id.
				String receiveUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A="
						+ HttpMethodPublicConstants.getAppId() + "&S=" + S2 + "&T=" + UserInfo.getInstance().getToken()+ "&objectID=" + resultBean.getHeadIcon();
				intentMessage.putExtra("receiveUserId", doctorId);
				intentMessage.putExtra("receiveUserName", resultBean.getRealName());
				intentMessage.putExtra("receiveUserAvatar", receiveUserAvatar);
				intentMessage.putExtra("receiveIMId", resultBean.getUserID());
				intentMessage.putExtra("receiveIdentity", "0");

				// The user's own avatar URL carries no objectID parameter, only app id, signature
				// and token.
				String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A="
						+ HttpMethodPublicConstants.getAppId() + "&S=" + S2 + "&T=" + UserInfo.getInstance().getToken();
				intentMessage.putExtra("sendUserId",  UserInfo.getInstance().getUserID());// 登录id
				intentMessage.putExtra("sendUserName",  UserInfo.getInstance().getRealName());
				intentMessage.putExtra("sendUserAvatar", sendUserAvatar);
				intentMessage.putExtra("sendIMId",  UserInfo.getInstance().getAppID());
				intentMessage.putExtra("sendIdentity", "1");// 患者
				// 跳转到问医生聊天界面
				startActivity(intentMessage);
				}
			}
			// 分配药品
			else if (v.getId() == R.id.drugDistribution && resultBean != null) {
				showLoadingDialog("");
				// The reply comes back under the tag "getSendMedicine" and is branched on in
				// handleActionSuccess.
				mProvider.getSendMedicine("getSendMedicine", "" + resultBean.getObjectID());
			}
			// 复制方案
			else if (v.getId() == R.id.copyPlan) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				// The displayed text is copied, so an empty plan copies the placeholder "无".
				cmb.setText(skipPlanResult.getText().toString());
				showToast("方案复制成功" );
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cure_record_two;
	}

	@Override
	protected int getTitleId() {
		// Zero here; the title text is set directly in initViewFromXML.
		return 0;
	}

	/**
	 * 收起药房方案
	 * 
	 * @throws Exception
	 */
	private void closeSkipPlan() throws Exception {
		// Visibility is the only state of each section: onButtonClick reads it to choose between
		// open and close, so each pair must set the label and icon to match it.
		skipPlanLayout.setVisibility(View.GONE);
		closeOrOpenSkipPlan.setText("展开");
		closeOrOpenSkipPlan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0);
	}

	/**
	 * 展开方案
	 * 
	 * @throws Exception
	 */
	private void openSkipPlan() throws Exception {
		skipPlanLayout.setVisibility(View.VISIBLE);
		closeOrOpenSkipPlan.setText("收起");
		closeOrOpenSkipPlan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
	}

	/**
	 * 收起基本情况
	 * 
	 * @throws Exception
	 */
	private void closeBasicStill() throws Exception {
		basicStillLayout.setVisibility(View.GONE);
		closeOrOpenBasicStill.setText("展开");
		closeOrOpenBasicStill.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0);
	}

	/**
	 * 展开基本情况
	 * 
	 * @throws Exception
	 */
	private void openBasicStill() throws Exception {
		basicStillLayout.setVisibility(View.VISIBLE);
		closeOrOpenBasicStill.setText("收起");
		closeOrOpenBasicStill.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
	}

	/**
	 * A Handler made with the no-argument constructor binds to the looper of the thread that
	 * creates it. Because this field is set when the activity is built, messages are handled on
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case UPDATE_VIEW:
					setDataToView();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				exception(e);
			}
		};
	};

	private void setDataToView() throws Exception {
		// setDataToView is reached only through UPDATE_VIEW, which is sent only after resultBean
		// is set, so the else branch guards against a cleared bean.
		if (resultBean != null) {
			tv_data_null_show.setVisibility(View.GONE);
			// The signature is rebuilt from the current time on each fill.
			String S2 = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
			String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId()
					+ "&S=" + S2 + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + resultBean.getHeadIcon();
			GlideImageLoaderUtils.getInstance().loadUrlImage(this, doctorAvatar, url);
			// Each text field falls back to "无" when the bean value is empty or the literal text
			// "null"; a value such as "Ward 3" is shown unchanged.
			doctorName.setText(TextUtils.isEmpty(resultBean.getRealName()) || "null".equals(resultBean.getRealName()) ? "无" : resultBean.getRealName());
			// The title goes through MemberPubulicUtil.getDoctorTitle with no "无" fallback here,
			// so any empty-value text comes from that helper.
			doctorPost.setText(MemberPubulicUtil.getDoctorTitle(resultBean.getTitle()));
			doctorHospitalName.setText(TextUtils.isEmpty(resultBean.getHospital())||"null".equals(resultBean.getHospital()) ? "无" : resultBean.getHospital());
			doctorOffice.setText(TextUtils.isEmpty(resultBean.getDepartment()) || "null".equals(resultBean.getDepartment()) ? "无" : resultBean.getDepartment());
			// SimpleDateFormat uses the device's default time zone. A plan date of 86400000 ms
			// shows as "就诊时间：1970-01-02" under UTC but can fall on another day in other zones.
			@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(resultBean.getPlanDate());
			// Only the calendar date is shown; the time of day in planDate is dropped.
			visitTime.setText("就诊时间：" + formatter.format(calendar.getTime()));
			cureDiagnoseDetail.setText(TextUtils.isEmpty(resultBean.getDetail()) || "null".equals(resultBean.getDetail()) ? "无" : resultBean.getDetail());
			possibleSymptom.setText(TextUtils.isEmpty(resultBean.getDiagnosis()) || "null".equals(resultBean.getDiagnosis()) ? "无" : resultBean.getDiagnosis());
			skipPlanResult.setText(TextUtils.isEmpty(resultBean.getNote()) ||"null".equals(resultBean.getNote())?"无":resultBean.getNote());
			dietImprove.setText(TextUtils.isEmpty(resultBean.getDietary())||"null".equals(resultBean.getDietary())?"无":resultBean.getDietary());
			sportsImprove.setText(TextUtils.isEmpty(resultBean.getSports())||"null".equals(resultBean.getSports())?"无":resultBean.getSports());
			basicStillContent.setText(TextUtils.isEmpty(resultBean.getDescription()) ||"null".equals(resultBean.getDescription())?"无":resultBean.getDescription());
			historyOfAllergy.setText(TextUtils.isEmpty(resultBean.getAllergyHistory()) ||"null".equals(resultBean.getAllergyHistory())?"无":resultBean.getAllergyHistory());
			operationHistory.setText(TextUtils.isEmpty(resultBean.getOperationHistory())||"null".equals(resultBean.getOperationHistory())?"无":resultBean.getOperationHistory());
			historyFamily.setText(TextUtils.isEmpty((resultBean.getRunsInFamilies()))||"null".equals(resultBean.getRunsInFamilies())?"无":resultBean.getRunsInFamilies());
		}else{
			tv_data_null_show.setVisibility(View.VISIBLE);
		}
	}
}

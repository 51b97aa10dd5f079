/*
 * Shows one drug-delivery order, found by the prescription ID in the launching intent, and lets
 * the user change the address, cancel, pay, confirm receipt, comment and open logistics or image
 * details. initData requests the order through DrugDeliveryProvider. handleActionSuccess tells
 * responses apart by the string tag sent with each request, keeps the order in resultBean and
 * posts UPDATE_UI_BY_DATA to mHandler, which runs updateUiByData. That method fills the text
 * fields, hides every status-dependent section in resetUI, reopens only those the current status
 * needs in updateUiByStatus, and starts an express query when a serial number is present. Most
 * click handlers read resultBean, so the order must have loaded before they run.
 */
package com.evralio.memberpublic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.view.MenuGridView;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.kangs.activity.PhotoWallActivity;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.OrderStatus;
import com.evralio.memberpublic.PayResultParams;
import com.evralio.memberpublic.PayType;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.DrugDeliveryStatusGridViewAdapter;
import com.evralio.memberpublic.bean.DrugDeliveryAddressBean;
import com.evralio.memberpublic.bean.DrugDeliveryOrderStatus;
import com.evralio.memberpublic.bean.DrugDeliveryStatusBean;
import com.evralio.memberpublic.bean.LogisticsDetailItemBaseBean;
import com.evralio.memberpublic.bean.LogisticsDetailItemBean;
import com.evralio.memberpublic.bean.PayResult;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.memberHttpProvider.ExpressProvider;
import com.evralio.memberpublic.memberHttpProvider.PayProvider;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.util.DownloadImageUtils;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DrugDeliveryStatusActivity extends BaseMemberActivity{

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the address picker and the
	 * comment screen apart by these.
	 */
	private static final int REQUEST_COMMENT = 2;
	private static final int REQUEST_SELECT_ADDRESS = 1;
	/**
	 * Message codes for mHandler; each what value selects one branch in handleMessage.
	 */
	private static final int SDK_PAY_FLAG = 4;//支付宝支付
	private static final int TO_PAY_RESULT = 5;
	private TextView deliveryNickName = null;
	private TextView deliveryPhone = null;
	private TextView deliveryAddressDesc = null;
	private View rightBtn = null;
	private DrugDeliveryProvider mProvider = null;
	/**
	 * Stays 0 when the launching intent carries no prescriptionID extra; every order request sends
	 * it as a string.
	 */
	private long prescriptionID = 0;

	private static final int UPDATE_UI_BY_DATA = 0;
	private static final int UPDATE_EXPRESS = 3;
	private DrugDeliveryStatusBean resultBean = null;

	private TextView orderGenerateTime = null;
	private TextView pricingTime = null;
	private TextView pricingStatusName = null;
	private TextView pricingPrompt = null;
	private View pricingClearOrder = null;
	private View pricingItemMark = null;
	private View pricingItemCurrentMark = null;

	private View payStatusLayout = null;
	private TextView payTime = null;

	private View bottomRootLayout = null;

	private View logisticsLayout = null;
	private View logisticsLine = null;
	private TextView logisticsAddress = null;
	private TextView logisticsTime = null;

	private TextView pictureTitle = null;

	private View payExplain = null;
	private TextView payAgreement = null;
	/**
	 * Starts true and is flipped by each tap on payAgreement; payment is refused while it is
	 * false.
	 */
	private boolean isSuerPayAgreement = true;

	private TextView orderNum = null;

	private View mClearOrderAndPayLayout = null;
	private View mCommentAndSuerRecipientLayout = null;

	private TextView mTotalCost = null;
	private TextView mMedicalCost = null;
	private TextView mTransitCost = null;

	private MenuGridView mGridView = null;
	/**
	 * The adapter is built with this same list instance, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<String> mGridViewData = new ArrayList<String>();
	private DrugDeliveryStatusGridViewAdapter mGridViewAdapter = null;

	/**
	 * Formats epoch-millisecond operate times to minute precision (year-month-day hour:minute) for
	 * the three status-time labels.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private BroadcastReceiver myBroadcastReceiver = null;

	private Button mCommentButton = null;
	private Button suerRecipientButton = null;

	/**
	 * Null until the express query returns; both showLogisticsUi and the logistics click check for
	 * null before using it.
	 */
	private LogisticsDetailItemBaseBean resultExpressBean = null;
	private ExpressProvider expressProvider = null;

	//支付相关
	private View selectPayTypeLayout = null;
	/**
	 * Null until a payment radio button is checked; the pay button reads it both when requesting
	 * parameters and again when they arrive.
	 */
	private PayType selectedPayType = null;
	private PayProvider payProvider = null;
	/**
	 * Single dispatch point that brings order data, express data and the Alipay result back onto
	 * the thread of this handler's looper before touching views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case UPDATE_UI_BY_DATA:
						updateUiByData();
						break;
					case UPDATE_EXPRESS:
						showLogisticsUi();
						break;
					case SDK_PAY_FLAG:
						@SuppressWarnings("unchecked")
						Map<String, String> result = (Map<String, String>) msg.obj;
						PayResult payResult = new PayResult(result);
						// 支付宝返回的支付状态码：6001 取消支付
						String resultStatus = payResult.getResultStatus();
						// Only a status of "6001" counts as a cancel; every other status, failures
						// included, takes the completion path.
						if ("6001".endsWith(resultStatus)) {
							showToast("您已取消支付。");
						} else {
							showToast("支付完成，正在跳转页面请耐心等待。");
							// TO_PAY_RESULT arrives 2000 ms later and opens PayResultActivity, so
							// the toast stays visible before the screen changes.
							mHandler.sendEmptyMessageDelayed(TO_PAY_RESULT, 2000);
						}

						break;
					case TO_PAY_RESULT:
						Intent intent = new Intent(DrugDeliveryStatusActivity.this, PayResultActivity.class);
						// Always "aliPay" here, because only the Alipay path posts SDK_PAY_FLAG
						// and, from there, TO_PAY_RESULT.
						intent.putExtra("payType", "aliPay");
						startActivity(intent);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// A failing UI update is passed to exception() so it does not propagate out of
				// handleMessage.
				exception(e);
			}
		}
	};



	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		//非指定应用隐藏微信支付
		if(BaseMemberApplication.getInstance().getAppTag() != 1){
			// With the radio hidden, selectedPayType can become WX_PAY only when the app tag is 1.
			F(R.id.rb_wechat_pay).setVisibility(View.GONE);
		}
		expressProvider = new ExpressProvider(this, this);
		mProvider = new DrugDeliveryProvider(this, this);
		payProvider = new PayProvider(this, this);
		// Falls back to 0 when the extra is missing.
		prescriptionID = getIntent().getLongExtra("prescriptionID", 0);
		((TextView) F(R.id.tv_title_text)).setText("药品配送");
		deliveryNickName = (TextView) findViewById(R.id.deliveryNickName);
		deliveryPhone = (TextView) findViewById(R.id.deliveryPhone);
		deliveryAddressDesc = (TextView) findViewById(R.id.deliveryAddressDesc);
		rightBtn = findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		ImageView rightIv = (ImageView) findViewById(R.id.rightIv);
		rightIv.setImageResource(R.drawable.contact_customer_service_icon);

		orderGenerateTime = (TextView) findViewById(R.id.orderGenerateTime);
		pricingTime = (TextView) findViewById(R.id.pricingTime);
		pricingStatusName = (TextView) findViewById(R.id.pricingStatusName);
		pricingItemMark = findViewById(R.id.pricingItemMark);
		pricingItemCurrentMark = findViewById(R.id.pricingItemCurrentMark);

		payStatusLayout = findViewById(R.id.payStatusLayout);
		payTime = (TextView) findViewById(R.id.payTime);

		pricingPrompt = (TextView) findViewById(R.id.pricingPrompt);
		pricingClearOrder = findViewById(R.id.pricingClearOrder);

		bottomRootLayout = findViewById(R.id.bottomRootLayout);

		logisticsLayout = findViewById(R.id.logisticsLayout);
		logisticsLine = findViewById(R.id.logisticsLine);
		logisticsAddress = (TextView) findViewById(R.id.logisticsAddress);
		logisticsTime = (TextView) findViewById(R.id.logisticsTime);

		pictureTitle = (TextView) findViewById(R.id.pictureTitle);

		payExplain = findViewById(R.id.payExplain);
		payAgreement = (TextView) findViewById(R.id.payAgreement);

		orderNum = (TextView) findViewById(R.id.orderNum);

		mClearOrderAndPayLayout = findViewById(R.id.mClearOrderAndPayLayout);

		selectPayTypeLayout = findViewById(R.id.selectPayTypeLayout);

		mCommentAndSuerRecipientLayout = findViewById(R.id.mCommentAndSuerRecipientLayout);

		mTotalCost = (TextView) findViewById(R.id.mTotalCost);
		mMedicalCost = (TextView) findViewById(R.id.mMedicalCost);
		mTransitCost = (TextView) findViewById(R.id.mTransitCost);

		mGridView = (MenuGridView) findViewById(R.id.mGridView);

		mCommentButton = (Button) findViewById(R.id.mCommentButton);
		suerRecipientButton = (Button) findViewById(R.id.suerRecipientButton);

		myBroadcastReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy; both calls must stay paired, or the
		// receiver leaks or the unregister call fails.
		registerReceiver(myBroadcastReceiver, new IntentFilter("PAY_DRUG_CHARGE_SUCCESS"));
	}

	@Override
	public void initData() throws Exception {
		// The loading dialog is keyed by the same tag as the request.
		showLoadingDialog("getSendMedicine");
		// Concatenating with "" turns the long ID into the string the provider expects.
		mProvider.getSendMedicine("getSendMedicine", (prescriptionID + ""));
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		findViewById(R.id.refreshData).setOnClickListener(this);
		findViewById(R.id.addressLayout).setOnClickListener(this);
		findViewById(R.id.clearOrderBotton).setOnClickListener(this);
		findViewById(R.id.payBotton).setOnClickListener(this);
		findViewById(R.id.linkCustomerService).setOnClickListener(this);
		mCommentButton.setOnClickListener(this);
		suerRecipientButton.setOnClickListener(this);

		rightBtn.setOnClickListener(this);
		payAgreement.setOnClickListener(this);
		pricingClearOrder.setOnClickListener(this);
		logisticsLayout.setOnClickListener(this);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picture names are turned into full URLs on every tap, and the tapped position is
				// passed so PhotoWallActivity opens at that image.
				ArrayList<String> urls = new ArrayList<String>();
				if (mGridViewData != null && !mGridViewData.isEmpty()) {
					for (String s : mGridViewData){
						urls.add(DownloadImageUtils.getImageUrl(s));
					}
				}
				Intent intent = new Intent(DrugDeliveryStatusActivity.this, PhotoWallActivity.class);
				intent.putStringArrayListExtra("mData",urls);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		RadioGroup rg_pay_btn_group = (RadioGroup) findViewById(R.id.rg_pay_btn_group);
		rg_pay_btn_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves the previous selectedPayType unchanged.
				int radioBtn = group.getCheckedRadioButtonId();
				if (radioBtn == R.id.rb_wechat_pay) {//微信支付
					selectedPayType = PayType.WX_PAY;
				} else if (radioBtn == R.id.rb_alipay_pay) {//支付宝支付
					selectedPayType = PayType.ALI_PAY;
				}
			}
		});
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if(v.getId() == R.id.rl_back){
				finishActivity();
			}

			if(v.getId() == R.id.linkCustomerService){
				//客服 聊天
				Intent intent = new Intent(this, ChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);

				String time = HttpUtils.getSystemTime();
				// myKey is derived from the secret key and the current system time, and is sent as
				// the S parameter with the app id (A) and the user token (T) in the avatar
				// download URL.
				String myKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);

				// The receiver fields describe the customer-service side of the chat; identity "2"
				// marks customer service and "1" marks the individual user.
				intent.putExtra("receiveUserId", "this is customer service.");
				intent.putExtra("receiveUserName",BaseMemberApplication.getInstance().getAppName()+"客服");//显示的名字
				intent.putExtra("receiveUserAvatar", PublicConstants.CUSTOMER_SERVICE_ICON+"");
				intent.putExtra("receiveIMId", PublicConstants.CUSTOMER_SERVICE_IM_ID);
				intent.putExtra("receiveIdentity","2");//2客服

				//下载头像需要的参数
				String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10")+"?A="+HttpMethodPublicConstants.getAppId()+"&S="+myKey+"&T="+UserInfo.getInstance().getToken();

				intent.putExtra("sendUserId",UserInfo.getInstance().getUserID());
				intent.putExtra("sendUserName",UserInfo.getInstance().getRealName());//显示的名字
				intent.putExtra("sendUserAvatar",sendUserAvatar);//显示的头像。url
				intent.putExtra("sendIMId", UserInfo.getInstance().getAppID());
				intent.putExtra("sendIdentity","1");//1个人
				startActivity(intent);
			}else if(v.getId() == R.id.addressLayout){//修改地址
				// An address change is allowed only before payment (ORDER_WAITING or
				// ORDER_UNPAID); the chosen address comes back through onActivityResult under
				// REQUEST_SELECT_ADDRESS.
				String orderStatus = resultBean.getStatus();
				if(OrderStatus.ORDER_UNPAID.isEquals(orderStatus)
						||OrderStatus.ORDER_WAITING.isEquals(orderStatus)) {
					Intent intent = new Intent(DrugDeliveryStatusActivity.this, AddressManagerActivity.class);
					startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
				}else{
					showToast("订单当前状态不容许修改送药地址。");
				}
			}else if(v.getId() == R.id.rightBtn){//联系客服
				ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
				contactCustomerServiceDialog.show(getSupportFragmentManager(), "contactCustomerServiceDialog");
			}else if(v.getId() == R.id.refreshData){//刷新数据
				// Refreshing reruns the full order request, which rebuilds the whole screen on
				// success.
				initData();
			}else if(v.getId() == R.id.clearOrderBotton || v.getId() == R.id.pricingClearOrder){//取消订单
				showLoadingDialog("cancelMedicineOrder");
				// The bottom cancel button and the cancel button in the pricing section send the
				// same request, handled under the cancelMedicineOrder tag.
				mProvider.cancelMedicineOrder("cancelMedicineOrder", resultBean.getSmOrderID());
			}else if(v.getId() == R.id.payBotton){//开始支付获取参数
				String status = resultBean.getStatus();
				// Checks run in order (status, name, phone, address, agreement, pay type), and the
				// first one that fails shows a toast and stops. The three text fields may hold
				// values set locally by the address picker, not only server data.
				if(OrderStatus.ORDER_UNPAID.isEquals(status)) {

					if (deliveryNickName.getText() == null || TextUtils.isEmpty(deliveryNickName.getText().toString())) {
						showToast("请先填写收货人姓名。");
						return;
					}

					if (deliveryPhone.getText() == null || TextUtils.isEmpty(deliveryPhone.getText().toString())) {
						showToast("请先填写收货人电话。");
						return;
					}

					if (deliveryAddressDesc.getText() == null || TextUtils.isEmpty(deliveryAddressDesc.getText().toString())) {
						showToast("请先填写收货详细地址。");
						return;
					}

					if(!isSuerPayAgreement){
						showToast("请认真核对咨询方案和医院信息，并确认无误。");
						return;
					}

					// Both requests share one response tag, and handleActionSuccess reads
					// selectedPayType again to choose the SDK, so the selection when the response
					// arrives decides the path.
					if(selectedPayType == PayType.WX_PAY){//微信支付
						getWXPayParams();
					}else if(selectedPayType == PayType.ALI_PAY){//支付宝支付
						getAliPayParams();
					}else {
						showToast("请先选择支付方式");
					}
				}else {
					showToast("当前状态不能支付。");
				}
			}else if(v.getId() == R.id.mCommentButton){//评价
				String status = resultBean.getStatus();
				// Comments are accepted only in ORDER_FINISHED; a RESULT_OK return under
				// REQUEST_COMMENT reloads the order.
				if(OrderStatus.ORDER_FINISHED.isEquals(status)) {
					Intent intent = new Intent(this, CommentActivity.class);
					intent.putExtra("smOrderID",resultBean.getSmOrderID());
					startActivityForResult(intent, REQUEST_COMMENT);
				}else{
					showToast("当前状态不能评价。");
				}
			}else if(v.getId() == R.id.suerRecipientButton){//确认收货
				String status = resultBean.getStatus();
				// Receipt can be confirmed only while delivering; a successful response triggers a
				// fresh order fetch.
				if(OrderStatus.ORDER_DELIVERING.isEquals(status)) {
					showLoadingDialog("receivedMedicine");
					mProvider.receivedMedicine("receivedMedicine", resultBean.getSmOrderID());
				}else{
					showToast("当前状态不能确认收货。");
				}
			}else if(v.getId() == R.id.payAgreement){
				// The flag and the checkbox drawable are changed together so the icon always shows
				// the current agreement state.
				if(isSuerPayAgreement){
					isSuerPayAgreement = false;
					payAgreement.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drug_delivery_pay_agreement_no_select,0,0,0);
				}else {
					isSuerPayAgreement = true;
					payAgreement.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drug_delivery_pay_agreement_yes_select,0,0,0);
				}
			}else if(v.getId() == R.id.logisticsLayout){//物流详情
				// The detail screen opens only after the express query has returned; before that,
				// taps do nothing.
				if(resultExpressBean!=null){
					Intent intent = new Intent(this, LogisticsDetailActivity.class);
					intent.putExtra("resultBean", resultExpressBean);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.drug_delivery_status_activity;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	public void handleActionSuccess(String httpTag,Object object) {
		try {
			// Each branch matches the tag string passed when its request was made.
			if("getSendMedicine".equals(httpTag)){
				resultBean = (DrugDeliveryStatusBean) object;
				// The view update goes through mHandler instead of being done here, so
				// updateUiByData runs on the handler's looper thread.
				mHandler.sendEmptyMessage(UPDATE_UI_BY_DATA);
			}else if("cancelMedicineOrder".equals(httpTag)){
				String code = JsonUtils.getFiledData(object.toString(), "code");
				String msg = JsonUtils.getFiledData(object.toString(), "msg");
				// When the returned code equals "980007" the screen closes; the server msg is
				// shown as a toast in every case.
				if("980007".equals(code)){
					finishActivity();
				}
				showToast(msg);
			}else if("receivedMedicine".equals(httpTag)){
				// Confirming receipt refetches the order without a loading dialog, and the reply
				// re-enters the getSendMedicine branch.
				mProvider.getSendMedicine("getSendMedicine", (prescriptionID + ""));
			}else if("expressProvider".equals(httpTag)){
				resultExpressBean = (LogisticsDetailItemBaseBean) object;
				mHandler.sendEmptyMessage(UPDATE_EXPRESS);
			}else if("getPayMedicineCostParams".equals(httpTag)){
				// A null or empty response is reported as a failure to get payment information,
				// and no SDK is started.
				if(object !=null && !TextUtils.isEmpty(object.toString())) {
					// The shared PayResultParams instance gets pay type 3 before either SDK
					// starts. Alipay takes payOrderID and sign from the response, while WeChat
					// gets the whole JSON string and parses it in wxPay.
					PayResultParams.getInstance().setPayType(3);
					if (selectedPayType == PayType.ALI_PAY) {
						PayResultParams.getInstance().setPayOrderID(JsonUtils.getFiledData(object.toString(), "payOrderID"));
						aliPay(JsonUtils.getFiledData(object.toString(), "sign"));
					} else if (selectedPayType == PayType.WX_PAY) {
						wxPay(object.toString());
					}
				}else{
					showToast("获取支付信息失败。");
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	private void updateUiByData()throws Exception{
		if(resultBean!=null){
			// textIsEmpty maps null, "" and the literal "null" to "", so such fields show as
			// blank.
			deliveryNickName.setText(textIsEmpty(resultBean.getName()));
			deliveryPhone.setText(textIsEmpty(resultBean.getTel()));
			deliveryAddressDesc.setText(textIsEmpty(resultBean.getAddress()));

			List<DrugDeliveryOrderStatus> statusLog = resultBean.getStatusLog();
			// The three time labels are cleared first, so a time from an earlier load does not
			// remain when the new log lacks that status.
			orderGenerateTime.setText("");
			payTime.setText("");
			pricingTime.setText("");
			if(statusLog != null && !statusLog.isEmpty()){
				// If several log entries share a status, the later entry overwrites the earlier
				// label.
				for(DrugDeliveryOrderStatus bean : statusLog){
					if(OrderStatus.ORDER_WAITING.isEquals(bean.getStatus())){
						orderGenerateTime.setText(sf.format(new Date(bean.getOperateTime())));
					}else if(OrderStatus.ORDER_PAID.isEquals(bean.getStatus())){
						payTime.setText(sf.format(new Date(bean.getOperateTime())));
					}else if(OrderStatus.ORDER_UNPAID.isEquals(bean.getStatus())){
						pricingTime.setText(sf.format(new Date(bean.getOperateTime())));
					}
				}
			}

			// The total is not passed through textIsEmpty, so a null total shows as the text
			// "null". Drug and shipping costs fall back to "0": a null medicalCost gives "药费：0元".
			mTotalCost.setText("费用总计：" + resultBean.getTotalCost() + "元");
			mMedicalCost.setText("药费：" + (TextUtils.isEmpty(textIsEmpty(resultBean.getMedicalCost())) ? "0" : resultBean.getMedicalCost()) + "元");
			mTransitCost.setText("运费：" + (TextUtils.isEmpty(textIsEmpty(resultBean.getTransit())) ? "0" : resultBean.getTransit()) + "元");

			orderNum.setText("订单编号：" + textIsEmpty(resultBean.getSmOrderID()));


			// resetUI must run before updateUiByStatus, because the status method only makes
			// sections visible and relies on everything starting hidden.
			resetUI();
			String status = resultBean.getStatus();
			MLog.e("dlv", "解析出来的订单状态：" + status);


			updateUiByStatus(status);

			// Cleared before the picture string is parsed, so an order without pictures leaves the
			// grid empty.
			mGridViewData.clear();

			// 物流单号格式：快递公司,运单号
			String sendSerialNumber = resultBean.getSendSerialNumber();
			if(!TextUtils.isEmpty(sendSerialNumber) && !"null".equals(sendSerialNumber)) {
				// Index 0 is the company and index 1 the waybill number: "abc,123" queries with
				// "abc" and "123".
				String[] sendSerialNumbers = sendSerialNumber.split(",");
				expressProvider.queryExpressList("expressProvider", sendSerialNumbers[0], sendSerialNumbers[1]);
			}

			String pictures = textIsEmpty(resultBean.getPicture());
			// The picture string is split on commas, so "a.jpg,b.jpg" gives two grid items.
			if(!TextUtils.isEmpty(pictures)){
				String[] picturess = pictures.split(",");
				List<String> tmp = Arrays.asList(picturess);
				mGridViewData.addAll(tmp);
			}

			// The adapter is created only on the first load; later loads reuse it and just notify
			// it of the refilled list.
			if(mGridViewAdapter == null){
				mGridViewAdapter = new DrugDeliveryStatusGridViewAdapter(this,mGridViewData, R.layout.drug_delivery_status_grid_view_item);
				mGridView.setAdapter(mGridViewAdapter);
			}
			mGridViewAdapter.notifyDataSetChanged();
		}
	}

	private void updateUiByStatus(String status)throws Exception{
		// Statuses not matched by any branch keep the all-hidden state that resetUI set.
		if(OrderStatus.ORDER_WAITING.isEquals(status)){//核价申请
			MLog.e("dlv", "状态判断结果:       >1");
			// While waiting for pricing, only the pricing-request step is shown and the whole
			// bottom area stays hidden.
			pricingStatusName.setText("核价申请");
			bottomRootLayout.setVisibility(View.GONE);
		}else if (OrderStatus.ORDER_UNPAID.isEquals(status)){
			MLog.e("dlv", "状态判断结果:       >2");
			showPricingSuccessUiAndData(status);
			bottomRootLayout.setVisibility(View.VISIBLE);
			pictureTitle.setText("诊疗图片及处方信息");
			payExplain.setVisibility(View.VISIBLE);
			payAgreement.setVisibility(View.VISIBLE);
			mClearOrderAndPayLayout.setVisibility(View.VISIBLE);
			selectPayTypeLayout.setVisibility(View.VISIBLE);
		}else if(OrderStatus.ORDER_PAID.isEquals(status)){
			MLog.e("dlv", "状态判断结果:       >3");
			showPricingSuccessUiAndData(status);
			bottomRootLayout.setVisibility(View.VISIBLE);
			pictureTitle.setText("诊疗图片及处方信息");
			payStatusLayout.setVisibility(View.VISIBLE);
			orderNum.setVisibility(View.VISIBLE);
			mCommentAndSuerRecipientLayout.setVisibility(View.VISIBLE);

			// In PAID and DELIVERING the confirm-receipt button gets the blue frame;
			// ORDER_FINISHED swaps it onto the comment button.
			mCommentButton.setBackgroundResource(R.drawable.drug_delivery_suer_recipient_bg);
			suerRecipientButton.setBackgroundResource(R.drawable.fragment_btn_frame_blue);

		}else if(OrderStatus.ORDER_DELIVERING.isEquals(status)){
			MLog.e("dlv", "状态判断结果:       >4");
			showPricingSuccessUiAndData(status);
			bottomRootLayout.setVisibility(View.VISIBLE);
			// The logistics row appears even before express data arrives; its labels are filled
			// once UPDATE_EXPRESS calls showLogisticsUi again.
			showLogisticsUi();
			pictureTitle.setText("医院处方及发票信息");
			payStatusLayout.setVisibility(View.VISIBLE);
			orderNum.setVisibility(View.VISIBLE);
			mCommentAndSuerRecipientLayout.setVisibility(View.VISIBLE);

			mCommentButton.setBackgroundResource(R.drawable.drug_delivery_suer_recipient_bg);
			suerRecipientButton.setBackgroundResource(R.drawable.fragment_btn_frame_blue);

		}else if(OrderStatus.ORDER_FINISHED.isEquals(status)){
			MLog.e("dlv", "状态判断结果:" + "ORDER_FINISHED" + "       >5");
			showPricingSuccessUiAndData(status);
			bottomRootLayout.setVisibility(View.VISIBLE);
			showLogisticsUi();
			pictureTitle.setText("医院处方及发票信息");
			payStatusLayout.setVisibility(View.VISIBLE);
			orderNum.setVisibility(View.VISIBLE);
			mCommentAndSuerRecipientLayout.setVisibility(View.VISIBLE);

			mCommentButton.setBackgroundResource(R.drawable.fragment_btn_frame_blue);
			suerRecipientButton.setBackgroundResource(R.drawable.drug_delivery_suer_recipient_bg);
		}else if(OrderStatus.ALL_DONE.isEquals(status)){
			// ALL_DONE shows the same sections as ORDER_FINISHED except the comment and
			// confirm-receipt buttons.
			MLog.e("dlv", "状态判断结果:ALL_DONE" + "       >6");
			showPricingSuccessUiAndData(status);
			bottomRootLayout.setVisibility(View.VISIBLE);
			showLogisticsUi();
			pictureTitle.setText("医院处方及发票信息");
			payStatusLayout.setVisibility(View.VISIBLE);
			orderNum.setVisibility(View.VISIBLE);
		}
	}

	private void resetUI()throws Exception{
		// Restores the pre-pricing look (prompt and cancel visible, current mark on, time hidden)
		// before a status is applied.
		uiShowPricing();
		bottomRootLayout.setVisibility(View.GONE);

		payStatusLayout.setVisibility(View.GONE);
		logisticsLayout.setVisibility(View.GONE);
		logisticsLine.setVisibility(View.GONE);

		payExplain.setVisibility(View.GONE);
		payAgreement.setVisibility(View.GONE);

		orderNum.setVisibility(View.GONE);

		mClearOrderAndPayLayout.setVisibility(View.GONE);
		selectPayTypeLayout.setVisibility(View.GONE);

		mCommentAndSuerRecipientLayout.setVisibility(View.GONE);
	}

	private void showLogisticsUi()throws Exception{
		logisticsLayout.setVisibility(View.VISIBLE);
		logisticsLine.setVisibility(View.VISIBLE);
		// Only the first entry of the express list is shown, with its status text in the address
		// label and its time in the time label.
		if(resultExpressBean!= null && resultExpressBean.getList() != null && !resultExpressBean.getList().isEmpty()){
			LogisticsDetailItemBean bean = resultExpressBean.getList().get(0);
			logisticsAddress.setText(bean.getStatus());
			logisticsTime.setText(bean.getTime());
		}
	}

	private void showPricingSuccessUiAndData(String status)throws Exception{
		uiShowPricingSuccess();
		pricingStatusName.setText("核价成功");

		// Callers pass only ORDER_UNPAID and later statuses. ORDER_UNPAID keeps the pricing step
		// marked as current, and later statuses mark it as passed.
		if(OrderStatus.ORDER_WAITING.isEquals(status) || OrderStatus.ORDER_UNPAID.isEquals(status)){
			pricingItemCurrentMark.setVisibility(View.VISIBLE);
			pricingItemMark.setVisibility(View.GONE);
		}else {
			pricingItemMark.setVisibility(View.VISIBLE);
			pricingItemCurrentMark.setVisibility(View.GONE);
		}
	}

	private void uiShowPricingSuccess() throws Exception{
		pricingPrompt.setVisibility(View.GONE);
		pricingClearOrder.setVisibility(View.GONE);
		pricingTime.setVisibility(View.VISIBLE);
	}

	private void uiShowPricing() throws Exception{
		pricingPrompt.setVisibility(View.VISIBLE);
		pricingClearOrder.setVisibility(View.VISIBLE);
		pricingItemMark.setVisibility(View.GONE);
		pricingItemCurrentMark.setVisibility(View.VISIBLE);
		pricingTime.setVisibility(View.GONE);
	}

	private String textIsEmpty(String s) throws Exception{
		// The literal string "null" is treated like an empty value.
		if (TextUtils.isEmpty(s) || "null".equals(s)) {
			return "";
		}else {
			return s;
		}
	}

	//获取微信支付参数
	private void getWXPayParams()throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put("smOrderID", resultBean.getSmOrderID());
		// payCanal is "wx" for WeChat and "zfb" for Alipay; everything else in the request is the
		// same.
		params.put("payCanal", "wx");//zfb wx
		showLoadingDialog("");
		payProvider.getPayMedicineCostParams("getPayMedicineCostParams", params);
	}
	//获取支付宝支付参数
	private void getAliPayParams()throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<>();
		params.put("smOrderID", resultBean.getSmOrderID());
		params.put("payCanal", "zfb");//zfb wx
		showLoadingDialog("");
		payProvider.getPayMedicineCostParams("getPayMedicineCostParams", params);
	}
	//微信支付
	private void wxPay(String wxPayInfo) throws Exception {
		showToast("启动微信支付。");
        // JSONObject.getString throws JSONException when a key is missing, and handleActionSuccess
        // catches it before any request is sent.
        JSONObject jsonData = new JSONObject(wxPayInfo);
        PayReq request = new PayReq();
        request.appId = jsonData.getString("appid");
        request.partnerId = jsonData.getString("partnerid");
        request.prepayId = jsonData.getString("prepayid");
        request.packageValue =  jsonData.getString("package");
        request.nonceStr = jsonData.getString("noncestr");
        request.timeStamp =  jsonData.getString("timestamp");
        request.sign = jsonData.getString("sign");

		// The pay order ID and prescription ID go into the shared PayResultParams instance before
		// the request leaves the app.
		PayResultParams.getInstance().setPayOrderID(jsonData.getString("payOrderID"));
		PayResultParams.getInstance().setPrescriptionID(prescriptionID);

        // sendReq only hands the request to WeChat; no result for it is handled in this method.
        ShareContent.getInstance().getWxapi().sendReq(request);
	}

	//支付宝支付
	private void aliPay(final String orderInfo) {

		// PayTask.payV2 blocks until the payment ends, so it runs on a new thread and posts its
		// result map back through mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DrugDeliveryStatusActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initViewFromXML.
		unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SELECT_ADDRESS:
				if (resultCode == RESULT_OK) {
					try {
						// The chosen address is shown at once, and the server is then told its
						// addressID. modifyOrderAddress has no branch in handleActionSuccess, so
						// the screen keeps these local values until the next reload.
						DrugDeliveryAddressBean selectBean = (DrugDeliveryAddressBean) data.getSerializableExtra("selectBean");
						deliveryNickName.setText(selectBean.getName());
						deliveryPhone.setText(selectBean.getTel());
						deliveryAddressDesc.setText(selectBean.getAddress());

						mProvider.modifyOrderAddress("modifyOrderAddress", prescriptionID + "", selectBean.getAddressID());
					} catch (Exception e) {
						exception(e);
					}
				}
				break;
			case REQUEST_COMMENT:
				if (resultCode == RESULT_OK) {
					try {
						// Reloading after a successful comment refreshes the status and buttons.
						initData();
					}catch (Exception e) {
						exception(e);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reacts only to the PAY_DRUG_CHARGE_SUCCESS action, the one it is registered for.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("PAY_DRUG_CHARGE_SUCCESS".equals(action)){
				DrugDeliveryStatusActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Sends receivedMedicine for the current order on the UI thread; its
							// success response then refetches the order through
							// handleActionSuccess.
							mProvider.receivedMedicine("receivedMedicine", resultBean.getSmOrderID());
						} catch (Exception e) {
							exception(e);
						}
					}
				});
			}
		}

	}
}

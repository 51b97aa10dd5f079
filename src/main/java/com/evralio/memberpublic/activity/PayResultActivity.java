/*
 * Shows the outcome of one of three payment kinds, picked each time from the pay type held by the
 * PayResultParams singleton. On the first onStart it asks PayProvider for the payment result,
 * unless wechatPay is set. Success and error callbacks are routed by HTTP tag and fill in the
 * status and detail text. A paid service charge then sends a generateSendMedicine request, whose
 * code is kept in orderStatus. The confirm button, the title back button and the hardware back key
 * all lead to the same per-type exit logic, which reads orderStatus, payMedicineCost and
 * serviceChargeFailed. Depending on that state it broadcasts success, opens address creation or
 * the delivery status screen, or simply finishes.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.PayResultParams;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.memberHttpProvider.PayProvider;

public class PayResultActivity extends BaseMemberActivity {
	
	//在这个页面时createAddressActivity传回的请求码
	private static final int REQUEST_CREATE_ADDRESS = 0;
	
	//支付状态
	private TextView tv_pay_state;
	//预约成功信息    配送信息展示
	private TextView tv_result_detail_content;
	//确认
	private TextView tv_result_affirm;
	// 判断是否是微信支付
	protected boolean wechatPay = false;
	// 微信支付结果 0支付成功
	protected int wechatPayResult = -1;
	
	// onStart事件标示
	private int requestIndex = 0;
	// 挂号/药费支付结果发起请求的对象
	private PayProvider	payResultProvider = null;
	//提交处方单
	private DrugDeliveryProvider mProvider = null;
	//提交订单返回的状态
	private String orderStatus = null;
	//是否支付药费成功（成功时发广播）
	private boolean payMedicineCost = false;
	//服务费支付或生成订单是否失败
	private boolean serviceChargeFailed = false;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		payResultProvider = new PayProvider(this, this);
		mProvider = new DrugDeliveryProvider(PayResultActivity.this, this);
		TextView title = F(R.id.tv_title_text);
		title.setText(getString(R.string.pay_result_text));
		//支付状态
		tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
		//预约成功信息    配送信息展示
		tv_result_detail_content = (TextView) findViewById(R.id.tv_result_detail_content);
		//确认
		tv_result_affirm = (TextView) findViewById(R.id.tv_result_affirm);
		tv_result_affirm.setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
	}

	@Override
	public void initData() throws Exception {

	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {

	}

	/**
	 * 按钮事件
	 */
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			// The title back arrow goes through closeActivity, which checks the failed WeChat case
			// first; confirm goes straight to the per-type switch.
			if(v.getId() == R.id.rl_back){
				closeActivity();
			}
			if (v.getId() == R.id.tv_result_affirm) {
				// Registration fee just finishes; the other two types depend on state set by the
				// callbacks.
				switch (PayResultParams.getInstance().getPayType()) {
				case PayResultParams.PAY_REGISTRATION_FEE:
					this.finishActivity();
					break;
				case PayResultParams.PAY_SERVICE_CHARGE:
					suerOrBackPayServiceCharge();
					break;
				case PayResultParams.PAY_DRUG_CHARGE:
					suerOrBackPayDrugCharge();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any exception from the handlers is both shown as a toast and passed to exception().
			showToast(e.getMessage());
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pay_result;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 非微信支付/第一次发请求
		if (!wechatPay && requestIndex <= 0) {
			getData();
		}
		requestIndex++;
	}

	/**
	 * 获取支付结果
	 */
	protected void getData() {
		try {
			// Service charge and drug charge share one request and tag; handleActionSuccess reads
			// the pay type again to tell them apart.
			switch (PayResultParams.getInstance().getPayType()) {
			case PayResultParams.PAY_REGISTRATION_FEE:
				payResultProvider.getPayResult("getPayResult", PayResultParams.getInstance().getPayOrderID());
				break;
			case PayResultParams.PAY_SERVICE_CHARGE:
				payResultProvider.getPayServiceChargeOrMedicineCostResult("getPayServiceChargeOrMedicineCostResult", PayResultParams.getInstance()
						.getPayOrderID());
				break;
			case PayResultParams.PAY_DRUG_CHARGE:
				payResultProvider.getPayServiceChargeOrMedicineCostResult("getPayServiceChargeOrMedicineCostResult", PayResultParams.getInstance()
						.getPayOrderID());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if("generateSendMedicine".equals(httpTag)){
				// Only records the code, with no UI change; the next confirm or back press acts on
				// it.
				orderStatus = JsonUtils.getFiledData(object.toString(), "code");
			}else if ("modifyOrderAddress".equals(httpTag)){
				// Address saved: open the delivery status screen and close this one.
				startDrugDeliveryStatusActivity();
			}else if("getPayResult".equals(httpTag)){
				payRegistrationFeeSuccess();
			}else if ("getPayServiceChargeOrMedicineCostResult".equals(httpTag)){
				switch (PayResultParams.getInstance().getPayType()) {
				case PayResultParams.PAY_SERVICE_CHARGE:
					//显示支付成功
					tv_pay_state.setText("支付成功");
					//设置中间显示的文本
					tv_result_detail_content.setText("您已成功支付"+PayResultParams.getInstance().getHosptionName()+"药品配送服务费，\n快去提交申请吧~");
					//支付成功后将处方信息提交给后台生成订单
					//请求参数
					 ArrayMap<String, Object> params = new ArrayMap<String,Object>();
					 //处方单id
					 params.put("prescriptionID", ""+PayResultParams.getInstance().getPrescriptionID());
					 //医院id
					 params.put("hospitalID", PayResultParams.getInstance().getHospitalID());
					 
					 MLog.e("yyg", "支付结果页面生成订单  将备注信息放到Application【generateSendMedicine】"+PayResultParams.getInstance().getNote()+"   hospitalID："+PayResultParams.getInstance().getHospitalID()+"   prescriptionID："+PayResultParams.getInstance().getPrescriptionID());
					 
					 // The note is sent only when non-empty; prescriptionID is turned into a
					 // string by concatenation.
					 if(!TextUtils.isEmpty(PayResultParams.getInstance().getNote())){
						 params.put("note", PayResultParams.getInstance().getNote());
					 }
					 //发起请求
					 mProvider.generateSendMedicine("generateSendMedicine", params);
					break;
				case PayResultParams.PAY_DRUG_CHARGE:
					tv_pay_state.setText("支付成功");
					tv_result_detail_content.setText("您已成功支付药费，\n快去看看订单状态吧~");
					// Makes the later confirm or back send the PAY_DRUG_CHARGE_SUCCESS broadcast.
					payMedicineCost = true;//后台返回数据表示成功支付药费
					dismissDialog();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionError(String httpTag, Object object) {
		try {
			if ("generateSendMedicine".equals(httpTag)) {
				// Set before the 88003 check, so even an 88003 reply for order creation lets the
				// user leave.
				serviceChargeFailed = true;
			}
			// 返回码为88003时不处理
			if (!(88003 == JsonUtils.getFiledIntData(object.toString(),
					"code"))) {
				// Reached only when the response code is not 88003; a reply with that code skips
				// both the text update and super.handleActionError.
				if ("getPayResult".equals(httpTag)) {
					tv_pay_state.setText("支付失败");
					// Only the registration fee type gets a detail message here; any other type
					// shows just the failure state.
					switch (PayResultParams.getInstance().getPayType()) {
					case PayResultParams.PAY_REGISTRATION_FEE:
						// The doctor name is used only if it is non-null, non-empty and not the
						// text "null"; the name and time are static fields of PayActivity.
						tv_result_detail_content.setText("您预约："
								+ (PayActivity.doctorName != null
										&& !"".equals(PayActivity.doctorName)
										&& !"null".equals(PayActivity.doctorName) ? PayActivity.doctorName : "")
								+ "医生"+PayActivity.seeDoctorTime+"的单次视频咨询失败。");
						break;
					default:
						break;
					}
				}else if("getPayServiceChargeOrMedicineCostResult".equals(httpTag)){
					tv_pay_state.setText("支付失败");
					switch (PayResultParams.getInstance().getPayType()) {
					case PayResultParams.PAY_SERVICE_CHARGE:
						// The raw error object is appended to the message as it is.
						tv_result_detail_content.setText("您支付"+PayResultParams.getInstance().getHosptionName()+"药品配送服务费失败   "+(object == null ? "":object.toString()));
						serviceChargeFailed = true;
						dismissDialog();
						break;
					case PayResultParams.PAY_DRUG_CHARGE:
						payMedicineCost = false;
						String message = JsonUtils.getFiledData(object.toString(), "msg");
						tv_pay_state.setText("支付失败");
						// The "msg" field is shown, or nothing if it is empty or the text "null".
						tv_result_detail_content.setText("支付药费失败 : "+(TextUtils.isEmpty(message) || "null".equals(message) ? "" :message));
						break;
					default:
						break;
					}
				}
				super.handleActionError(httpTag, object);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionFinish(String httpTag, Object object) {
		// For getPayResult, the base finish handling runs only for the registration fee and drug
		// charge types. For every other tag it always runs.
		if ("getPayResult".equals(httpTag)) {
			switch (PayResultParams.getInstance().getPayType()) {
			case PayResultParams.PAY_REGISTRATION_FEE:
				super.handleActionFinish(httpTag, object);
				break;
			case PayResultParams.PAY_DRUG_CHARGE:
				super.handleActionFinish(httpTag, object);
				break;
			default:
				break;
			}
		}else{
			super.handleActionFinish(httpTag, object);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CREATE_ADDRESS:
				try {
					String deliveryAddressID = data.getStringExtra("deliveryAddressID");
					//修改订单地址
					mProvider.modifyOrderAddress("modifyOrderAddress", ""+PayResultParams.getInstance().getPrescriptionID(), ""+deliveryAddressID);
				} catch (Exception e) {
					exception(e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 系统获取回退键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the key by returning true stops the default back handling, so closeActivity
		// alone decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//表示返回键
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭当前界面
	 */
	private void closeActivity() {
		// A WeChat payment whose result is not 0 (for example still -1) finishes at once, skipping
		// the per-type handling.
		if (wechatPay && wechatPayResult != 0) {
			this.finishActivity();
		} else {
			switch (PayResultParams.getInstance().getPayType()) {
			case PayResultParams.PAY_REGISTRATION_FEE:
				this.finishActivity();
				break;
			case PayResultParams.PAY_SERVICE_CHARGE:
				suerOrBackPayServiceCharge();
				break;
			case PayResultParams.PAY_DRUG_CHARGE:
				suerOrBackPayDrugCharge();
				break;
			default:
				break;
			}
		}
	}

	protected void reSetMessage(String msg) {
		tv_result_detail_content.setText(msg);
	}

	/**
	 * 确定或回退，返回药费支付页面
	 */
	private void suerOrBackPayDrugCharge(){
		// The broadcast goes out only if the drug charge success callback has set payMedicineCost;
		// the screen finishes either way.
		if (payMedicineCost) {
			//药费支付成功发广播
			Intent intent = new Intent();
			intent.setAction("PAY_DRUG_CHARGE_SUCCESS");
			sendBroadcast(intent);
		}
		finishActivity();
	}
	/**
	 * 确定或回退
	 */
	private void suerOrBackPayServiceCharge() {
		// orderStatus is filled only when the generateSendMedicine response arrives; until then it
		// is null and the user is asked to wait, unless the payment or the order request failed.
		if (TextUtils.isEmpty(orderStatus) && serviceChargeFailed) {
			this.finishActivity();
		}else if (TextUtils.isEmpty(orderStatus)) {
			showToast("您的操作太快了，请稍后再试。");
		}else if ("980001".equals(orderStatus)) {
			// Code 980001 means an order error: show a toast and finish.
			showToast("订单有误，请联系客服。");
			this.finishActivity();
		}else if ("980002".equals(orderStatus)) {
			//通知支付成功
			Intent intentBroadcast = new Intent();
			// 980002 and 980003 both announce success first. 980002 then collects an address,
			// while 980003 goes straight to delivery status.
			intentBroadcast.setAction("PAY_SERVICE_CHARGE_SUCCESS");
			sendBroadcast(intentBroadcast);
			//跳转到创建地址的界面
			/**
			 * 请求参数：
			 *		is_no_address
			 */
			Intent intent = new Intent(PayResultActivity.this, CreateAddressActivity.class);
			// This screen stays open for the new address ID: onActivityResult sets it on the order
			// and then opens the delivery status screen.
			intent.putExtra("is_no_address", true);
			// This screen stays open for the result and is closed later, from
			// startDrugDeliveryStatusActivity.
			startActivityForResult(intent, REQUEST_CREATE_ADDRESS);
		}else if ("980003".equals(orderStatus)) {//地址已存在 直接跳转到查看物流页面
			//通知支付成功
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("PAY_SERVICE_CHARGE_SUCCESS");
			sendBroadcast(intentBroadcast);
			//跳转到查看物流界面
			startDrugDeliveryStatusActivity();
		}else {
			// Any other code is shown in the toast so it can be reported.
			showToast("订单有误，请联系客服。"+orderStatus);
			this.finishActivity();
		}
	}

	/**
	 * 单次视频支付成功
	 * @throws Exception
	 */
	private void payRegistrationFeeSuccess() throws Exception {
		tv_pay_state.setText("支付成功");
		tv_result_detail_content.setText("您已经成功预约："
				+ (PayActivity.doctorName != null
						&& !"".equals(PayActivity.doctorName)
						&& !"null".equals(PayActivity.doctorName) ? PayActivity.doctorName:"")
				+ "医生"+PayActivity.seeDoctorTime+"的"
				+ "单次视频咨询，"
				+ "，不要忘记哦！");
		Intent intent = new Intent();
		// Tells listeners that the registration fee was paid; it is sent while the success text is
		// displayed.
		intent.setAction("SINGLE_PAY_SUCCESS");
		sendBroadcast(intent);
	}

	/**
	 * 确定  --跳转到查看物流界面
	 */
	private void startDrugDeliveryStatusActivity() {
		Intent intent = new Intent(this,DrugDeliveryStatusActivity.class);
		intent.putExtra("prescriptionID", PayResultParams.getInstance().getPrescriptionID());
		this.startActivity(intent);
		// Finishing after the start means that going back from the delivery status screen does not
		// return here.
		this.finishActivity();
	}
}

/*
 * Shows the doctor chosen for a face-to-face consultation from the JSON in the "doctorInfo" extra,
 * with name, title, avatar and cost. The confirm button sends the "code" extra through
 * MemberAppProvider's commitFaceDiagnoseCode. On success the screen closes, with a toast only when
 * the consultation is free. On error two specific server codes get their own toast, and other
 * errors go to the base handler.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

public class FaceToFacePayResultActivity extends BaseMemberActivity { 
	private ImageView doctorAvatar=null;//头像
	private TextView doctorName=null;//医生名字
	private TextView doctorTitle=null;//医生职称
	private TextView mCost=null;//费用
	/**
	 * Parsed from doctorInfo in initData and read again in handleActionSuccess to decide whether
	 * to show the success toast.
	 */
	private double cost=0d;
	private MemberAppProvider memberAppProvider=null;
	

	@Override
	public void initViewFromXML(Bundle arg0) throws Exception {
		
		memberAppProvider=new MemberAppProvider(this, this);
		((TextView)findViewById(R.id.tv_title_text)).setText("支付说明");
		doctorAvatar=(ImageView)findViewById(R.id.doctorAvatar);
		doctorName=(TextView)findViewById(R.id.doctorName);
		doctorTitle=(TextView)findViewById(R.id.doctorTitle);
		mCost=(TextView)findViewById(R.id.mCost);
	}

	@Override
	public void initData() throws Exception {
		
		String doctorInfo=getIntent().getStringExtra("doctorInfo");
		
		doctorName.setText(JsonUtils.getFiledData(doctorInfo, "realName"));
		doctorTitle.setText(MemberPubulicUtil.getDoctorTitle(JsonUtils.getFiledData(doctorInfo, "title")));
		String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
	    // The avatar URL carries the app id, a time-based key and the user token as A, S and T,
	    // and the doctor's headIcon as objectID.
	    String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") 
	    		+ "?" + "A=" + HttpMethodPublicConstants.getAppId() + "&S="
	    		+ secretKey +"&T=" + UserInfo.getInstance().getToken() + "&objectID=" + JsonUtils.getFiledData(doctorInfo, "headIcon");
	    GlideImageLoaderUtils.getInstance().loadUrlImage(this, doctorAvatar, url);
	    // A missing or non-numeric cost makes Double.valueOf throw out of initData, so the cost
	    // text is left unset.
	    cost=Double.valueOf(JsonUtils.getFiledData(doctorInfo, "cost"));
	    // Zero or a negative value shows 免费; otherwise the double is shown as is, so a cost of
	    // "50" is shown as 50.0.
	    mCost.setText(cost<=0?"免费":(cost+""));
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		
		findViewById(R.id.suerBtn).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if(v.getId()==R.id.rl_back){
				this.finishActivity();
			}else if(v.getId()==R.id.suerBtn){
				String code=this.getIntent().getStringExtra("code");
				
				showLoadingDialog("");
				memberAppProvider.commitFaceDiagnoseCode("commitFaceDiagnoseCode", code);
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.face_to_face_pay_result_activity;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}
	
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if("commitFaceDiagnoseCode".equals(httpTag)){
				if(cost<=0){
					this.showToast("操作成功。");
				}
				this.finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
	public void handleActionError(String httpTag, Object object) {
		// The error object is read as JSON for its "code" field. Codes 59007 and 59008 show their
		// own toast and return early, so the base handler does not add a second message.
		if(object!=null&&!TextUtils.isEmpty(object.toString())){
			String code=JsonUtils.getFiledData(object.toString(), "code");
			if(!TextUtils.isEmpty(code)){
				if(code.equals("59007")){
					showToast("code不存在或过期。");
					return;
				}
				if(code.equals("59008")){
					showToast("code为空。");
					return;
				}
			}
		}
		super.handleActionError(httpTag, object);
	}
	

}

/*
 * Screen for entering a new delivery address: a consignee name, a phone number, a
 * province/city/district chosen from a popup picker, a detail line and a default-address toggle.
 * initData parses a bundled asset on a worker thread into a three-level tree in mData, and the
 * picker opens only once mData has entries. On save, the fields are checked in order and the first
 * failure shows a toast and stops. Otherwise the values go to the provider, and
 * handleActionSuccess hands the returned address ID back to the caller and closes the screen. When
 * launched with is_no_address true, the title back button and the hardware back key are ignored.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.CoreUtil;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.view.ChooseButton;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.AreaBean;
import com.evralio.memberpublic.bean.CityBean;
import com.evralio.memberpublic.bean.ProvinceBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.widget.SelectAddressPopupWindow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建新地址
 * 
 *
 */
public class CreateAddressActivity extends BaseMemberActivity {
	
	private View rightBtn=null;
	
	private View pageRootView=null;
	
	private TextView selectProvinceCityAreaTV=null;
	
	private SelectAddressPopupWindow selectAddressPopupWindow=null;
	
	/**
	 * Filled by the worker thread in initData; the picker checks that it is non-empty before using
	 * it.
	 */
	private List<ProvinceBean> mData=new ArrayList<ProvinceBean>();
	
	private DrugDeliveryProvider mProvider=null;
	
	private EditText consigneeNickName=null;
	
	private EditText consigneePhone=null;
	
	private EditText consigneeAddresDesc=null;
	
	private ChooseButton mChooseButton=null;
	
	/**
	 * Sent as the isDefault parameter, always "yes" or "no"; it starts as "no" and follows the
	 * ChooseButton state.
	 */
	private String isDefault="no";
	
	/**
	 * Stays null until the picker reports a selection, and saving is refused while it is empty.
	 */
	private String region=null;
	
	private boolean is_no_address=false;
	
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		mProvider=new DrugDeliveryProvider(this, this);
		// Defaults to false when the launching intent carries no such extra.
		is_no_address=getIntent().getBooleanExtra("is_no_address", false);
		((TextView)F(R.id.tv_title_text)).setText("添加新地址");
		pageRootView=findViewById(R.id.pageRootView);
		rightBtn=findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.rightIv).setVisibility(View.GONE);
		TextView rightTv=(TextView)findViewById(R.id.rightTv);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("保存");
		selectProvinceCityAreaTV=(TextView)findViewById(R.id.selectProvinceCityAreaTV);
		consigneeNickName=(EditText)findViewById(R.id.consigneeNickName);
		consigneePhone=(EditText)findViewById(R.id.consigneePhone);
		consigneeAddresDesc=(EditText)findViewById(R.id.consigneeAddresDesc);
		mChooseButton=(ChooseButton)findViewById(R.id.mChooseButton);
	}

	@Override
	public void initData() throws Exception {
		showLoadingDialog("");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					MLog.e("locationDebug", "省市区解析开始："+System.currentTimeMillis());
					
					// The whole asset is read into one buffer sized by available(), then decoded
					// with the platform default charset.
					InputStream is=getAssets().open("addessinfo.txt");
					int size=is.available();
					byte[] buffer=new byte[size];
					is.read(buffer);
					is.close();
					String text=new String(buffer);
					
					MLog.e("locationDebug", "省市区信息："+text);
					// The asset's JSON holds a data object containing three flat arrays, Province,
					// City and District, linked by ID fields.
					String data=JsonUtils.getFiledData(text, "data");//解析省市区的json数据
					String provinces=JsonUtils.getFiledData(data, "Province");//Province:省的json数据
					String citys=JsonUtils.getFiledData(data, "City");//City:市的json数据
					String districts=JsonUtils.getFiledData(data, "District");//District:区域的json数据
					
					MLog.e("locationDebug", "省信息："+provinces);
					MLog.e("locationDebug", "市信息："+citys);
					MLog.e("locationDebug", "区信息："+districts);
					// Districts are grouped first so each city can pick up its finished list when
					// it is built below.
					JSONArray districtsJA=new JSONArray(districts);
					Map<String,List<AreaBean>> districtsMap=new HashMap<String, List<AreaBean>>();
					// For example, two districts with CityID "5" end up in one list under key "5".
					for (int i = 0; i < districtsJA.length(); i++) {//遍历所有的地区信息，将他们分别存入到各自的cityId.key为所在的市的ID
						String districtName=districtsJA.getJSONObject(i).getString("DistrictName");
						String districtID=districtsJA.getJSONObject(i).getString("DistrictID");
						String CityID=districtsJA.getJSONObject(i).getString("CityID");
						
						AreaBean bean=new AreaBean(districtID, districtName);
						
						List<AreaBean> addAreas=districtsMap.get(CityID);
						if(addAreas==null){
							addAreas=new ArrayList<AreaBean>();
						}
						addAreas.add(bean);
						// Putting a list that is already stored under the key just replaces it
						// with itself, so existing entries are kept.
						districtsMap.put(CityID, addAreas);
					}
					
					JSONArray citysJA=new JSONArray(citys);
					Map<String,List<CityBean>> citysMap=new HashMap<String, List<CityBean>>();
					for (int i = 0; i < citysJA.length(); i++) {//遍历所有的市信息，将市存入到各个省份的识别ID，供后边根据二级索引获取到三级用，key为一级省的ID
						String cityID=citysJA.getJSONObject(i).getString("CityID");
						String cityName=citysJA.getJSONObject(i).getString("CityName");
						String provinceID=citysJA.getJSONObject(i).getString("ProvinceID");

						// A city with no matching districts gets a null district list.
						CityBean bean=new CityBean(cityID, cityName,districtsMap.get(cityID));
						
						List<CityBean> addCitys=citysMap.get(provinceID);
						if(addCitys==null){
							addCitys=new ArrayList<CityBean>();
						}
						addCitys.add(bean);
						
						citysMap.put(provinceID, addCitys);
					}
					
					JSONArray provincesJA=new JSONArray(provinces);
					
					for (int i = 0; i < provincesJA.length(); i++) {
						
						ProvinceBean bean=new ProvinceBean();
						JSONObject provinectJO=provincesJA.getJSONObject(i);
						bean.setName(provinectJO.getString("ProvinceName"));
						String provinceID=provinectJO.getString("ProvinceID");
						bean.setId(provinceID);
						// A province with no matching cities gets a null city list.
						bean.setCitys(citysMap.get(provinceID));
						
						mData.add(bean);
					}
					
					MLog.e("locationDebug", "省市区解析结束："+System.currentTimeMillis());
					// The dialog is dismissed on the UI thread because views may only be touched
					// there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								dismissDialog();
							} catch (Exception e) {
								exception(e);
							}
						}
					});
				} catch (Exception e) {
					exception(e);
				}
				
			}
		}).start();
		
	}

	@Override
	public void fillView() throws Exception {
		
	}

	@Override
	public void initListener() throws Exception {
		findViewById(R.id.rl_back).setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		selectProvinceCityAreaTV.setOnClickListener(this);
		mChooseButton.SetOnChangedListener(new ChooseButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if(CheckState){
					isDefault="yes";
				}else{
					isDefault="no";
				}
			}
		});
	}
	
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if(v.getId()==R.id.rl_back){
				// While is_no_address is true, this click is swallowed and the screen stays open.
				if(is_no_address){
					
				}else{
					finishActivity();
				}
			}else if(v.getId()==R.id.rightBtn){
				// Each field is trimmed before its check, so input made only of spaces counts as
				// empty.
				if(consigneeNickName.getText()==null||TextUtils.isEmpty(consigneeNickName.getText().toString().trim())){
					showToast("请先填写收货人姓名。");
					return;
				}
				if(consigneePhone.getText()==null||TextUtils.isEmpty(consigneePhone.getText().toString().trim())){
					showToast("请先填写收货人电话。");
					return;
				}
				if(!CoreUtil.isPhone(consigneePhone.getText().toString().trim())){
					showToast("手机号码格式不对。");
					return;
				}
				if(TextUtils.isEmpty(region)){
					showToast("请先选择所在地区。");
					return;
				}
				if(consigneeAddresDesc.getText()==null||TextUtils.isEmpty(consigneeAddresDesc.getText().toString().trim())){
					showToast("请先填写详细地址。");
					return;
				}
				// The trimmed detail text must measure at least 10 by CoreUtil.getStringLenght, or
				// saving stops here.
				if(CoreUtil.getStringLenght(consigneeAddresDesc.getText().toString().trim())<10){
					showToast("详细地址不能少于5个子");
					return;
				}
				ArrayMap<String, Object> params = new ArrayMap<String, Object>();
				params.put("name",consigneeNickName.getText().toString().trim());
				params.put("tel", consigneePhone.getText().toString().trim());
				params.put("region", region);
				params.put("address", consigneeAddresDesc.getText().toString().trim());
				params.put("isDefault", isDefault);
				// The member ID is turned into a string by concatenating it with an empty string.
				params.put("memberID", UserInfo.getInstance().getMemberID()+"");
				
				// The same tag names the dialog and the request, so handleActionSuccess can match
				// the reply to this call.
				showLoadingDialog("addDeliveryAddress");
				mProvider.addDeliveryAddress("addDeliveryAddress", params);
			}else if(v.getId()==R.id.selectProvinceCityAreaTV){
				// The list stays empty until parsing finishes, and also if parsing threw, so the
				// toast covers both cases.
				if(mData==null||mData.isEmpty()){
					showToast("当前网络状况不佳，无法获取到城市信息。");
					return;
				}
				// The popup and both its listeners are created once and reused on later clicks,
				// which keeps the earlier selection state.
				if(selectAddressPopupWindow==null){
					selectAddressPopupWindow = new SelectAddressPopupWindow(CreateAddressActivity.this, mData);
					selectAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							try {
								lightOn();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					selectAddressPopupWindow
							.setOnSelectAddressListener(new SelectAddressPopupWindow.OnSelectAddressListener() {

								@Override
								public void onSelectAddress(String province,
										String city, String area) {
									String result = null;
									// When the province and city names match, the city is left
									// out; for example "A","A","X" gives "AX", while "A","B","X"
									// gives "ABX".
									if (province.equals(city)) {
										result = province + area;
									} else {
										result = province + city + area;
									}
									region=result;
									selectProvinceCityAreaTV.setTextColor(getResources().getColor(R.color.color_333333));
									selectProvinceCityAreaTV.setText(result);
								}
							});
				}
				// The popup is anchored to the page root and shifted up by 70% of the display
				// height; for example, a height of 1920 gives a y offset of -1344.
				selectAddressPopupWindow.showAsDropDown(pageRootView, 0, -(int)(BaseMemberApplication.getInstance().getDiaplayHeight()*0.7));
				// Dimming is undone by the dismiss listener's call to lightOn, so every way of
				// closing the popup restores full brightness.
				lightOff();
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.create_address_activity;
	}

	@Override
	protected int getTitleId() {
		return R.layout.layout_activity_title;
	}
	
	/**
	 * 朦屏效果
	 * 
	 * @throws Exception
	 */
	private void lightOff() throws Exception {
		// Alpha applies to the whole activity window, making everything behind the popup look
		// faded.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 恢复亮屏效果
	 * 
	 * @throws Exception
	 */
	private void lightOn() throws Exception {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// An alpha of 1 restores the window to fully opaque.
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if("addDeliveryAddress".equals(httpTag)){
				
				Intent intent=new Intent();
				// The provider's result object is passed back as a string under deliveryAddressID,
				// together with RESULT_OK.
				intent.putExtra("deliveryAddressID", object.toString());
				setResult(RESULT_OK, intent);
				finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(is_no_address){
				// Returning true consumes the back key, so the activity is not finished while
				// is_no_address is set.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

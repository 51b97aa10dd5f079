/*
 * Edits an existing delivery address that arrives as the "modifyBean" intent extra and sends the
 * change through DrugDeliveryProvider. initViewFromXML reads the bean and binds the views.
 * initData then fills the form from the bean and parses a bundled province/city/district asset on
 * a worker thread into mData, which the region picker popup uses later. The region string and the
 * isDefault flag are shared fields: region comes from the bean or from the popup, isDefault from
 * the bean or the ChooseButton, and both are read when saving. A save that passes every field
 * check sends a request tagged "modifyDeliveryAddress", and a success for that tag sets RESULT_OK
 * and closes the screen.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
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
import com.evralio.memberpublic.bean.DrugDeliveryAddressBean;
import com.evralio.memberpublic.bean.ProvinceBean;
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
 * Screen for editing one saved address; it uses the layout of the create-address screen with its
 * own title and a "save" button.
 */
public class ModifyAddressActivity extends BaseMemberActivity {

    private View rightBtn = null;
    private View pageRootView = null;
    private TextView selectProvinceCityAreaTV = null;
    private SelectAddressPopupWindow selectAddressPopupWindow = null;
    /**
     * Province tree built by the worker thread in initData; it stays empty until parsing finishes,
     * and the region click handler checks for that.
     */
    private List<ProvinceBean> mData = new ArrayList<>();
    private DrugDeliveryProvider mProvider = null;
    private EditText consigneeNickName = null, consigneePhone = null, consigneeAddresDesc = null;
    private ChooseButton mChooseButton = null;
    /**
     * Sent unchanged as the "isDefault" request parameter; only "yes" or "no" are written here,
     * unless the bean supplies another value.
     */
    private String isDefault = "no";
    /**
     * Display text of the chosen region; it stays null or empty until the bean or the popup sets
     * it, and saving is refused while it is empty.
     */
    private String region = null;
    /**
     * Address being edited; it supplies the addressID sent on save and the initial form values.
     */
    private DrugDeliveryAddressBean resultBean = null;

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_address_activity;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        mProvider = new DrugDeliveryProvider(this, this);
        // getSerializableExtra returns null when the extra is absent, so later readers of
        // resultBean must allow for null.
        resultBean = (DrugDeliveryAddressBean) getIntent().getSerializableExtra("modifyBean");
        ((TextView) F(R.id.tv_title_text)).setText("修改地址");
        pageRootView = findViewById(R.id.pageRootView);
        rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.rightIv).setVisibility(View.GONE);
        TextView rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("保存");
        selectProvinceCityAreaTV = (TextView) findViewById(R.id.selectProvinceCityAreaTV);
        consigneeNickName = (EditText) findViewById(R.id.consigneeNickName);
        consigneePhone = (EditText) findViewById(R.id.consigneePhone);
        consigneeAddresDesc = (EditText) findViewById(R.id.consigneeAddresDesc);
        mChooseButton = (ChooseButton) findViewById(R.id.mChooseButton);
        // The default-address row is hidden, so on this screen isDefault normally keeps the value
        // taken from the bean.
        findViewById(R.id.isDefaultLayout).setVisibility(View.GONE);
    }

    @Override
    public void initData() throws Exception {
        // The dialog opened here is closed by the UI-thread runnable posted after the asset has
        // been parsed.
        showLoadingDialog("");
        // Runs before the slow asset parse so the saved values appear at once; it needs the views
        // and resultBean from initViewFromXML to be set already.
        updateUiByData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MLog.e("locationDebug", "省市区解析开始：" + System.currentTimeMillis());
                    InputStream is = getAssets().open("addessinfo.txt");
                    // Sizes the buffer from available() and reads the asset once into it.
                    int size = is.available();
                    //定义一个字节数组
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    //转化成字符串
                    String text = new String(buffer);
                    MLog.e("locationDebug", "省市区信息：" + text);
                    // The asset holds a "data" object with three flat arrays, Province, City and
                    // District, linked by ID fields.
                    String data = JsonUtils.getFiledData(text, "data");
                    String provinces = JsonUtils.getFiledData(data, "Province");
                    String citys = JsonUtils.getFiledData(data, "City");
                    String districts = JsonUtils.getFiledData(data, "District");
                    MLog.e("locationDebug", "省信息：" + provinces);
                    MLog.e("locationDebug", "市信息：" + citys);
                    MLog.e("locationDebug", "区信息：" + districts);

                    // Districts are grouped by CityID first, so each city can take its whole
                    // district list in a single lookup.
                    JSONArray districtsJA = new JSONArray(districts);
                    Map<String, List<AreaBean>> districtsMap = new HashMap<>();
                    for (int i = 0; i < districtsJA.length(); i++) {
                        String districtName = districtsJA.getJSONObject(i).getString("DistrictName");
                        String districtID = districtsJA.getJSONObject(i).getString("DistrictID");
                        String CityID = districtsJA.getJSONObject(i).getString("CityID");
                        AreaBean bean = new AreaBean(districtID, districtName);
                        // Get-or-create for the list. For example, two districts with CityID "A"
                        // end as a map entry "A" -> [d1, d2]; the repeated put stores the same
                        // list again and does no harm.
                        List<AreaBean> addAreas = districtsMap.get(CityID);
                        if (addAreas == null) {
                            addAreas = new ArrayList<>();
                        }
                        addAreas.add(bean);
                        districtsMap.put(CityID, addAreas);
                    }

                    // Cities are grouped by ProvinceID in the same way, after the district map is
                    // complete, because each CityBean is built with its districts.
                    JSONArray citysJA = new JSONArray(citys);
                    Map<String, List<CityBean>> citysMap = new HashMap<>();
                    for (int i = 0; i < citysJA.length(); i++) {
                        String cityID = citysJA.getJSONObject(i).getString("CityID");
                        String cityName = citysJA.getJSONObject(i).getString("CityName");
                        String provinceID = citysJA.getJSONObject(i).getString("ProvinceID");
                        // A city with no districts gets null here, because the map has no entry
                        // for it.
                        CityBean bean = new CityBean(cityID, cityName, districtsMap.get(cityID));
                        List<CityBean> addCitys = citysMap.get(provinceID);
                        if (addCitys == null) {
                            addCitys = new ArrayList<>();
                        }
                        addCitys.add(bean);
                        citysMap.put(provinceID, addCitys);
                    }
                    // Provinces are appended to mData in asset order; a province with no cities
                    // gets a null city list.
                    JSONArray provincesJA = new JSONArray(provinces);
                    for (int i = 0; i < provincesJA.length(); i++) {
                        ProvinceBean bean = new ProvinceBean();
                        JSONObject provinectJO = provincesJA.getJSONObject(i);
                        bean.setName(provinectJO.getString("ProvinceName"));
                        String provinceID = provinectJO.getString("ProvinceID");
                        bean.setId(provinceID);
                        bean.setCitys(citysMap.get(provinceID));
                        mData.add(bean);
                    }
                    MLog.e("locationDebug", "省市区解析结束：" + System.currentTimeMillis());
                    // Dismissing the dialog touches views, so it is posted to the UI thread.
                    ModifyAddressActivity.this.runOnUiThread(new Runnable() {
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
        // Maps the switch state onto the "yes"/"no" strings the save request sends.
        mChooseButton.SetOnChangedListener(new ChooseButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                if (CheckState) {
                    isDefault = "yes";
                } else {
                    isDefault = "no";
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
            } else if (v.getId() == R.id.rightBtn) {
                // Checks run in order and only the first failure shows a toast; the request is
                // sent only when all of them pass, and the phone must also pass CoreUtil.isPhone.
                if (consigneeNickName.getText() == null || TextUtils.isEmpty(consigneeNickName.getText().toString().trim())) {
                    showToast("请先填写收货人姓名。");
                } else if (consigneePhone.getText() == null || TextUtils.isEmpty(consigneePhone.getText().toString().trim())) {
                    showToast("请先填写收货人电话。");
                } else if (!CoreUtil.isPhone(consigneePhone.getText().toString().trim())) {
                    showToast("手机号码格式不对。");
                } else if (TextUtils.isEmpty(region)) {
                    showToast("请先选择所在地区。");
                } else if (consigneeAddresDesc.getText() == null || TextUtils.isEmpty(consigneeAddresDesc.getText().toString().trim())) {
                    showToast("请先填写详细地址。");
                } else if (CoreUtil.getStringLenght(consigneeAddresDesc.getText().toString().trim()) < 10) {
                    showToast("详细地址不能少于5个子");
                } else {
                    ArrayMap<String, Object> params = new ArrayMap<>();
                    // The empty-string concatenation turns the addressID into a String whatever
                    // its type.
                    params.put("addressID", "" + resultBean.getAddressID());
                    params.put("name", consigneeNickName.getText().toString().trim());
                    params.put("tel", consigneePhone.getText().toString().trim());
                    params.put("region", region);
                    params.put("address", consigneeAddresDesc.getText().toString().trim());
                    params.put("isDefault", isDefault);
                    MLog.e("yygss", "参数：" + params.toString());
                    // Uses the same tag as the request, which handleActionSuccess matches.
                    showLoadingDialog("modifyDeliveryAddress");
                    mProvider.modifyDeliveryAddress("modifyDeliveryAddress", params);
                }
            } else if (v.getId() == R.id.selectProvinceCityAreaTV) {
                // Until the worker thread fills mData, tapping the region field only shows a
                // toast.
                if (mData == null || mData.isEmpty()) {
                    showToast("当前网络状况不佳，无法获取到城市信息。");
                } else {
                    // The popup is built once with mData and reused; its listeners are attached
                    // only when it is created.
                    if (selectAddressPopupWindow == null) {
                        selectAddressPopupWindow = new SelectAddressPopupWindow(this, mData);
                        // 监听关闭popuwindow时的操作
                        selectAddressPopupWindow
                                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                                    @Override
                                    public void onDismiss() {
                                        // 关闭popuwindow时恢复原本窗口亮度
                                        try {
                                            lightOn();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // 监听选择地址时的操作
                        selectAddressPopupWindow.setOnSelectAddressListener(new SelectAddressPopupWindow.OnSelectAddressListener() {

                            @Override
                            public void onSelectAddress(String province, String city, String area) {
                                String result = null;
                                // When the province and city names are equal, the city is not
                                // repeated. With province "X", city "X" and area "Y" the result is
                                // "XY"; otherwise it is province + city + area.
                                if (province.equals(city)) {//市级别
                                    result = province + area;
                                } else {
                                    result = province + city + area;
                                }
                                region = result;
                                selectProvinceCityAreaTV.setTextColor(getResources()
                                        .getColor(R.color.color_333333));
                                selectProvinceCityAreaTV.setText(result);
                            }
                        });
                    }
                    // Anchored below pageRootView, then shifted up by 70% of the display height. A
                    // 2000 px display gives a y offset of -1400.
                    selectAddressPopupWindow.showAsDropDown(
                            pageRootView,
                            0,
                            -1
                                    * (int) (BaseMemberApplication.getInstance().getDiaplayHeight() * 0.7));
                    // Dims the window while the popup is open; the popup's dismiss listener calls
                    // lightOn to undo it.
                    lightOff();
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 显示popuwindow时弄暗原本窗口亮度
     *
     * @throws Exception
     */
    private void lightOff() throws Exception {
        // The changed attributes are written back with setAttributes so the new alpha takes
        // effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    /**
     * 关闭popuwindow时恢复原本窗口亮度
     *
     * @throws Exception
     */
    private void lightOn() throws Exception {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * With a null bean the form stays blank, region stays null and isDefault stays "no"; empty
     * bean fields become "".
     */
    private void updateUiByData() {
        if (resultBean != null) {
            consigneeNickName.setText(TextUtils.isEmpty(resultBean.getName()) ? "" : resultBean.getName());
            consigneePhone.setText(TextUtils.isEmpty(resultBean.getTel()) ? "" : resultBean.getTel());
            consigneeAddresDesc.setText(TextUtils.isEmpty(resultBean.getAddress()) ? "" : resultBean.getAddress());
            region = resultBean.getRegion();
            // getIsDefault() may be null, and in that case isDefault keeps "no".
            isDefault = resultBean.getIsDefault() == null ? "no" : resultBean.getIsDefault();
            // The label text and colour change only for a non-empty region, so an empty one leaves
            // the label as the layout sets it.
            if (!TextUtils.isEmpty(region)) {
                selectProvinceCityAreaTV.setText(resultBean.getRegion());
                selectProvinceCityAreaTV.setTextColor(getResources().getColor(R.color.color_333333));
            }

            // Only a "yes" value changes the button, and then only to checked; any other value
            // leaves it as it is.
            if (isDefault.equals("yes")) {
                mChooseButton.setCheckStaus(true);
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Only the save request's tag is handled; success callbacks with other tags do
            // nothing.
            if ("modifyDeliveryAddress".equals(httpTag)) {
                setResult(RESULT_OK);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}

/*
 * Runs a screen where a member enters a disease description plus allergy, surgery and family
 * histories, attaches inspection reports, and submits them before moving on to payment or a
 * confirmation screen. The intent's "from" extra picks how the screen starts. With 1001 it books a
 * visit through singleOrderVisit, whose response supplies orderID and the order flag. With 1002 it
 * loads an existing order's prescription texts and reports. Reports live in mapList and come from
 * the saved draft, server responses or broadcasts from the report picker. Submission goes in
 * order: POST the description, upload reports if there are any, then appointment() routes onward
 * and marks the submit so onDestroy clears the draft instead of saving it.
 */
package com.evralio.memberpublic.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.InputDiseaseStateReportAdapter;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.LinePrescriptionBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;
import com.evralio.memberpublic.util.VolleyUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDiseaseStateActivity extends BaseMemberActivity {
    private TextView tv_disease_detail_submit;
    private EditText et_input_disease_detail, et_input_allergic_history,
            et_input_operation_history, et_input_family_history;
    private RelativeLayout rl_add_inspection_report;
    private RecyclerView rv_report_recyclerview;
    /**
     * orderID comes from the intent on path 1002 or from the singleOrderVisit response on path
     * 1001; descriptionObjId comes from the prescription response and is sent as objectID on
     * submit.
     */
    private String orderID, alertTime, objectID, descriptionObjId;
    private InputDiseaseStateReportAdapter adapter;
    /**
     * Shared by the adapter, the broadcast receiver, upLoadingReport and the draft save in
     * onDestroy; every entry holds the two keys reportID and reportName.
     */
    private List<HashMap<String, String>> mapList = new ArrayList<>();
    /**
     * Set from the server response; when true, appointment() opens the success screen instead of
     * the payment screen.
     */
    private boolean order = false;
    private ProgressDialog pd = null;
    private AddInspectReportReceiver reportReceiver = null;
    /**
     * Static; set true just before the report list is opened and reset to false once the receiver
     * adds a broadcast report.
     */
    public static boolean REPORT_FROM_TAG = false;
    /**
     * The same action string is registered in fillView and matched in onReceive, so both must use
     * this constant.
     */
    private static final String ADD_INSPECT_REPORT_RECEIVER = "add_inspect_report_receiver";
    /**
     * Set true only in appointment(); onDestroy reads it to decide between saving and dropping the
     * draft.
     */
    private AtomicBoolean isClickCommitBotton = new AtomicBoolean(false);
    private HomeProvider homeProvider = null;
    private LinePrescriptionProvider linePrescriptionProvider = null;
    private DoctorDetailBean doctorDetailBean = null;

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        homeProvider = new HomeProvider(this, this);
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        // Passed on to both destination screens by appointment().
        doctorDetailBean = (DoctorDetailBean) getIntent().getSerializableExtra("doctorDetailBean");
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getString(R.string.input_disease_detail_title_text));
        tv_disease_detail_submit = (TextView) findViewById(R.id.tv_disease_detail_submit);
        et_input_disease_detail = (EditText) findViewById(R.id.et_input_disease_detail);
        et_input_allergic_history = (EditText) findViewById(R.id.et_input_allergic_history);
        et_input_operation_history = (EditText) findViewById(R.id.et_input_operation_history);
        et_input_family_history = (EditText) findViewById(R.id.et_input_family_history);
        rl_add_inspection_report = (RelativeLayout) findViewById(R.id.rl_add_inspection_report);
        rv_report_recyclerview = (RecyclerView) findViewById(R.id.rv_report_recyclerview);
        rv_report_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        rv_report_recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new InputDiseaseStateReportAdapter(this, R.layout.layout_input_disease_state_report_item, mapList);
        rv_report_recyclerview.setAdapter(adapter);
        // Restores the draft that onDestroy writes under the same keys when the screen closes
        // without a completed submit.
        SharedPreferences settings = this.getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
        String diseaseDetail = settings.getString("INPUT_DISEASE_DETAIL", "");
        et_input_disease_detail.setText(diseaseDetail);
        String allergicHistory = settings.getString("INPUT_ALLERGIC_HISTORY", "");
        et_input_allergic_history.setText(allergicHistory);
        String operationHistory = settings.getString("INPUT_OPERATION_HISTORY", "");
        et_input_operation_history.setText(operationHistory);
        String familyHistory = settings.getString("INPUT_FAMILY_HISTORY", "");
        et_input_family_history.setText(familyHistory);
        // Holds the Gson output of mapList from onDestroy, e.g.
        // [{"reportID":"7","reportName":"CT"}]; an empty string means no saved reports, so parsing
        // is skipped.
        String mapListJson = settings.getString("INPUT_REPORT_LIST", "");
        if (!TextUtils.isEmpty(mapListJson)) {
            JSONArray jo = new JSONArray(mapListJson);
            if (jo != null && jo.length() > 0) {
                for (int i = 0; i < jo.length(); i++) {
                    JSONObject itemJo = jo.getJSONObject(i);
                    HashMap<String,String> map = new HashMap<>();
                    // getString throws JSONException if a key is missing, and the exception leaves
                    // this method through its throws clause.
                    map.put("reportID", itemJo.getString("reportID"));
                    map.put("reportName", itemJo.getString("reportName"));
                    mapList.add(map);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void initData() throws Exception {
        // With the -100 default neither case matches, so no request is made and the screen shows
        // only the restored draft.
        switch (getIntent().getIntExtra("from", -100)) {
            case 1001:
                // alertTime is kept for the payment and success screens opened by appointment().
                alertTime = getIntent().getStringExtra("alertTime");
                objectID = getIntent().getStringExtra("objectID");
                OrderTime();
                break;
            case 1002:
                orderID = getIntent().getStringExtra("orderId");
                ArrayMap<String,Object> params = new ArrayMap<>();
                params.put("orderID", orderID);
                // Two independent asynchronous requests; their results arrive in
                // handleActionSuccess under these same tag strings.
                linePrescriptionProvider.queryLinePrescriptionByOrder("queryLinePrescriptionByOrder", params);
                homeProvider.getMemberReport("getMemberReport", orderID);
                break;

        }
    }

    public void OrderTime() {
        try {
            // The tag must match the branch in handleActionSuccess that reads orderID and order
            // from the response.
            homeProvider.singleOrderVisit("singleOrderVisit", objectID,
                    getIntent().getBooleanExtra("other", false),
                    getIntent().getStringExtra("tel"),
                    getIntent().getStringExtra("realName"));
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    public void fillView() throws Exception {
        // Registered here and unregistered in onDestroy; the pair must stay matched, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        reportReceiver = new AddInspectReportReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_INSPECT_REPORT_RECEIVER);
        registerReceiver(reportReceiver, intentFilter);
    }

    @Override
    public void initListener() throws Exception {
        // All three views route their clicks into onButtonClick through this activity.
        rl_add_inspection_report.setOnClickListener(this);
        tv_disease_detail_submit.setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back){
                judgeFrom();
            }else if (v.getId() == R.id.rl_add_inspection_report) {
                // The flag is set before the list opens; the chosen report comes back as an
                // ADD_INSPECT_REPORT_RECEIVER broadcast, not as an activity result.
                REPORT_FROM_TAG = true;
                Intent intent = new Intent(this, InspectionReportListActivity.class);
                intent.putExtra("fromAppointment", true);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_disease_detail_submit) {
                // The description is the only required field; if it is empty a toast is shown and
                // nothing is sent.
                if (!TextUtils.isEmpty(et_input_disease_detail.getText().toString())) {
                    JSONObject json = new JSONObject();
                    json.put("allergyHistory", et_input_allergic_history.getText().toString()); //过敏史
                    json.put("description", et_input_disease_detail.getText().toString()); //病情描述
                    // org.json's put removes the key when the value is null, so a missing orderID
                    // or descriptionObjId is simply absent from the payload.
                    json.put("orderID", orderID); //订单号
                    json.put("objectID", descriptionObjId);
                    json.put("operationHistory", et_input_operation_history.getText().toString()); //手术史
                    json.put("runsInFamilies", et_input_family_history.getText().toString()); //家族史
                    showLoadingDialog("");
                    // Cancelling by tag before adding means a repeated tap drops the earlier
                    // pending request, so only the latest one is handled.
                    VolleyUtil.getRequestQueue().cancelAll("addDiseaseState");
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            HttpMethodPublicConstants.getRequestUrlFromMap("ADD_DISEASE_STATE_35"),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        // Success needs a non-empty body that is not the literal
                                        // "null", a code field that is present, and a code equal
                                        // to "0"; every other case dismisses the dialog and shows
                                        // a failure toast.
                                        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                                            String code = JsonUtils.getFiledData(s, "code");
                                            if (!TextUtils.isEmpty(code) && !"null".equals(code)) {
                                                if (!"0".equals(code)) {
                                                    dismissDialog();
                                                    showToast("操作失败。");
                                                } else {
                                                    MLog.e("yyg", "请求结果：" + s);
                                                    // When there are reports they are uploaded first,
                                                    // and the uploadReport success calls appointment(),
                                                    // so appointment() runs only after both steps.
                                                    if (InputDiseaseStateActivity.this.mapList.size() != 0) {
                                                        upLoadingReport();
                                                    } else {
                                                        appointment();
                                                    }
                                                }
                                            } else {
                                                dismissDialog();
                                                showToast("操作失败。");
                                            }
                                        } else {
                                            dismissDialog();
                                            showToast("操作失败。");
                                        }
                                    } catch (Exception e) {
                                        exception(e);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    try {
                                        MLog.e("yyg", "请求失败");
                                        volleyError.printStackTrace();
                                        showToast("操作失败");
                                        dismissDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> params = new HashMap<>();
                            // Builds the form fields each time the request is sent; S is derived
                            // from the configured key and the current system time, and
                            // prescription carries the whole JSON as one string.
                            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                            params.put("S",secretKey);
                            params.put("A",HttpMethodPublicConstants.getAppId());
                            params.put("T",UserInfo.getInstance().getToken());
                            params.put("prescription",json.toString());
                            MLog.e("yyg",  "请求参数：" + json.toString());
                            return params;
                        }
                    };
                    stringRequest.setTag("addDiseaseState");
                    // A 50000 ms timeout, zero retries and a backoff multiplier of 0, so a
                    // submission that times out fails once and is not resent.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0));
                    VolleyUtil.getRequestQueue().add(stringRequest);
                } else {
                    showToast("病情简述内容为必填项，不能为空");
                }
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_disease_state;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // The back key goes to judgeFrom instead of super and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            judgeFrom();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void judgeFrom(){
        // Only from values 1001 and 1002 finish the screen; any other value leaves it open when
        // back is pressed.
        switch (getIntent().getIntExtra("from", -100)) {
            case 1001:
                finishActivity();
                break;
            case 1002:
                finishActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is released first; the draft is then saved or removed.
        unregisterReceiver(reportReceiver);
        SharedPreferences settings = this.getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // If the form was not submitted, each field is saved trimmed, e.g. "  fever " is stored as
        // "fever" and whitespace-only text as "". If it was submitted, all keys are removed so the
        // next visit starts empty.
        if (!isClickCommitBotton.get()) {
            editor.putString("INPUT_DISEASE_DETAIL",  et_input_disease_detail.getText() != null &&
                    !TextUtils.isEmpty(et_input_disease_detail.getText().toString()) &&
                    !TextUtils.isEmpty(et_input_disease_detail.getText().toString().trim()) ?
                    et_input_disease_detail.getText().toString().trim() : "");
            editor.putString("INPUT_ALLERGIC_HISTORY",  et_input_allergic_history.getText() != null &&
                    !TextUtils.isEmpty(et_input_allergic_history.getText().toString()) &&
                    !TextUtils.isEmpty(et_input_allergic_history.getText().toString().trim()) ?
                    et_input_allergic_history.getText().toString().trim() : "");
            editor.putString("INPUT_OPERATION_HISTORY", et_input_operation_history.getText() != null &&
                    !TextUtils.isEmpty(et_input_operation_history.getText().toString()) &&
                    !TextUtils.isEmpty(et_input_operation_history.getText().toString().trim()) ?
                    et_input_operation_history.getText().toString().trim() : "");
            editor.putString("INPUT_FAMILY_HISTORY", et_input_family_history.getText() != null &&
                    !TextUtils.isEmpty(et_input_family_history.getText().toString()) &&
                    !TextUtils.isEmpty(et_input_family_history.getText().toString().trim()) ?
                    et_input_family_history.getText().toString().trim() : "");
            Gson gson = new Gson();
            // An empty list is stored as "", which initViewFromXML treats as having no reports.
            editor.putString("INPUT_REPORT_LIST", mapList != null && !mapList.isEmpty() ? gson.toJson(mapList) : "");
            // commit writes synchronously before the activity is torn down.
            editor.commit();
        } else {
            editor.remove("INPUT_DISEASE_DETAIL");
            editor.remove("INPUT_ALLERGIC_HISTORY");
            editor.remove("INPUT_OPERATION_HISTORY");
            editor.remove("INPUT_FAMILY_HISTORY");
            editor.remove("INPUT_REPORT_LIST");
            editor.commit();
        }

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Dispatches by request tag; the getOrderTime and singleOrderVisit branches both set
            // orderID and order, which appointment() later reads.
            if ("getOrderTime".equals(httpTag)) {
                JSONObject json = new JSONObject(object.toString());
                orderID = json.getString("orderID");
                order = json.getBoolean("order");
            } else if ("singleOrderVisit".equals(httpTag)) {
                JSONObject json = new JSONObject(object.toString());
                orderID = json.getString("orderID");
                order = json.getBoolean("order");
            } else if ("uploadReport".equals(httpTag)) {
                appointment();
            } else if ("addDiseaseState".equals(httpTag)) {
                if (mapList.size() != 0) {
                    upLoadingReport();
                } else {
                    appointment();
                }
            } else if ("getMemberReport".equals(httpTag)) {
                // clear() replaces any restored or broadcast-added reports with the server list;
                // the server fields NAME and objectID map onto the keys used everywhere else.
                JSONArray jsonArray = new JSONArray(object.toString());
                mapList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("reportName", jsonArray.getJSONObject(i).getString("NAME"));
                    map.put("reportID", jsonArray.getJSONObject(i).getString("objectID"));
                    mapList.add(map);
                }
                adapter.notifyDataSetChanged();
            } else if ("queryLinePrescriptionByOrder".equals(httpTag)) {
                LinePrescriptionBean resultBean = (LinePrescriptionBean) object;
                // Concatenating with "" turns the id into the string that is sent as objectID on
                // submit.
                descriptionObjId = resultBean.getObjectID() + "";
                //病情诉述
                et_input_disease_detail.setText(InputContentUtil.stringVerify(resultBean.getDescription()));
                //手术史
                et_input_operation_history.setText(InputContentUtil.stringVerify(resultBean.getOperationHistory()));
                //家族史
                et_input_family_history.setText(InputContentUtil.stringVerify(resultBean.getRunsInFamilies()));
                //过敏史
                et_input_allergic_history.setText(InputContentUtil.stringVerify(resultBean.getAllergyHistory()));

                // Moves each cursor to the end of the loaded text, e.g. after "cough" the cursor
                // sits at index 5.
                et_input_disease_detail.setSelection(et_input_disease_detail.getText().toString().length());
                et_input_operation_history.setSelection(et_input_operation_history.getText().toString().length());
                et_input_family_history.setSelection(et_input_family_history.getText().toString().length());
                et_input_allergic_history.setSelection(et_input_allergic_history.getText().toString().length());
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        try {
            if ("getOrderTime".equals(httpTag)) {
                showToast("服务器暂时无法访问，请稍后重新预约");
                // A null key listener makes the fields read-only, and removing the click listener
                // stops new reports from being added.
                et_input_disease_detail.setKeyListener(null);
                et_input_allergic_history.setKeyListener(null);
                et_input_operation_history.setKeyListener(null);
                et_input_family_history.setKeyListener(null);
                rl_add_inspection_report.setOnClickListener(null);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Builds one object per report, all sharing orderID, e.g. reports 3 and 5 with order 9 give
     * [{"reportID":"3","orderID":"9"},{"reportID":"5","orderID":"9"}].
     */
    public void upLoadingReport() throws Exception {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mapList.size(); i++) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("reportID", mapList.get(i).get("reportID"));
                jsonData.put("orderID", orderID);
                jsonArray.put(i, jsonData);
            }
        } catch (JSONException e) {
            // A JSONException goes to exception(), but the upload below is still sent with
            // whatever was built.
            exception(e);
        }
        // The success response comes back under the tag "uploadReport", which calls appointment().
        homeProvider.uploadReport("uploadReport", jsonArray.toString());
    }

    private void appointment() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // The flag is set before any branch, so onDestroy clears the draft on every path out of
        // this method, including the early returns.
        isClickCommitBotton.set(true);
        if (!order) {
            // Path 1002 edits an existing order, so it ends after a toast without opening payment.
            if (getIntent().getIntExtra("from", -100) == 1002){
                showToast("病情描述修改成功");
                finishActivity();
                return;
            }
            // An empty orderID or the literal "null" keeps the screen open with a toast instead of
            // opening payment.
            if (TextUtils.isEmpty(orderID) || "null".equals(orderID)) {
                showToast("预约失败，请重新选择时间预约。");
                return;
            }
            // The payment screen receives the order id, the doctor bean and the visit time.
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", orderID);
            intent.putExtra("doctorDetailBean",doctorDetailBean);
            intent.putExtra("seeDoctorTime",alertTime);
            startActivity(intent);
        } else {
            // When order is true the success screen is opened, using the doctor's name and the
            // visit time.
            Intent intent = new Intent(this, PrivateDoctorPaySuccess.class);
            intent.putExtra("doctorName", doctorDetailBean.getRealName());
            intent.putExtra("time", alertTime);
            startActivity(intent);
        }
        finishActivity();
    }


    /**
     * An inner class, so it reads and changes the activity's mapList and adapter directly.
     */
    public class AddInspectReportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ADD_INSPECT_REPORT_RECEIVER.equals(action)) {
                HashMap<String, String> map = new HashMap<>();
                String reportId = intent.getStringExtra("objectID");
                map.put("reportID", reportId);
                map.put("reportName", intent.getStringExtra("titleName"));
                // Duplicates are detected by reportID; a repeat returns early and leaves both the
                // list and REPORT_FROM_TAG unchanged.
                if (mapList != null && !mapList.isEmpty()) {
                    for (HashMap<String, String> reportMap : mapList) {
                        String itemReportId = reportMap.get("reportID");
                        if (reportId.equals(itemReportId))
                            return;
                    }
                }
                mapList.add(map);
                InputDiseaseStateActivity.REPORT_FROM_TAG = false;
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Appends the token, app id, millisecond time and an MD5 sign of those values plus the key,
     * e.g. "u" becomes "u?token=tk&appid=ap&time=1700&sign=" followed by the digest.
     */
    protected String getNewUrl(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("?");
        sb.append("token=");
        sb.append(getToken());
        sb.append("&appid=");
        sb.append(HttpMethodPublicConstants.getAppId());
        // The same time string is used in the query and in the signature, so the two always agree.
        String time = System.currentTimeMillis() + "";
        sb.append("&time=");
        sb.append(time);
        sb.append("&sign=");
        sb.append(getMD5Signature(new String[] { getToken(),
                HttpMethodPublicConstants.getAppId(), time,HttpMethodPublicConstants.getSecretKey() }));
        return sb.toString();
    }

    private String getToken() {
        // A null or empty token becomes "", so the URL and the signature never contain the text
        // "null".
        return TextUtils.isEmpty(UserInfo.getInstance().getToken()) ? "" : UserInfo
                .getInstance().getToken();
    }

    private String getMD5Signature(String[] array) {
        // Sorts in place by natural String order, so the result does not depend on argument order;
        // e.g. tk, ap, 1700, sk concatenate as "1700apsktk" because digits sort before letters.
        Arrays.sort(array);
        StringBuffer sb = new StringBuffer();
        for (String tmp : array) {
            sb.append(tmp);
        }
        return MD5(sb.toString());
    }

    private String MD5(String s) {
        byte[] btInput = null;
        try {
            // Hashes the UTF-8 bytes; null is returned if that encoding is unavailable.
            btInput = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
        return MD5(btInput);
    }

    /**
     * 对字节数组计算MD5摘要，返回大写十六进制字符串
     */
    private String MD5(byte[] btInput) {
        // s stays null and is returned only when MD5 is unavailable; otherwise the 16-byte digest
        // becomes 32 hex characters.
        String s = null;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);

            byte[] md = mdInst.digest();
            // 把数组转换成十六进制的字符串
            return parseByte2HexStr(md);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return s;
    }


    /**
     * 转换byte到16进制
     */
    private String parseByte2HexStr(byte buf[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF removes sign extension and single digits are zero-padded, e.g.
            // byte -1 gives "ff" then "FF", and byte 10 gives "a", then "0a", then "0A".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}

/*
 * Lets the user record a tongue-image entry: a date that defaults to today and may not be later
 * than today, an optional description, and up to six pictures shown in a grid whose last cell is
 * always the add button. Saving first posts the report JSON through Volley. A success response
 * carries the new report id, and uploadImage then walks mData one picture at a time. Each finished
 * "uploadImage" action in handleActionFinish starts the next upload, until the index passes the
 * end and the activity returns RESULT_OK. mData, reportId and uploadImageIndex are the state these
 * steps share.
 */
package com.evralio.memberpublic.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.kangs.activity.SelectImgCanPhotographActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.AddImageAdapter;
import com.evralio.memberpublic.bean.AddImageBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.ImageUpload;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.VolleyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加舌像
 */


public class AddTongueActivity extends BaseMemberActivity {

    private TextView mTongueTime = null;
    private EditText mInputTongueDescribe = null;
    private GridView mGridView = null;
    private AddImageAdapter mAdapter = null;
    /**
     * Grid rows. The last entry is always the add button, whose image type is a drawable id rather
     * than 0 or 1; chosen pictures (type 1) are inserted in front of it.
     */
    private List<AddImageBean> mData = new ArrayList<AddImageBean>();
    private View rightBtn = null;
    private ImageUpload imageUpLoader = null;

    private LinePrescriptionProvider linePrescriptionProvider = null;
    /**
     * Id returned by the report request; each picture upload is attached to it.
     */
    private String reportId = null;
    /**
     * Position in mData of the next entry uploadImage looks at; set back to 0 before each upload
     * run.
     */
    private int uploadImageIndex = 0;

    private static final int UPDATE_GRID_VIEW = 0;
    /**
     * Grid refreshes go through this handler. It builds the adapter on the first message and
     * afterwards only notifies it, because the adapter wraps the same mData list that other
     * methods change.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_GRID_VIEW://更新列表

                        if (mAdapter == null) {
                            mAdapter = new AddImageAdapter(AddTongueActivity.this, mData, R.layout.add_image_item);
                            mGridView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }

        ;
    };

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        imageUpLoader = new ImageUpload(this, this);
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        ((TextView)findViewById(R.id.tv_title_text)).setText("舌像");

        mTongueTime = (TextView) findViewById(R.id.mTongueTime);//时间
        // Starts with today's date in yyyy-MM-dd. The date dialog writes the same format, and
        // onButtonClick and upLoadingReport split it on "-".
        mTongueTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
        mInputTongueDescribe = (EditText) findViewById(R.id.mInputTongueDescribe);//舌像描述

        mGridView = (GridView) findViewById(R.id.mGridView);//(图片综合)添加按钮

        rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.rightIv).setVisibility(View.GONE);
        TextView rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("保存");

        // Seeds the grid with the add button so it is the final element; onActivityResult relies
        // on that when it inserts at size - 1.
        AddImageBean bean = new AddImageBean();
        bean.setImageType(R.drawable.ic_add_inspection_report_image);

        mData.add(bean);
        mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.mTongueTimeLayout).setOnClickListener(this);

        findViewById(R.id.rl_back).setOnClickListener(this);
        rightBtn.setOnClickListener(this);//右上角保存按钮

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    AddImageBean clickBean = mData.get(position);
                    //点击添加按钮，选取图片
                    if (clickBean.getImageType() != 0 && clickBean.getImageType() != 1) {
                        // The add button is counted, so 7 entries means six pictures are already
                        // chosen.
                        if (mData != null && mData.size() >= 7) {
                            showToast("最多只能选择6张图片");
                        } else {
                            Intent intentSelectImg = new Intent(AddTongueActivity.this, SelectImgCanPhotographActivity.class);
                            // Remaining slots: two pictures plus the button give size 3, so maxNum
                            // is 4 and the total can reach six.
                            intentSelectImg.putExtra("maxNum", 7 - mData.size());
                            intentSelectImg.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                            startActivityForResult(intentSelectImg, PHOTO_REQUEST_CAMERA);
                        }
                    }
                } catch (Exception e) {
                    exception(e);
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
            } else if (v.getId() == R.id.mTongueTimeLayout) {//弹出日期对话框
                int mYear, mMonth, mDay;
                // Reopens the dialog on the date currently shown, parsing the text as year,
                // 1-based month and day.
                if (mTongueTime.getText() != null && !TextUtils.isEmpty(mTongueTime.getText().toString())) {
                    String[] times = mTongueTime.getText().toString().split("-");
                    mYear = Integer.parseInt(times[0].trim());
                    mMonth = Integer.parseInt(times[1].trim());
                    mDay = Integer.parseInt(times[2].trim());
                } else {
                    // 获取当前的年、月、日
                    Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                }

                // DatePickerDialog expects a 0-based month, so the 1-based parsed month is passed
                // as mMonth - 1.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        // Rejects a picked date later than today by comparing the year, then the
                        // month (monthOfYear + 1, since the picker's month is 0-based), then the
                        // day. On rejection the shown date stays unchanged.
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String[] currentDates = sf.format(new Date(System.currentTimeMillis())).split("-");
                        int currentDatesY = Integer.parseInt(currentDates[0]);
                        int currentDatesM = Integer.parseInt(currentDates[1]);
                        int currentDatesD = Integer.parseInt(currentDates[2]);

                        if (year > currentDatesY) {
                            showToast("日期不能大于今天");
                        } else {
                            if (year == currentDatesY) {
                                if ((monthOfYear + 1) > currentDatesM) {
                                    showToast("日期不能大于今天");
                                    return;
                                } else if ((monthOfYear + 1) == currentDatesM) {
                                    if (dayOfMonth > currentDatesD) {
                                        showToast("日期不能大于今天");
                                        return;
                                    }
                                }
                            }

                            // Zero-pads month and day so the text keeps the yyyy-MM-dd shape:
                            // monthOfYear 2 and dayOfMonth 5 become "-03-05".
                            mTongueTime.setText(year + "-" + ((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : (dayOfMonth)));
                        }
                    }
                }, mYear, mMonth - 1, mDay);
                datePickerDialog.show();

            } else if (v.getId() == R.id.rightBtn) {//保存（新舌像）
                upLoadingReport();//上传病历报告【开始上传图片（新舌像）】
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    /**
     * 提交舌像（新病历）
     *
     * 参数：
     * A	String		渠道号
     * S	String		密钥
     * T	String		用户凭证
     * report	String		报告json（categoriesID 类目id，reportDate 日期，description 报告描述）
     */
    private void upLoadingReport() throws Exception {
        JSONObject reportJson = new JSONObject();
        try {
            // Checks the shown date again before sending, using the same year, month and day
            // comparison as the dialog. If the date lies after today it returns without making a
            // request.
            String date = mTongueTime.getText().toString();  //舌像新上传的时间
            String[] dates = date.split("-");
            int datesY = Integer.parseInt(dates[0]);
            int datesM = Integer.parseInt(dates[1]);
            int datesD = Integer.parseInt(dates[2]);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String[] currentDates = sf.format(new Date(System.currentTimeMillis())).split("-");
            int currentDatesY = Integer.parseInt(currentDates[0]);
            int currentDatesM = Integer.parseInt(currentDates[1]);
            int currentDatesD = Integer.parseInt(currentDates[2]);

            if (datesY > currentDatesY) {
                showToast("处方日期不能大于今天");
            } else {
                if (datesY == currentDatesY) {
                    if (datesM > currentDatesM) {
                        showToast("处方日期不能大于今天");
                        return;
                    } else if (datesM == currentDatesM) {
                        if (datesD > currentDatesD) {
                            showToast("处方日期不能大于今天");
                            return;
                        }
                    }
                }
                reportJson.put("categoriesID", "-400");  //categoriesID(类目id)是-400，表明这是新版舌像
                reportJson.put("reportDate", date);  //咨询日期
                if(mInputTongueDescribe.getText()!=null && !TextUtils.isEmpty(mInputTongueDescribe.getText().toString().trim())){
                    reportJson.put("description", mInputTongueDescribe.getText().toString().trim());
                }  //(报告描述)为空则不传

                // Cancels any request still queued under the same tag, so only the latest save is
                // in flight.
                VolleyUtil.getRequestQueue().cancelAll("linePrescriptionProvider");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_15"), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            MLog.e("yyg", "请求结果：" + s);
                            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                                // Only code "0" counts as success. An empty body, the string
                                // "null", a missing code or any other code dismisses the dialog
                                // and reports failure.
                                String code = JsonUtils.getFiledData(s, "code");
                                if (!TextUtils.isEmpty(code) && !"null".equals(code)) {
                                    if (!"0".equals(code)) {
                                        dismissDialog();
                                        showToast("操作失败。");
                                    } else {

                                        // The data field is the new report id used by every
                                        // picture upload. A size above 1 means there is at least
                                        // one picture besides the add button.
                                        reportId = JsonUtils.getFiledData(s, "data");
                                        if(mData!=null && mData.size()>1){
                                            uploadImageIndex = 0;
                                            uploadImage();
                                        }else{
                                            showToast(getString(R.string.up_loading_report_win));
                                            setResult(RESULT_OK);
                                            finishActivity();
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            MLog.e("yyg", "请求失败");
                            volleyError.printStackTrace();
                            showToast("操作失败");
                            dismissDialog();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // S is built from the app secret key and the current system time through
                        // HttpUtils.encryption, so it is recomputed whenever getParams runs. T is
                        // the logged-in user's token.
                        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                        params.put("S", secretKey);
                        params.put("A", HttpMethodPublicConstants.getAppId());
                        params.put("T", UserInfo.getInstance().getToken());
                        params.put("report", reportJson.toString());
                        return params;
                    }
                };
                stringRequest.setTag("linePrescriptionProvider");
                // 50-second timeout with zero retries, so a slow save is not posted a second time.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0));

                // The loading dialog opens only once the request is ready to queue; the failure
                // paths in the listeners close it.
                showLoadingDialog("");
                VolleyUtil.getRequestQueue().add(stringRequest);
            }
        } catch (JSONException e) {
            // A JSON error while building the report ends with the dialog dismissed and a failure
            // toast. Other exceptions propagate to the handler in onButtonClick.
            exception(e);
            dismissDialog();
            showToast("操作失败。");
        }
    }

    //开始上传图片
    private void uploadImage() throws Exception{
            // Once the index passes the end, every entry has been handled, so the activity reports
            // success and closes.
            if(uploadImageIndex>=mData.size()){
                showToast(getString(R.string.up_loading_report_win));
                setResult(RESULT_OK);
                dismissDialog();
                finishActivity();
            }else{
                MLog.e("yyg", "开始上传图片:" + mData.get(uploadImageIndex).getImageUrl() + "    位置编号:" + uploadImageIndex);
                // Only pictures (type 1) are uploaded. The index moves past the picture before the
                // asynchronous upload finishes, and handleActionFinish calls back here for the
                // next one. Other entries, such as the add button, are skipped by recursing at
                // once. For [picture, picture, button] it uploads index 0, then 1, skips 2, and
                // finishes at 3.
                if(mData.get(uploadImageIndex).getImageType()==1){
                    imageUpLoader.uploadImage("uploadImage", new File(mData.get(uploadImageIndex).getImageUrl()), null, reportId, true);
                    uploadImageIndex ++;
                }else{
                    uploadImageIndex ++;
                    uploadImage();
                }
            }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.add_tongue_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    /**
     * Request code that onActivityResult matches for the image picker.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * 选择图片 以及 拍照 完成后的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {  //说明返回成功
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:  //如果传过去的是这个值的话
                    if (data != null) {
                        try {
                            // The picker returns file paths under the extra "resultDate"; a
                            // missing or empty list shows a toast instead.
                            List<String> resultDate = data.getStringArrayListExtra("resultDate");
                            if (resultDate != null && !resultDate.isEmpty()) {
                                for (String filePath : resultDate) {  //一张一张的显示上传图片
                                    File file = new File(filePath);
                                    // Paths whose file does not exist are dropped without notice.
                                    // Each kept path is inserted before the last element, so the
                                    // add button stays at the end.
                                    if (file.exists()) {
                                        AddImageBean addBean = new AddImageBean();
                                        addBean.setImageType(1);
                                        addBean.setImageUrl(filePath);
                                        addBean.setUpdate(false);
                                        mData.add(mData.size() - 1, addBean);
                                    }
                                }
                                mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
                            } else {
                                Toast.makeText(this, "无法识别图片", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Success for the "linePrescriptionProvider" tag follows the same route as the Volley
            // response: store the report id, then either upload the pictures or finish.
            if ("linePrescriptionProvider".equals(httpTag)) {//提交舌像数据成功
                reportId = object.toString();

                if(mData!=null && mData.size()>1){//除添加按钮外还有图片的话，就开始上传图片
                    uploadImageIndex = 0;  //下标从0开始
                    uploadImage();  //开始上传图片
                }else {//没有图片的话，就提交并退出舌像
                    showToast(getString(R.string.up_loading_report_win));
                    setResult(RESULT_OK);
                    finishActivity();
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        try {
            // Each finished picture upload tagged "uploadImage" moves the chain to the next entry
            // in mData.
            if ("uploadImage".equals(httpTag)) {
                uploadImage();
            }
        } catch (Exception e) {
            exception(e);
        }
    }


}

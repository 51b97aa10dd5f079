/*
 * Screen for adding a checkup report. The user picks a date no later than today, adds an optional
 * description and up to six images, then saves. Saving posts the report JSON with Volley; on a
 * success code the returned report id goes into reportId and the images are uploaded one at a
 * time, each finished upload starting the next through uploadImageIndex. mData is shared by the
 * grid adapter, the picker limit and the upload loop, and its add-image tile is kept as the last
 * entry. The screen closes with RESULT_OK once the loop passes the end of mData.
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

import org.json.JSONObject;

/**
 * 新增体检报告
 */
public class AddInspectionReportActivity extends BaseMemberActivity {

    /**
     * Title-bar save button. It is made visible and labelled in initViewFromXML, and onButtonClick
     * routes its clicks to commitToServer.
     */
    private View rightBtn = null;

    private TextView mInspectionReportTime = null;
    private EditText mInspectionReportDescribe = null;

    private TextView mPhotoTitle = null;
    private GridView mGridView = null;

    private AddImageAdapter mAdapter = null;
    /**
     * Picked images have image type 1 and sit before the trailing add tile, whose image type is a
     * drawable resource id. A size above 1 means there is at least one image.
     */
    private List<AddImageBean> mData = new ArrayList<>();

    private static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * Taken from the "objectID" intent extra and sent as categoriesID in the report JSON.
     */
    private String objectId = null;
    private String title = null;

    private ImageUpload imageUpLoader = null;
    private LinePrescriptionProvider linePrescriptionProvider = null;
    /**
     * The server id returned by the save request. It is passed to every image upload so each image
     * is attached to this report.
     */
    private String reportId = null;
    /**
     * Position in mData of the next entry to consider for upload. It is reset to 0 before each
     * upload run.
     */
    private int uploadImageIndex = 0;

    private static final int UPDATE_GRID_VIEW = 0;
    /**
     * Grid refreshes go through this handler. The adapter is created on the first UPDATE_GRID_VIEW
     * message, and later messages only notify it of changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_GRID_VIEW:
                        if (mAdapter == null) {
                            mAdapter = new AddImageAdapter(AddInspectionReportActivity.this, mData, R.layout.add_image_item);
                            mGridView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        imageUpLoader = new ImageUpload(this, this);
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);

        objectId = getIntent().getStringExtra("objectID");
        title = getIntent().getStringExtra("name");

        TextView titleTV = (TextView) F(R.id.tv_title_text);
        titleTV.setText(title);

        rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.rightIv).setVisibility(View.GONE);
        TextView rightButtonName = (TextView) findViewById(R.id.rightTv);
        rightButtonName.setText("保存");
        rightButtonName.setVisibility(View.VISIBLE);

        mInspectionReportTime = (TextView) findViewById(R.id.mInspectionReportTime);

        // Defaults to today in yyyy-MM-dd. onButtonClick and commitToServer both split this text
        // on "-" into year, month and day.
        mInspectionReportTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));

        mPhotoTitle = (TextView) findViewById(R.id.mPhotoTitle);
        mPhotoTitle.setText("上传" + title + "（仅医生可见）");

        mInspectionReportDescribe = (EditText) findViewById(R.id.mInspectionReportDescribe);

        mGridView = (GridView) findViewById(R.id.mGridView);
        // 末尾的"添加图片"项，图片类型为图标资源 id
        AddImageBean bean = new AddImageBean();
        bean.setImageType(R.drawable.ic_add_inspection_report_image);
        mData.add(bean);
        // First render of the grid, which at this point holds only the add tile.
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
        C(R.id.rl_back);

        findViewById(R.id.mInspectionReportTimeLayout).setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    AddImageBean clickBean = mData.get(position);
                    // Tapping a picked image (type 1) or a type 0 entry does nothing, so only the
                    // add tile opens the picker.
                    if (clickBean.getImageType() == 0 || clickBean.getImageType() == 1)
                        return;
                    // Seven entries means six images plus the add tile, the upper limit.
                    if (mData != null && mData.size() >= 7){
                        showToast("最多只能选择6张图片");
                        return;
                    }
                    Intent intentSelectImg = new Intent(AddInspectionReportActivity.this, SelectImgCanPhotographActivity.class);
                    // Remaining slots for the picker. For example, two images plus the tile is
                    // size 3, so the picker may return up to 4.
                    intentSelectImg.putExtra("maxNum",7-mData.size());
                    intentSelectImg.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                    startActivityForResult(intentSelectImg, PHOTO_REQUEST_CAMERA);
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
                this.finishActivity();
            } else if (v.getId() == R.id.mInspectionReportTimeLayout) {
                int mYear;
                int mMonth;
                int mDay;
                // Seeds the dialog from the date shown. The month parsed from the text is 1-based,
                // which is why mMonth - 1 is passed, since DatePickerDialog months count from 0.
                if (mInspectionReportTime.getText() != null && !TextUtils.isEmpty(mInspectionReportTime.getText().toString())) {
                    String[] times = mInspectionReportTime.getText().toString().split("-");
                    mYear = Integer.parseInt(times[0].trim());
                    mMonth = Integer.parseInt(times[1].trim());
                    mDay = Integer.parseInt(times[2].trim());

                } else {
                    Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                                String[] currentDates = sf.format(new Date(System.currentTimeMillis())).split("-");
                                int currentDatesY = Integer.parseInt(currentDates[0]);
                                int currentDatesM = Integer.parseInt(currentDates[1]);
                                int currentDatesD = Integer.parseInt(currentDates[2]);
                                // A later year only shows the toast; nothing else runs in this
                                // branch, so the previous text stays.
                                if (year > currentDatesY) {
                                    showToast("日期不能大于今天");
                                } else if (year == currentDatesY) {
                                    if (monthOfYear + 1 > currentDatesM) {
                                        showToast("日期不能大于今天");
                                        return;
                                    } else if (monthOfYear + 1 == currentDatesM) {
                                        if (dayOfMonth > currentDatesD) {
                                            showToast("日期不能大于今天");
                                            return;
                                        }
                                    }
                                    mInspectionReportTime.setText(new StringBuilder().append(year).append("-")
                                            .append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-")
                                            .append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).toString());
                                } else {
                                    // An earlier year needs no month or day check.
                                    mInspectionReportTime.setText(new StringBuilder().append(year).append("-")
                                            .append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-")
                                            .append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).toString());
                                }
                            }
                        }, mYear, mMonth - 1, mDay);

                datePickerDialog.show();
            } else if (v.getId() == R.id.rightBtn) { // 保存
                commitToServer();

            }


        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Checks the date again, because the text is what gets sent. It then builds the report JSON,
     * shows a loading dialog and queues a single POST. The upload loop or a failure branch closes
     * that dialog.
     */
    private void commitToServer() {
        final JSONObject reportJson = new JSONObject();
        try {

            String[] dates = mInspectionReportTime.getText().toString().split("-");
            int datesY = Integer.parseInt(dates[0].trim());
            int datesM = Integer.parseInt(dates[1].trim());
            int datesD = Integer.parseInt(dates[2].trim());

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String[] currentDates = sf.format(new Date(System.currentTimeMillis())).split("-");
            int currentDatesY = Integer.parseInt(currentDates[0]);
            int currentDatesM = Integer.parseInt(currentDates[1]);
            int currentDatesD = Integer.parseInt(currentDates[2]);

            // Fields are compared most significant first, so the month and day are only checked
            // when the years are equal.
            if (datesY > currentDatesY) {
                showToast("处方日期不能大于今天");
                return;
            } else if (datesY == currentDatesY) {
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

            reportJson.put("categoriesID", objectId);
            reportJson.put("reportDate", mInspectionReportTime.getText().toString());
            // The description key is left out entirely when the field is empty.
            if (mInspectionReportDescribe.getText() != null && !TextUtils.isEmpty(mInspectionReportDescribe.getText().toString())) { // 健康说明
                reportJson.put("description", mInspectionReportDescribe.getText().toString());
            }

            // 提交体检报告卡信息
            VolleyUtil.getRequestQueue().cancelAll("addOrUpdateReport");
            // Earlier requests tagged "addOrUpdateReport" were cancelled just before this, so
            // repeated taps leave only this request pending. The URL is looked up by key.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_15"), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        MLog.e("yyg", "请求结果：" + s);
                        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                            String code = JsonUtils.getFiledData(s, "code");
                            if (!TextUtils.isEmpty(code) && !"null".equals(code)) {
                                // Only code "0" counts as success, and the "data" field becomes
                                // reportId. Any other code, an empty body or a "null" body ends in
                                // the failure toast with the dialog dismissed, and the screen
                                // stays open for another try.
                                if ("0".equals(code)){//提交成功
                                    reportId = JsonUtils.getFiledData(s, "data");

                                    // 上传体检报告卡图片

                                    if (mData != null && mData.size() > 1) {
                                        uploadImageIndex = 0;
                                        uploadImage();
                                    } else {
                                        showToast(getString(R.string.up_loading_report_win));
                                        setResult(RESULT_OK);
                                        finishActivity();
                                    }
                                }else{
                                    dismissDialog();
                                    showToast("操作失败。");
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
                    // Built when Volley sends the request. S is derived from the secret key and
                    // the current system time, A is the app id, T is the user token, and report is
                    // the JSON string.
                    Map<String, String> params = new HashMap<>();
                    String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                    params.put("S", secretKey);
                    params.put("A", HttpMethodPublicConstants.getAppId());
                    params.put("T", UserInfo.getInstance().getToken());
                    params.put("report", reportJson.toString());
                    MLog.e("yyg", "请求参数：" + reportJson.toString());
                    return params;
                }
            };
            stringRequest.setTag("addOrUpdateReport");
            // A 50000 ms timeout with zero retries, so a slow server never receives the same
            // report twice from this request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0.0f));
            showLoadingDialog("");
            VolleyUtil.getRequestQueue().add(stringRequest);

        } catch (Exception e) {
            // Any exception before the request is queued closes the loading dialog, so it is not
            // left spinning.
            exception(e);
            try {
                dismissDialog();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("addOrUpdateReport".equals(httpTag)) {
                reportId = object.toString();
                // 上传体检报告卡图片

                if (mData != null && !mData.isEmpty()) {
                    uploadImageIndex = 0;
                    uploadImage();
                } else {
                    showToast(getString(R.string.up_loading_report_win));
                    setResult(RESULT_OK);
                    finishActivity();
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Uploads the entry at uploadImageIndex, or finishes when the index reaches the end. For [img,
     * img, tile] the run is: upload 0, finish, upload 1, finish, skip the tile, then index 3 ends
     * the loop with RESULT_OK.
     */
    private void uploadImage() throws Exception {
        if (uploadImageIndex >= mData.size()) {
            showToast(getString(R.string.up_loading_report_win));
            setResult(RESULT_OK);
            dismissDialog();
            finishActivity();
            return;
        }

        MLog.e("yyg", "开始上传图片:" + mData.get(uploadImageIndex).getImageUrl() + "    位置编号:" + uploadImageIndex);

        if (mData.get(uploadImageIndex).getImageType() == 1) { // 上传图片
            // The index moves on right after starting the upload, so the next handleActionFinish
            // call resumes at the following entry.
            imageUpLoader.uploadImage("uploadImage", new File(mData.get(uploadImageIndex).getImageUrl()), null, reportId, true);
            uploadImageIndex += 1;
        } else { // 是添加图片,则不予上传
            uploadImageIndex += 1;
            // Skipped entries recurse immediately instead of waiting for a callback. Because the
            // tile is last, this reaches the end check.
            uploadImage();
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        try {
            // Each finished call tagged "uploadImage" advances the loop by one entry.
            if ("uploadImage".equals(httpTag)) {

                uploadImage();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    if(data != null){
                        try {
                            // The picker returns file paths under "resultDate". Paths whose file
                            // no longer exists are skipped without a message.
                            List<String> resultDate = data.getStringArrayListExtra("resultDate");
                            if (resultDate != null && !resultDate.isEmpty()) {
                                for(String filePath: resultDate){
                                    File f = new File(filePath);
                                    if (f.exists()==false) {
                                        continue;
                                    }
                                    AddImageBean addBean = new AddImageBean();
                                    addBean.setImageType(1);
                                    addBean.setImageUrl(filePath);
                                    addBean.setUpdate(false);
                                    // Inserting at size - 1 keeps the add tile last. For example,
                                    // [img, tile] plus one image becomes [img, new, tile].
                                    mData.add(mData.size() - 1, addBean);

                                }
                                mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);

                            } else {
                                // Shown when the picker returns no list or an empty one.
                                Toast.makeText(this, "无法识别图片", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            exception(e);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_inspection_report_activity;
    }

    @Override
    protected int getTitleId() {
        // Returns 0; the title text is set directly in initViewFromXML from the "name" extra.
        return 0;
    }

}

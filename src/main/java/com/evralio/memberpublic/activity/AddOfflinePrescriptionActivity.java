/*
 * Android screen for adding an offline prescription record, made of a date (today by default,
 * changed through a date dialog that rejects future days), a free-text description and attached
 * images picked through an image-selection activity. Pressing save checks the date again, posts
 * the report as JSON with Volley and reads the new report id from the response's "data" field. The
 * selected images are then uploaded one after another through ImageUpload, each tagged with that
 * id. The next upload starts when handleActionFinish receives the "uploadImage" tag. mData backs
 * the image grid and always ends with the add tile, uploadImageIndex tracks how far the upload
 * chain has got, and reportId links the images to the created report.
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

public class AddOfflinePrescriptionActivity extends BaseMemberActivity {


    /**
     * Request code for the image picker; onActivityResult matches on it, and
     * startActivityForResult passes the same value 1 as a literal.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private TextView mOfflinePrescriptionTime=null;
    private EditText mInputOfflinePrescriptionDesc=null;
    private GridView mGridView = null;
    private AddImageAdapter mAdapter = null;
    /**
     * Backs the grid. The last entry is always the add tile, whose image type is a drawable
     * resource id. Picked images have type 1 and are inserted just before that tile, so size()
     * counts the images plus one.
     */
    private List<AddImageBean> mData = new ArrayList<>();
    private View rightBtn=null;
    /**
     * Message code handled by mHandler to create or refresh the grid adapter.
     */
    private static final int UPDATE_GRID_VIEW = 0;
    private ImageUpload imageUpLoader=null;
    private LinePrescriptionProvider linePrescriptionProvider=null;
    /**
     * Id of the report created on the server. It is taken from the response "data" field and
     * passed with every image upload so the images attach to that report.
     */
    private String reportId=null;
    /**
     * Position in mData that the next uploadImage call will examine. It is reset to 0 each time
     * the image chain starts.
     */
    private int uploadImageIndex=0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_offline_prescription;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // The tag passed in imageUpLoader.uploadImage calls is "uploadImage", and
        // handleActionFinish matches that tag to continue the upload chain.
        imageUpLoader = new ImageUpload(this,this);
        linePrescriptionProvider=new LinePrescriptionProvider(this,this);
        TextView title = F(R.id.tv_title_text);
        title.setText(getString(R.string.add_offline_prescription));
        mOfflinePrescriptionTime=(TextView)findViewById(R.id.mOfflinePrescriptionTime);
        // Shows today's date in yyyy-MM-dd. Both upLoadingOfflinePrecription and showDateDialog
        // split this text on "-" into three numbers, so it must stay in this format.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        mOfflinePrescriptionTime.setText(sf.format(new Date(System.currentTimeMillis())));

        mInputOfflinePrescriptionDesc=(EditText)findViewById(R.id.mInputOfflinePrescriptionDesc);

        mGridView = (GridView) findViewById(R.id.mGridView);
        // Seeds the grid with the add tile before any images exist. Its type is the drawable id,
        // which the click handler treats as "open the picker".
        AddImageBean bean = new AddImageBean();
        bean.setImageType(R.drawable.ic_add_inspection_report_image);
        mData.add(bean);
        // The grid adapter is built inside the handler, so this first message creates it and
        // attaches it to mGridView.
        mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
        rightBtn=findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.rightIv).setVisibility(View.GONE);
        TextView rightTv=(TextView)findViewById(R.id.rightTv);
        rightTv.setVisibility(View.VISIBLE);
        // The right-hand title button shows the label "保存" (save), and clicking it submits the
        // report.
        rightTv.setText("保存");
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
        // The date row and the save button route to onButtonClick through this activity's click
        // listener.
        this.findViewById(R.id.mOfflinePrescriptionTimeLayout).setOnClickListener(this);
        this.rightBtn.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Only the add tile reacts to clicks: picked images have type 1, and the
                    // tile's type is a drawable id, so it is neither 0 nor 1.
                    AddImageBean clickBean = mData.get(position);
                    if (clickBean.getImageType() != 0&&
                            clickBean.getImageType() != 1) {//判断是否图片允许编辑
                        // size() includes the add tile, so 7 entries means 6 images are already
                        // selected.
                        if (mData != null && mData.size() >= 7) {
                            showToast("最多只能选择6张图片");
                        } else {
                            Intent intentSelectImg = new Intent(AddOfflinePrescriptionActivity.this, SelectImgCanPhotographActivity.class);
                            // Tells the picker how many more images may be chosen. For example,
                            // two images plus the tile give size 3, so 7 - 3 = 4 more are allowed.
                            intentSelectImg.putExtra("maxNum", 7 - mData.size());
                            intentSelectImg.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);//临时文件夹
                            // Request code 1 equals PHOTO_REQUEST_CAMERA, so the picked paths come
                            // back through onActivityResult.
                            startActivityForResult(intentSelectImg, 1);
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
        // Dispatches by view id: back closes the screen, the date row opens the date dialog, and
        // the save button starts the upload.
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if(v.getId()==R.id.mOfflinePrescriptionTimeLayout){
                showDateDialog();
            }else if(v.getId() == R.id.rightBtn){
                upLoadingOfflinePrecription();
            }
        } catch (Exception e) {
            exception(e);
        }

    }
    /**
     * 新增处方
     */
    private void upLoadingOfflinePrecription() throws Exception{
        // Final so that the anonymous getParams override can read it when Volley builds the
        // request body.
        final JSONObject reportJson = new JSONObject();
        try {
            // Splits the shown date into year, month and day. This relies on the yyyy-MM-dd text
            // written in initViewFromXML and onDateSet, and a different shape throws into the
            // catch at the end.
            String date=mOfflinePrescriptionTime.getText().toString();
            String[] dates=date.split("-");
            int datesY=Integer.parseInt(dates[0]);
            int datesM=Integer.parseInt(dates[1]);
            int datesD=Integer.parseInt(dates[2]);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            // Formats today in the same pattern so both dates can be compared part by part.
            String[] currentDates=sf.format(new Date(System.currentTimeMillis())).split("-");
            int currentDatesY=Integer.parseInt(currentDates[0]);
            int currentDatesM=Integer.parseInt(currentDates[1]);
            int currentDatesD=Integer.parseInt(currentDates[2]);
            // Compares year, then month, then day. Only a later date is refused. Each "not later"
            // outcome (same day or earlier in the month, earlier month in this year, earlier year)
            // sends the same request through one of three identical copies.
            if(datesY>currentDatesY){
               showToast("处方日期不能大于今天");
            }else if(datesY==currentDatesY){
                if(datesM>currentDatesM) {
                    showToast("处方日期不能大于今天");
                }else if(datesM==currentDatesM){
                    if(datesD>currentDatesD) {
                        showToast("处方日期不能大于今天");
                    }else{//正常逻辑处理
                        // Same day or an earlier day of the current month: builds the report JSON
                        // from the shown date and the description text.
                        reportJson.put("categoriesID", "-1");//离线处方类型固定为-1
                        reportJson.put("reportDate", date);
                        reportJson.put("description", mInputOfflinePrescriptionDesc.getText().toString());
                        // Drops any queued request still carrying this tag, so repeated save taps
                        // do not create more than one pending submission.
                        VolleyUtil.getRequestQueue().cancelAll("addOrUpdateReport");
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_15"), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    MLog.e("yyg", "请求结果：" + s);
                                    // An empty body or the literal text "null" counts as failure.
                                    // The loading dialog is closed before the failure message is
                                    // shown.
                                    if (TextUtils.isEmpty(s) || "null".equals(s)) {
                                        dismissDialog();
                                        showToast("操作失败。");
                                        return;
                                    }
                                    // Only a "code" field equal to "0" counts as success. A
                                    // missing, "null" or other value fails with the same message.
                                    String code = JsonUtils.getFiledData(s, "code");
                                    if (TextUtils.isEmpty(code) || "null".equals(code)) {
                                        dismissDialog();
                                        showToast("操作失败。");
                                        return;
                                    } else if (!"0".equals(code)) {
                                        dismissDialog();
                                        showToast("操作失败。");
                                        return;
                                    }
                                    //上传成功
                                    reportId=JsonUtils.getFiledData(s,"data");
                                    // More than one entry means at least one real image besides
                                    // the add tile, so the upload chain starts from index 0.
                                    // Otherwise the screen returns RESULT_OK straight away.
                                    if(mData!=null&&mData.size()>1) {
                                        uploadImageIndex=0;
                                        uploadImage();
                                    }else{
                                        showToast(getString(R.string.up_loading_report_win));
                                        setResult(RESULT_OK);
                                        finishActivity();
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
                                Map<String, String> params = new HashMap<>();
                                String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                                params.put("S", secretKey);//加密秘钥
                                params.put("A", HttpMethodPublicConstants.getAppId());
                                params.put("T", UserInfo.getInstance().getToken());
                                params.put("report", reportJson.toString());
                                return params;
                            }
                        };
                        stringRequest.setTag("addOrUpdateReport");
                        // A 50000 ms timeout with 0 retries and a backoff multiplier of 0, so
                        // Volley sends the POST once and never repeats it after a timeout.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0));
                        // The loading dialog stays open through the image uploads. The failure
                        // paths close it here, and uploadImage closes it when the chain ends.
                        showLoadingDialog("");
                        VolleyUtil.getRequestQueue().add(stringRequest);
                         }
                    }else{//正常逻辑处理
                    // Same year with an earlier month needs no day check. This sends the same
                    // request as the branch above.
                    reportJson.put("categoriesID", "-1");
                    reportJson.put("reportDate", date);
                    reportJson.put("description", mInputOfflinePrescriptionDesc.getText().toString());
                    VolleyUtil.getRequestQueue().cancelAll("addOrUpdateReport");
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_15"), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                MLog.e("yyg", "请求结果：" + s);
                                if (TextUtils.isEmpty(s) || "null".equals(s)) {
                                    dismissDialog();
                                    showToast("操作失败。");
                                    return;
                                }
                                String code = JsonUtils.getFiledData(s, "code");
                                if (TextUtils.isEmpty(code) || "null".equals(code)) {
                                    dismissDialog();
                                    showToast("操作失败。");
                                    return;
                                } else if (!"0".equals(code)) {
                                    dismissDialog();
                                    showToast("操作失败。");
                                    return;
                                }
                                //上传成功
                                reportId=JsonUtils.getFiledData(s,"data");
                                if(mData!=null&&mData.size()>1) {
                                    uploadImageIndex=0;
                                    uploadImage();
                                }else{
                                    showToast(getString(R.string.up_loading_report_win));
                                    setResult(RESULT_OK);
                                    finishActivity();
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
                            Map<String, String> params = new HashMap<>();
                            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                            params.put("S", secretKey);//加密秘钥
                            params.put("A", HttpMethodPublicConstants.getAppId());
                            params.put("T", UserInfo.getInstance().getToken());
                            params.put("report", reportJson.toString());
                            return params;
                        }
                    };
                    stringRequest.setTag("addOrUpdateReport");
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0));
                    showLoadingDialog("");
                    VolleyUtil.getRequestQueue().add(stringRequest);
                }
            }else{//正常逻辑处理
                    // An earlier year needs no month or day check. This sends the same request as
                    // the branches above.
                    reportJson.put("categoriesID", "-1");
                    reportJson.put("reportDate", date);
                    reportJson.put("description", mInputOfflinePrescriptionDesc.getText().toString());
                    VolleyUtil.getRequestQueue().cancelAll("addOrUpdateReport");
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_15"), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                MLog.e("yyg", "请求结果：" + s);
                                if (TextUtils.isEmpty(s) || "null".equals(s)) {
                                    dismissDialog();
                                    showToast("操作失败。");
                                    return;
                                }
                                String code = JsonUtils.getFiledData(s, "code");
                                if (TextUtils.isEmpty(code) || "null".equals(code)) {
                                    dismissDialog();
                                    showToast("操作失败。");
                                    return;
                                } else if (!"0".equals(code)) {
                                    dismissDialog();
                                    showToast("操作失败。");
                                    return;
                                }
                                //上传成功
                                reportId=JsonUtils.getFiledData(s,"data");
                                if(mData!=null&&mData.size()>1) {
                                    uploadImageIndex=0;
                                    uploadImage();
                                }else{
                                    showToast(getString(R.string.up_loading_report_win));
                                    setResult(RESULT_OK);
                                    finishActivity();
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
                            Map<String, String> params = new HashMap<>();
                            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                            params.put("S", secretKey);//加密秘钥
                            params.put("A", HttpMethodPublicConstants.getAppId());
                            params.put("T", UserInfo.getInstance().getToken());
                            params.put("report", reportJson.toString());
                            return params;
                        }
                    };
                    stringRequest.setTag("addOrUpdateReport");
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0));
                    showLoadingDialog("");
                    VolleyUtil.getRequestQueue().add(stringRequest);
                  }
        }catch(Exception e1){
                // Parsing errors from a malformed date and JSON errors end up here, and the
                // loading dialog is closed.
                exception(e1);
                dismissDialog();
            }
        }
    /**
     * Uploads the images in mData one at a time. An entry of type 1 starts an upload and advances
     * the index, and the call that follows comes from handleActionFinish. Any other entry, such as
     * the add tile, is skipped by recursing immediately. Once the index passes the end, the screen
     * reports success and finishes. Example: for [img, img, tile], index 0 uploads and becomes 1,
     * the callback uploads index 1, the next callback skips the tile at index 2, and the call at
     * index 3 finishes.
     */
    private void uploadImage()throws Exception{
        if (uploadImageIndex >= mData.size()) {
            showToast(getString(R.string.up_loading_report_win));
            this.setResult(RESULT_OK);
            dismissDialog();
            finishActivity();
        } else {
            MLog.e("yyg", "开始上传图片:" + mData.get(uploadImageIndex).getImageUrl() + "    位置编号:" + uploadImageIndex);
            if (mData.get(uploadImageIndex).getImageType() == 1) {
                // The file is built from the stored path. The "uploadImage" tag is what
                // handleActionFinish checks, and reportId ties the image to the new report.
                imageUpLoader.uploadImage("uploadImage", new File(mData.get(uploadImageIndex).getImageUrl()), null, reportId, true);
                // Increments after starting the upload, so the handleActionFinish call moves on to
                // the next entry instead of repeating this one.
                uploadImageIndex++;
            } else {
                uploadImageIndex++;
                uploadImage();
            }
        }
    }
    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        super.handleActionSuccess(httpTag, object);
        try {
            if("addOrUpdateReport".equals(httpTag)){
                reportId=object.toString();
                if(mData!=null&&mData.size()>1) {
                    uploadImageIndex=0;
                    uploadImage();
                }else{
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
            if("uploadImage".equals(httpTag)){
                uploadImage();
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns with request code 1 and non-null data are handled. Other results
        // leave mData unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA://选择相册后返回的地址
                    if (data != null) {
                        try {
                            // Reads the picker's "resultDate" extra as a list of file paths.
                            List<String> resultDate = (List<String>) data.getStringArrayListExtra("resultDate");
                            if (resultDate != null && !resultDate.isEmpty()) {
                                for (String filePath : resultDate){
                                    File file = new File(filePath);
                                    // Paths whose file does not exist are skipped without a
                                    // message.
                                    if (file.exists()) {
                                        AddImageBean addBean = new AddImageBean();
                                        addBean.setImageType(1);
                                        addBean.setImageUrl(filePath);
                                        addBean.setUpdate(false);
                                        // Inserting at size() - 1 keeps the add tile last. For
                                        // example, [tile] with two new paths becomes [p1, p2,
                                        // tile].
                                        mData.add(mData.size() - 1, addBean);
                                    }
                                }
                                // The grid is refreshed once after all new paths have been added.
                                mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
                            } else {
                                // A null or empty path list shows a message and adds nothing.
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

    private void showDateDialog() {
        int mYear;
        int mMonth;
        int mDay;

        if (mOfflinePrescriptionTime.getText() != null && !TextUtils.isEmpty(mOfflinePrescriptionTime.getText().toString())) {
            // Reads the current value of the field. Its month is 1-based, and the mMonth - 1
            // passed to the dialog turns it into the 0-based month that DatePickerDialog expects.
            String[] times = mOfflinePrescriptionTime.getText().toString().split("-");
            mYear = Integer.parseInt(times[0].trim());
            mMonth = Integer.parseInt(times[1].trim());
            mDay = Integer.parseInt(times[2].trim());
        } else {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String[] currentDates=sf.format(new Date(System.currentTimeMillis())).split("-");
                        int currentDatesY=Integer.parseInt(currentDates[0]);
                        int currentDatesM=Integer.parseInt(currentDates[1]);
                        int currentDatesD=Integer.parseInt(currentDates[2]);
                        if(year>currentDatesY){
                            showToast("处方日期不能大于今天");
                            return;
                        }else if(year==currentDatesY){
                            if(monthOfYear+1>currentDatesM) {
                                showToast("处方日期不能大于今天");
                                return;
                            }else if(monthOfYear+1==currentDatesM){
                                if(dayOfMonth>currentDatesD) {
                                    showToast("处方日期不能大于今天");
                                    return;
                                }
                            }
                        }
                        // Zero-pads month and day to two digits so the text stays in yyyy-MM-dd
                        // for later parsing. For example, month index 2 and day 5 give the suffix
                        // -03-05.
                        mOfflinePrescriptionTime.setText(new StringBuilder().append(year).append("-")
                                .append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1))
                                .append("-")
                                .append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth));
                    }
                }, mYear, mMonth - 1, mDay);
        dialog.show();
    }

    /**
     * Handles UPDATE_GRID_VIEW. The first message creates the adapter over mData and attaches it
     * to the grid, and later messages only call notifyDataSetChanged after mData has been changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_GRID_VIEW:
                        if (mAdapter == null) {
                            mAdapter = new AddImageAdapter(AddOfflinePrescriptionActivity.this, mData, R.layout.add_image_item);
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
}

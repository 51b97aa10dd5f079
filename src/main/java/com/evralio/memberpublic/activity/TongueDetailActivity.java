/*
 * Shows one tongue-image report. It requests the report named by the Intent's "reportId" extra,
 * then fills the date and description text. It turns the comma-separated image IDs into image URLs
 * for a grid. The reply comes back through handleActionSuccess under the same "getReportDetail"
 * tag used for the request. mData gathers one AddImageBean per image, and mHandler then creates or
 * refreshes the grid adapter. Tapping a grid cell opens PhotoWallActivity with the image URLs and
 * the tapped position.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evralio.kangs.activity.PhotoWallActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.AddImageAdapter;
import com.evralio.memberpublic.bean.AddImageBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 显示舌象详情
 */
//key:tongue_detail_activity
public class TongueDetailActivity extends BaseMemberActivity{

    /**
     * Message code that asks mHandler to create the grid adapter if needed and then refresh it.
     */
    private static final int UPDATE_GRID_VIEW = 0;

    private TextView mTongueTime = null;
    private TextView mInputTongueDescribe = null;
    private GridView mGridView = null;

    /**
     * Backs the grid adapter. It is filled only in handleActionSuccess and read again on item
     * clicks to build the photo list.
     */
    private List<AddImageBean> mData = new ArrayList<>();
    private AddImageAdapter mAdatper = null;

    private LinePrescriptionProvider linePrescriptionProvider = null;

    /**
     * The adapter is created lazily on the first update, so the grid gets an adapter only once
     * images exist. Later updates only notify it that mData changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_GRID_VIEW:
                        if(mAdatper == null) {
                            mAdatper = new AddImageAdapter(TongueDetailActivity.this, mData, R.layout.add_image_item);
                            mGridView.setAdapter(mAdatper);
                        }
                        mAdatper.notifyDataSetChanged();
                        break;
                }
            }catch (Exception e) {
                exception(e);
            }
        };
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // The provider must exist before initData issues the report request.
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        TextView tv_title_text = F(R.id.tv_title_text);
        tv_title_text.setText("舌象");
        mTongueTime = (TextView) findViewById(R.id.mTongueTime);
        mInputTongueDescribe = (TextView) findViewById(R.id.mInputTongueDescribe);
        mGridView = (GridView) findViewById(R.id.mGridView);
    }

    @Override
    public void initData() throws Exception {
        showLoadingDialog("");
        // TongueListActivity supplies "reportId" as a string built from the record's objectID,
        // which is why it is read with getStringExtra.
        linePrescriptionProvider.getReportDetail("getReportDetail", getIntent().getStringExtra("reportId"));
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("getReportDetail".equals(httpTag)) {
                // The reply is parsed as a JSON array and only its first object is used. An empty
                // array leaves the text views and the grid unchanged.
                JSONArray jsonArray = new JSONArray(object.toString());
                if(jsonArray.length() > 0 ) {
                    String reportDate = jsonArray.getJSONObject(0).getString("reportDate");
                    String description = jsonArray.getJSONObject(0).getString("description");
                    String imgId = jsonArray.getJSONObject(0).getString("imgID");
                    // A blank value and the literal text "null" both count as missing. In that
                    // case the date shows "检查日期" and the description shows "无".
                    mTongueTime.setText(TextUtils.isEmpty(reportDate) || "null".equals(reportDate) ? "检查日期" : reportDate);
                    mInputTongueDescribe.setText(TextUtils.isEmpty(description) || "null".equals(description) ? "无" : description);
                    // If there are no image IDs, no bean is added and no grid update is posted, so
                    // the grid never gets an adapter.
                    if(!TextUtils.isEmpty(imgId) && !"null".equals(imgId)) {
                        // For example, imgID "a1,b2" yields two beans whose URLs end in
                        // "&objectID=a1" and "&objectID=b2".
                        String[] mUrls = imgId.split(",");
                        // The S value is computed once per reply from the secret key and the
                        // current system time, and is shared by every image URL built in this
                        // loop.
                        String S = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                        for (String url : mUrls) {
                            AddImageBean addBean = new AddImageBean();
                            // Each URL is the address mapped to "GET_DOCTOR_HEAD_PHOTO_13". The
                            // app ID, S, the current user's token and one image ID are added to it
                            // as query parameters.
                            StringBuffer sbf = new StringBuffer(HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13"));
                            sbf.append("?A=").append(HttpMethodPublicConstants.getAppId());
                            sbf.append("&S=").append(S);
                            sbf.append("&T=").append(UserInfo.getInstance().getToken());
                            sbf.append("&objectID=").append(url);
                            addBean.setImageUrl(sbf.toString());
                            mData.add(addBean);
                        }
                        // Only one message is posted, after all beans are added, so the adapter is
                        // refreshed once per reply rather than once per image.
                        mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
                    }
                }
            }
        }catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only beans with image type 0 go into the photo list, but the tapped grid
                // position is passed through unchanged. The position therefore points at the right
                // photo only while every bean in mData has type 0.
                ArrayList<String> mPhotos = new ArrayList<>();
                for(AddImageBean bean : mData) {
                    if(bean.getImageType() == 0) {
                        mPhotos.add(bean.getImageUrl());
                    }
                }
                Intent intent = new Intent(TongueDetailActivity.this, PhotoWallActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("mData", mPhotos);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if(v.getId() == R.id.rl_back) {
                finishActivity();
            }
        }catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tongue_detail_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}

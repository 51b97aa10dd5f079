/*
 * Shows one inspection report fetched by its "objectID" extra: its title, report date, description
 * and a grid of its images, each opened full-screen on tap. initViewFromXML wires the views and,
 * when the screen is opened with "fromAppointment", an add button. initData then requests the
 * detail with the provider created in initViewFromXML, so it relies on that method having run
 * first. handleActionSuccess fills the text views and the shared mData list, then posts a message
 * that makes mHandler bind or refresh the grid adapter.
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
import org.json.JSONObject;

/**
 * 检查报告详情界面
 */

public class InspectionReportDetailActivity extends BaseMemberActivity {

    private static final int UPDATE_GRID_VIEW = 0x00;
    private TextView mTitileView = null;
    private TextView mInspectionReportTime = null;
    private TextView mInputReportDescribe = null;
    private GridView mGridView = null;
    /**
     * Image entries shared by the response handler, the grid adapter and the click listener. It is
     * filled only in handleActionSuccess and is never cleared in this class.
     */
    private List<AddImageBean> mData = new ArrayList<>();
    private AddImageAdapter mAdatper = null;
    private String objectId = null;
    private LinePrescriptionProvider linePrescriptionProvider = null;
    private boolean fromAppointment = false;

    /**
     * This Handler has no Looper argument, so it is bound to the thread that constructs the
     * activity. The adapter is created on the first message and reused after that, so later
     * messages only notify it that mData changed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what){
                    case UPDATE_GRID_VIEW:
                        if(mAdatper == null){
                            mAdatper = new AddImageAdapter(InspectionReportDetailActivity.this,mData,R.layout.add_image_item);
                            mGridView.setAdapter(mAdatper);
                        }
                        mAdatper.notifyDataSetChanged();
                        break;
                }
            }catch (Exception e){
                exception(e);
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle layout) throws Exception {
        linePrescriptionProvider = new LinePrescriptionProvider(this,this);
        fromAppointment = getIntent().getBooleanExtra("fromAppointment",false);
        mTitileView = (TextView)findViewById(R.id.tv_title_text);
        mInspectionReportTime = (TextView)findViewById(R.id.mInspectionReportTime);
        mInputReportDescribe = (TextView)findViewById(R.id.mInputReportDescribe);
        mGridView = (GridView)findViewById(R.id.mGridView);
        if(fromAppointment){
            View rightBtn = findViewById(R.id.rightBtn);
            rightBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.rightIv).setVisibility(View.GONE);
            TextView rightTv = (TextView)findViewById(R.id.rightTv);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText("添加");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button saves nothing here. It broadcasts the report id and the title
                    // currently shown to receivers of "add_inspect_report_receiver", then closes
                    // this screen. The title is whatever handleActionSuccess set, or the layout
                    // text if the response has not arrived yet.
                    Intent intent = new Intent("add_inspect_report_receiver");
                    intent.putExtra("objectID",objectId);
                    intent.putExtra("titleName",mTitileView.getText().toString());
                    sendBroadcast(intent);
                    finishActivity();
                }
            });
        }
    }

    @Override
    public void initData() throws Exception {
        // The id is also kept in objectId for the appointment broadcast. The response comes back
        // through handleActionSuccess under the "getReportDetail" tag.
        objectId = getIntent().getStringExtra("objectID");
        linePrescriptionProvider.getReportDetail("getReportDetail",objectId);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only beans with image type 0 go into the URL list, and the tapped grid position
                // is passed as the start index into that list for PhotoWallActivity.
                ArrayList<String> urls = new ArrayList<String>();
                for(AddImageBean bean : mData){
                    if(bean.getImageType() == 0){
                        urls.add(bean.getImageUrl());
                    }
                }
                Intent mIntent = new Intent(InspectionReportDetailActivity.this,PhotoWallActivity.class);
                mIntent.putExtra("position",position);
                mIntent.putExtra("mData",urls);
                startActivity(mIntent);
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("getReportDetail".equals(httpTag)){
                // Reads only the first element of the returned array. A field that is empty or the
                // literal text "null" is shown as an empty title, a bare date label, or "无" for
                // the description.
                JSONArray jSonArray = new JSONArray(object.toString());
                JSONObject jsonO = (JSONObject)jSonArray.get(0);
                String title = jsonO.getString("name");
                mTitileView.setText(TextUtils.isEmpty(title) || "null".equals(title) ? "" : title);
                String mTime = jsonO.getString("reportDate");
                mInspectionReportTime.setText(
                        TextUtils.isEmpty(mTime) || "null".equals(mTime)  ?
                                "检查日期" :
                                "检查日期：" + mTime);
                String desc = jsonO.getString("description");
                mInputReportDescribe.setText(
                        TextUtils.isEmpty(desc) || "null".equals(desc)  ?
                                "无" : desc
                );
                String imgIds = jsonO.getString("imgID");
                if(!TextUtils.isEmpty(imgIds) && !"null".equals(imgIds)){
                    // imgID holds comma-separated ids, and each id becomes one grid entry; e.g.
                    // "a1,b2" yields two URLs that differ only in objectID.
                    String [] ids = imgIds.split(",");
                    // The S value is computed once per response from the secret key and the
                    // current system time. Every image URL in this batch therefore carries the
                    // same A, S and T query values alongside its own objectID.
                    String s = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                    for (String id : ids){
                        AddImageBean addBean = new AddImageBean();
                        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") +
                                "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + s + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + id;
                        addBean.setImageUrl(url);
                        mData.add(addBean);
                    }
                    // The grid update goes through mHandler rather than touching the adapter here.
                    // No message is sent when there are no image ids, so in that case the grid
                    // never gets an adapter.
                    mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
                }
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inspection_report_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}

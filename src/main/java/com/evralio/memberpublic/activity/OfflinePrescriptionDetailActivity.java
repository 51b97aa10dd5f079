/*
 * Shows one offline prescription record: its date, its description and a grid of its images, which
 * open in a full-screen photo viewer when tapped. initData reads the record id from the starting
 * intent and asks LinePrescriptionProvider for the detail. handleActionSuccess fills the text
 * views, builds one image URL per image id into mData, and then posts a message so mHandler
 * creates or refreshes the grid adapter. The grid's click listener reads the same mData list to
 * pass the images on to the viewer.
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

public class OfflinePrescriptionDetailActivity extends BaseMemberActivity {
    private TextView mOfflinePrescriptionTime = null;
    private TextView mInputOfflinePrescriptionDesc = null;
    private GridView mGridView = null;
    private List<AddImageBean> mData = new ArrayList<>();
    private AddImageAdapter mAdatper = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        TextView title = (TextView) findViewById(R.id.tv_title_text);
        title.setText(getString(R.string.offline_prescription_title));
        mOfflinePrescriptionTime = (TextView) findViewById(R.id.mOfflinePrescriptionTime);
        mInputOfflinePrescriptionDesc = (TextView) findViewById(R.id.mInputOfflinePrescriptionDesc);
        mGridView = (GridView) findViewById(R.id.mGridView);
    }

    /**
     * Record id passed by the caller under the extra key objectID; it is the only argument of the
     * detail request.
     */
    private String objectId = null;
    private LinePrescriptionProvider linePrescriptionProvider = null;

    @Override
    public void initData() throws Exception {
        objectId = getIntent().getExtras().getString("objectID");
        //拿ID：objectID选择阅读时调用接口：getReportDetail,进行阅读
        linePrescriptionProvider.getReportDetail("getReportDetail", objectId);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getReportDetail".equals(httpTag)) {
                // The reply text is parsed as a JSON array and only its first element is used, so
                // an empty array leaves the screen blank. getString throws when a key is missing,
                // which sends control to exception and stops any filling not yet done.
                JSONArray jsonArray = new JSONArray(object.toString());
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonO = (JSONObject) jsonArray.get(0);
                    String offlinePrescriptionTime = jsonO.getString("reportDate");
                    String description = jsonO.getString("description");
                    // getString returns the text null for a JSON null, so that text counts as
                    // absent. An absent date shows nothing and an absent description shows 无.
                    mOfflinePrescriptionTime.setText(TextUtils.isEmpty(offlinePrescriptionTime) || "null".equals(offlinePrescriptionTime) ? "" : offlinePrescriptionTime);
                    mInputOfflinePrescriptionDesc.setText(TextUtils.isEmpty(description) || "null".equals(description) ? "无" : description);

                    String imgIds = jsonO.getString("imgID");
                    if (!TextUtils.isEmpty(imgIds) && !"null".equals(imgIds)) {
                        // imgID holds comma-separated ids, and each id becomes one grid image.
                        String[] ids = imgIds.split(",");

                        // One signature is computed per reply, from the secret key and the current
                        // time, and it is shared by every image URL built below.
                        String s = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                        for (String imgId : ids) {
                            AddImageBean addBean = new AddImageBean();
                            // Each URL carries the app id, that signature, the user's token and
                            // the image id as query parameters.
                            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" +
                                    s + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + imgId;
                            addBean.setImageUrl(url);
                            mData.add(addBean);
                        }
                        // mHandler was created on the main thread and uses its looper, so the
                        // adapter is built and refreshed there after this callback returns.
                        mHandler.sendEmptyMessage(UPDATE_GRID_VIEW);
                    }
                }
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    private static final int UPDATE_GRID_VIEW = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_GRID_VIEW:
                        // The adapter is created on the first message and bound to mData itself,
                        // so later messages only need notifyDataSetChanged.
                        if (mAdatper == null) {
                            mAdatper = new AddImageAdapter(OfflinePrescriptionDetailActivity.this, mData, R.layout.add_image_item);
                            mGridView.setAdapter(mAdatper);
                        }
                        mAdatper.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only entries with image type 0 go to the viewer, while position counts every
                // grid cell. The two line up only when every entry in mData is type 0.
                ArrayList<String> urls = new ArrayList<>();
                for (AddImageBean bean : mData) {
                    if (bean.getImageType() == 0) {
                        urls.add(bean.getImageUrl());
                    }
                }
                Intent intent = new Intent(OfflinePrescriptionDetailActivity.this, PhotoWallActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("mData", urls);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_offline_prescription_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}

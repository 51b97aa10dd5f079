/*
 * Lists the user's inspection reports in pages, grouped either by time or by report type, and
 * opens a second-level list for the tapped group. initData builds the request for the current
 * grouping and page. handleActionSuccess clears mData on page 1, appends the rows, updates the
 * total count and advances mPage, then posts to mHandler to refresh the adapter.
 * handleActionFinish stops the refresh spinner and clears the loading flag. Pull-to-refresh,
 * switching grouping and a RESULT_OK from the report-type picker all reset mPage to 1 before
 * reloading, and going back reports RESULT_OK once a picker reload has happened.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.InspectionReportListAdapter;
import com.evralio.memberpublic.bean.InspectionReportListBaseBean;
import com.evralio.memberpublic.bean.InspectionReportListBean;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查报告列表页面
 */

public class InspectionReportListActivity extends BaseMemberActivity {

    private TextView mType = null;
    /**
     * 0 groups by time and 1 by report type. It picks the request URL in initData, the adapter's
     * display mode, and the extras sent on an item tap.
     */
    private int showType = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ListView mListView = null;
    private List<InspectionReportListBean> mData = new ArrayList<>();
    private InspectionReportListAdapter mAdapter = null;
    /**
     * Page size sent as "rows"; with 100 rows and a count of 250, scrolling loads pages 1, 2 and
     * 3.
     */
    private static final String mROWS = "100";
    /**
     * Next page to request. It is set to 1 to restart and is incremented only in
     * handleActionSuccess.
     */
    private int mPage = 1;
    /**
     * Total number of reports given in the last response. Scrolling loads more only while fewer
     * rows than this are loaded.
     */
    private long count = 0l;
    private static final int UPDATE_LIST = 0x00;
    private LinePrescriptionProvider linePrescriptionProvider = null;
    private static final int REQUEST_REPORT_TYPE = 0x01;
    private boolean listIsUpdate = false; //选择报告类型是否更新检查报告列表
    private boolean fromAppointment = false; //是否是从约诊页面跳转的
    private boolean mLoadingMore = false; //下一页请求是否仍在进行中


    /**
     * Bound to the thread that constructs the activity. The adapter is created once on the first
     * update, and every update passes the current showType before notifying, so rows redraw in the
     * current grouping mode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_LIST:
                        if (mAdapter == null) {
                            mAdapter = new InspectionReportListAdapter(InspectionReportListActivity.this,
                                    mData, R.layout.layout_report_detail_item);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.setShowType(showType);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle layout) throws Exception {
        fromAppointment = getIntent().getBooleanExtra("fromAppointment",false);
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        TextView title = F(R.id.tv_title_text);
        title.setText(getString(R.string.my_examine_report_text));
        mType = (TextView) findViewById(R.id.mType);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mListView = (ListView) findViewById(R.id.mListView);
    }

    @Override
    public void initData() throws Exception {
        String url;
        // The URL depends only on showType, and page and rows are the only parameters. The
        // response returns under the "queryInspectionReport" tag.
        if (showType == 0) {
            url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_TIME_TYPE_REPORT_DETAIL_19");
        } else {
            url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_TIME_TYPE_REPORT_TYPE_21");
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", mPage + "");
        params.put("rows", mROWS);
        linePrescriptionProvider.queryInspectionReport("queryInspectionReport", url, params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.mChangeType).setOnClickListener(this);
        findViewById(R.id.mAddInspectionReportLayout).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Resetting to page 1 makes handleActionSuccess replace mData instead of
                    // appending to it.
                    mPage = 1;
                    mSwipeRefreshLayout.setRefreshing(true);
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires while the last row is on screen. mLoadingMore stops repeated scroll events
                // from sending the same page twice; it is cleared in handleActionFinish, or here
                // when the request throws. E.g. with count 250 and 100 rows loaded, reaching the
                // bottom requests page 2.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (totalItemCount < count && !mLoadingMore) {
                        try {
                            mLoadingMore = true;
                            initData();
                        } catch (Exception e) {
                            mLoadingMore = false;
                            exception(e);
                        }
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InspectionReportListActivity.this,InspectionReportListTwoActivity.class);
                String key = "";
                String value = "";
                String title = "";
                int type;
                // The next screen receives the opposite type. A time-grouped row opens with type
                // 1, filtered by its reportDate. A type-grouped row opens with type 0, filtered by
                // a categoryID taken from the row's objectID. The appointment flag is passed on in
                // both cases.
                if(showType == 0){
                    type = 1;
                    key = "reportDate";
                    title = mData.get(position).getReportDate();
                    value = mData.get(position).getReportDate() +"";
                }else {
                    type = 0;
                    key = "categoryID";
                    title = mData.get(position).getName();
                    value = mData.get(position).getObjectID() + "";
                }
                intent.putExtra("paramsKey",key);
                intent.putExtra("paramsValue",value);
                intent.putExtra("showType",type);
                intent.putExtra("title",title);
                intent.putExtra("fromAppointment",fromAppointment);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inspection_report_list_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                if(listIsUpdate){
                    setResult(RESULT_OK);
                }
                finishActivity();
            } else if (v.getId() == R.id.mChangeType) {
                // Toggles showType between 0 and 1 and changes the label text. It then restarts
                // from page 1, so the first page of the new grouping replaces the old rows.
                if (showType == 0) {
                    showType = 1;
                    mType.setText("时间分类");
                }else {
                    showType = 0;
                    mType.setText("报告分类");
                }
                mPage = 1;
                initData();
            } else if (v.getId() == R.id.mAddInspectionReportLayout) {
                Intent intent = new Intent(this,ReportTypeListActivity.class);
                startActivityForResult(intent,REQUEST_REPORT_TYPE);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("queryInspectionReport".equals(httpTag)) {
                // Clearing happens only when the response is for page 1, so a refresh or
                // regrouping replaces the list while later pages append. A null bean leaves count
                // unchanged but still refreshes the list and advances mPage.
                if (mPage == 1) {
                    mData.clear();
                }
                Gson gson = new Gson();
                InspectionReportListBaseBean resultBean = gson.fromJson(object.toString(),
                        InspectionReportListBaseBean.class);
                if (resultBean != null) {
                    count = resultBean.getCount();
                    List<InspectionReportListBean> tmp = resultBean.getData();
                    if (tmp != null && !tmp.isEmpty()) {
                        mData.addAll(tmp);
                    }
                }
                mHandler.sendEmptyMessage(UPDATE_LIST);
                mPage++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // When the provider reports that a request has finished, this stops the spinner and clears
        // mLoadingMore, so the next page can be requested.
        super.handleActionFinish(httpTag, object);
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingMore = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case REQUEST_REPORT_TYPE:
                        try{
                            // Only RESULT_OK from the report type picker marks the list as
                            // changed and reloads it. Other results leave both unchanged.
                            listIsUpdate = true;
                            mPage = 1;
                            initData();
                        }catch (Exception e){
                            exception(e);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Hardware back sets RESULT_OK just like the title-bar back button once the picker has caused
     * a reload, so the caller learns the list changed either way.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && listIsUpdate){
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}

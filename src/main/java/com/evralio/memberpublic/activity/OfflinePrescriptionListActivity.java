/*
 * Shows a paged list of offline prescriptions that can be refreshed and swipe-deleted, loaded
 * through LinePrescriptionProvider. initData asks for page mPage+1. handleActionSuccess merges the
 * rows into mData, clearing it first on page 0, then advances mPage and posts UPDATA_LIST so the
 * handler refreshes the adapter. Pull-to-refresh, a successful return from the add screen and
 * scrolling to the end all go through initData. handleActionFinish stops the spinner and releases
 * mLoadingPage. A delete remembers its row in deletePosition, and the success callback removes
 * that row; listIsUpdate lets back navigation report RESULT_OK after an addition.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.OfflinePrescriptionListAdapter;
import com.evralio.memberpublic.bean.OfflinePrescriptionBaseBean;
import com.evralio.memberpublic.bean.OfflinePrescriptionBean;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenu;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuCreator;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuItem;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下处方列表页
 */

public class OfflinePrescriptionListActivity extends BaseMemberActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private SwipeMenuListView mListView = null;

    /**
     * The list handed to the adapter; it is changed in place and never replaced, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<OfflinePrescriptionBean> mData = new ArrayList<OfflinePrescriptionBean>();
    private OfflinePrescriptionListAdapter mAdapter = null;
    private LinePrescriptionProvider linePrescriptionProvider = null;

    /**
     * Number of pages loaded so far, zero-based; a successful query increments it, and refresh or
     * a return from the add screen sets it back to 0.
     */
    private int mPage = 0;
    /**
     * Page size, sent to the server as a string.
     */
    private final static String mROWS = "100";
    private final static int UPDATA_LIST = 0;
    /**
     * Request code for the add screen, matched in onActivityResult.
     */
    private final static int REQUEST_ADD_TONGUE = 1;
    /**
     * Total row count reported by the server; the scroll listener compares it with the loaded
     * rows, and a successful delete decrements it.
     */
    private long count = 0;
    /**
     * True while a scroll-triggered page request is pending.
     */
    private boolean mLoadingPage = false;
    /**
     * Becomes true once an add returns RESULT_OK; both back paths then set RESULT_OK for the
     * caller.
     */
    private boolean listIsUpdate = false;



    /**
     * Row whose delete request is in flight; it is read by the delete success branch, and stays -1
     * until the first delete.
     */
    private int deletePosition = -1;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case UPDATA_LIST:
                        // The adapter is built on the first update, so the list gets it only after
                        // data or a delete result has arrived.
                        if(mAdapter == null) {
                            mAdapter = new OfflinePrescriptionListAdapter(OfflinePrescriptionListActivity.this, mData, R.layout.layout_report_detail_item);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        linePrescriptionProvider = new LinePrescriptionProvider(this,this);
        TextView titleTextView = (TextView)findViewById(R.id.tv_title_text);
        titleTextView.setText("线下处方");

        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.mSwipeRefreshLayout);
        mListView = (SwipeMenuListView)findViewById(R.id.mListView);

        // The menu holds a single item, which is why onMenuItemClick acts only on index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.parseColor("#f75549")));
                // set item width
                openItem.setWidth(250);
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(14);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
// set creator
        mListView.setMenuCreator(creator);
    }

    @Override
    public void initData() throws Exception {

        // Requests page mPage (zero-based; the server counts from 1) with mROWS rows; a caller
        // wanting a fresh list must set mPage to 0 first.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("categoryID", "-1");
        arrayMap.put("page", "" + (mPage + 1));
        arrayMap.put("rows", mROWS);
        linePrescriptionProvider.queryOfflinePrescription("queryOfflinePrescription",arrayMap);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("queryOfflinePrescription".equals(httpTag)){
                // Clearing here rather than in initData keeps the old rows on screen until the
                // reloaded page arrives.
                if (mPage == 0) {
                    mData.clear();
                }

                OfflinePrescriptionBaseBean resultBean = new Gson().fromJson(object.toString(), OfflinePrescriptionBaseBean.class);
                if (resultBean != null) {
                    count = resultBean.getCount();
                    List<OfflinePrescriptionBean> tmp = resultBean.getData();
                    if (tmp != null && !tmp.isEmpty()) {
                        mData.addAll(tmp);
                    }
                }

                mHandler.sendEmptyMessage(UPDATA_LIST);
                // mPage advances even when the page came back empty or unparsed, so the next
                // scroll asks for the following page.
                mPage++;
            }else if("deleteOfflinePrescription".equals(httpTag)){
                showToast("删除成功。");
                // Removes by index, using the position stored when the swipe menu was tapped;
                // count is lowered to keep the scroll check in step.
                mData.remove(deletePosition);
                count--;
                mHandler.sendEmptyMessage(UPDATA_LIST);
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // The spinner is stopped for every tag, including the delete request.
        mSwipeRefreshLayout.setRefreshing(false);
        if ("queryOfflinePrescription".equals(httpTag)) {
            // Only the list query holds mLoadingPage, so only its completion releases it.
            mLoadingPage = false;
        }

    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.mAddOfflinePrescription).setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    // Resetting to 0 makes initData request page 1 and makes the success handler
                    // clear the old rows.
                    mPage = 0;
                    mSwipeRefreshLayout.setRefreshing(true);
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        try {
                            showLoadingDialog("");
                            // Stored before the request is sent, so the success callback knows
                            // which row to drop.
                            deletePosition = position;
                            linePrescriptionProvider.deleteOfflinePrescription("deleteOfflinePrescription",mData.get(position).getObjectID()+"");
                        }catch(Exception e){
                            exception(e);
                        }

                        break;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OfflinePrescriptionListActivity.this, OfflinePrescriptionDetailActivity.class);
                // The row id is passed as a string extra.
                intent.putExtra("objectID",mData.get(position).getObjectID()+"");
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires while the last row is visible and fewer rows than count are loaded;
                // mLoadingPage holds back a second request until the first returns.
                if (!mLoadingPage && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount < count) {
                    try {
                        // Example: with count 250 and 100 rows loaded (mPage 1), reaching the end
                        // requests page 2. After pages 2 and 3 return, 250 rows are loaded and 250
                        // < 250 stops further requests.
                        mLoadingPage = true;
                        initData();
                    } catch (Exception e) {
                        // Released again when sending fails, so later scrolling can retry.
                        mLoadingPage = false;
                        exception(e);
                    }
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                // setResult must come before finishing for the caller to receive RESULT_OK.
                if(listIsUpdate){
                    setResult(RESULT_OK);
                }
                finishActivity();
            } else if (v.getId() == R.id.mAddOfflinePrescription) {
                Intent intent = new Intent(this, AddOfflinePrescriptionActivity.class);
                startActivityForResult(intent, REQUEST_ADD_TONGUE);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.offline_prescription_list_activity;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed adds leave the list untouched; only RESULT_OK triggers a full reload
        // from page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_TONGUE:
                    try {
                        listIsUpdate = true;
                        mPage = 0;
                        this.initData();
                    } catch (Exception e) {
                        exception(e);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Mirrors the rl_back branch for the hardware back key; super still handles the key and
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && listIsUpdate) {

            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}

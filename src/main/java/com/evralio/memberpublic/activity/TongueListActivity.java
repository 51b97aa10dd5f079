/*
 * Lists the user's tongue-image records page by page. It supports pull-to-refresh, loading more
 * rows on scroll and swipe-to-delete, and a tapped row opens TongueDetailActivity. initData
 * requests page mPage + 1. handleActionSuccess clears the list when mPage is 0, appends the page,
 * stores the server total in count and advances mPage. handleActionFinish ends the refresh and
 * load-more states. A deleted row is removed only after the server confirms. A record added
 * through AddTongueActivity reloads the first page and sets listIsUpdate, so the caller gets
 * RESULT_OK when this screen is left.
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
import com.evralio.memberpublic.adapter.TongueListAdapter;
import com.evralio.memberpublic.bean.TongueBaseBean;
import com.evralio.memberpublic.bean.TongueBean;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenu;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuCreator;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuItem;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 舌象列表
 */
//key:tongue_list_activity
public class TongueListActivity extends BaseMemberActivity{

    /**
     * Request code for AddTongueActivity, matched in onActivityResult to trigger a reload.
     */
    private static final int REQUEST_ADD_TONGUE = 0x01;
    private static final int UPDATA_LIST = 0;
    /**
     * Page size, sent as the "rows" parameter with every list query.
     */
    private static final String mROWS = "100";
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private SwipeMenuListView mListView = null;
    private List<TongueBean> mData = new ArrayList<>();
    private TongueListAdapter mAdapter = null;

    private LinePrescriptionProvider linePrescriptionProvider = null;

    /**
     * The page index is zero-based (the server counts pages from 1). It is increased only after a
     * list response arrives, and reset to 0 to reload from the start.
     */
    private int mPage = 0;
    /**
     * Prevents a second page request while one is in flight. onScroll sets it, and
     * handleActionFinish clears it for the query tag.
     */
    private boolean mLoadingMore = false;
    /**
     * onScroll compares this with the number of loaded rows, so further pages are requested only
     * while fewer rows are loaded than the server reports. It starts at 0, so no load-more happens
     * before the first reply arrives.
     */
    private long count = 0;//表示后台的总条数

    /**
     * Holds the swiped row's index between sending the delete request and receiving its success
     * reply.
     */
    private int deletePosition = -1;//表示删除的下标

    /**
     * Set only in onActivityResult after a successful add and never cleared. Once set, both exits
     * from the screen report RESULT_OK.
     */
    private boolean listIsUpdate = false;//列表是否有更新

    /**
     * Builds the list adapter on the first update and only notifies it afterwards. All list
     * refreshes go through this handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATA_LIST:
                        if(mAdapter == null) {
                            mAdapter = new TongueListAdapter(TongueListActivity.this, mData, R.layout.layout_report_detail_item);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }catch (Exception e) {
                exception(e);
            }
        };
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        TextView tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_title_text.setText("舌象");
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mListView = (SwipeMenuListView) findViewById(R.id.mListView);
        // Each row gets one red "删除" item of width 250. Because it is the only item, its index is
        // always 0, which is the case onMenuItemClick handles.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#f75549")));
                openItem.setWidth(250);
                openItem.setTitle("删除");
                openItem.setTitleSize(14);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("categoryID", "-400");
        // The server page is one more than mPage. For example, mPage 0 sends page "1", and after
        // two successful replies mPage 2 sends page "3".
        params.put("page", "" + (mPage + 1));
        params.put("rows", mROWS);
        linePrescriptionProvider.queryOfflinePrescription("queryOfflinePrescription", params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.mAddTongue).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Setting mPage back to 0 makes the next success clear mData before adding
                    // page 1, so the list is replaced rather than extended.
                    mPage = 0;
                    mSwipeRefreshLayout.setRefreshing(true);
                    initData();
                }catch (Exception e) {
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
                //判断加载更多
                if(!mLoadingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount < count) {
                    try {
                        mLoadingMore = true;
                        initData();
                    }catch (Exception e) {
                        // If sending fails, the flag is cleared so that a later scroll can try
                        // again.
                        mLoadingMore = false;
                        exception(e);
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TongueListActivity.this, TongueDetailActivity.class);
                // The objectID is passed as a string because TongueDetailActivity reads it with
                // getStringExtra.
                intent.putExtra("reportId", "" + mData.get(position).getObjectID());
                startActivity(intent);
            }
        });

        //删除逻辑
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        try {
                            showLoadingDialog("");
                            // The index is kept in a field because the row is removed only when
                            // the delete reply arrives in handleActionSuccess.
                            deletePosition = position;
                            linePrescriptionProvider.deleteOfflinePrescription("deleteOfflinePrescription", "" + mData.get(deletePosition).getObjectID());
                        }catch (Exception e) {
                            exception(e);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if(v.getId() == R.id.rl_back) {
                // RESULT_OK is set only after a record was added here. Without an add, the screen
                // closes with no result set.
                if(listIsUpdate) {
                    setResult(RESULT_OK);
                }
                finishActivity();
            } else if(v.getId() == R.id.mAddTongue) {
                Intent intent = new Intent(this, AddTongueActivity.class);
                startActivityForResult(intent, REQUEST_ADD_TONGUE);
            }
        }catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tongue_list_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("queryOfflinePrescription".equals(httpTag)) {
                // An mPage of 0 means a first-page load: the initial load, a pull refresh or a
                // reload after an add. The old rows are dropped before the new page is appended.
                if(mPage == 0) {
                    mData.clear();
                }
                Gson gson = new Gson();
                TongueBaseBean resultBean = gson.fromJson(object.toString(), TongueBaseBean.class);
                if(resultBean != null) {
                    // count is overwritten from every list reply, so it follows the server total
                    // even after deletes made elsewhere.
                    count = resultBean.getCount();
                    List<TongueBean> tmp = resultBean.getData();
                    if(tmp != null && !tmp.isEmpty()) {
                        mData.addAll(tmp);
                    }
                }
                mHandler.sendEmptyMessage(UPDATA_LIST);
                // mPage advances even when the page came back empty or could not be parsed into
                // data, so the next request asks for the following page.
                mPage ++;
            } else if("deleteOfflinePrescription".equals(httpTag)) {
                showToast("删除成功。");
                // The row at the stored index is removed, and count drops by one. This keeps
                // onScroll's comparison with the server total consistent without reloading.
                mData.remove(deletePosition);
                count--;
                mHandler.sendEmptyMessage(UPDATA_LIST);
            }
        }catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Only the list query clears mLoadingMore. The refresh indicator is stopped after every
        // request, deletes included.
        if("queryOfflinePrescription".equals(httpTag)) {
            mLoadingMore = false;
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from AddTongueActivity reloads the list. A cancelled add leaves the list
        // and listIsUpdate as they were.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_TONGUE:
                    try {
                        listIsUpdate = true;
                        mPage = 0;
                        initData();
                    }catch (Exception e) {
                        exception(e);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key reports RESULT_OK under the same condition as rl_back, so the
        // caller learns of added records whichever way the user leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //需要更新页面
            if(listIsUpdate) {
                setResult(RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

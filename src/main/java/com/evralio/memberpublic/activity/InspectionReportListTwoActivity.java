/*
 * Shows a paged list of inspection reports, either for one category (showType 0) or for one time
 * period (any other showType), with the type picking the request URL in initData and being passed
 * to the adapter. initData sends the page number, a fixed page size and one filter key and value
 * taken from the launching intent. handleActionSuccess parses the JSON, clears the list when the
 * page is 1, appends the new rows, stores the server's total and advances the page, while
 * handleActionFinish stops the spinner and clears the loading flag. Pull-to-refresh restarts at
 * page 1, and scrolling to the end fetches the next page while fewer rows than the total are
 * shown. Tapping a row opens its detail, and swiping offers a delete that removes the row once the
 * request succeeds; every list redraw goes through a Handler that builds the adapter on first use.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.InspectionReportListAdapter;
import com.evralio.memberpublic.bean.InspectionReportListBaseBean;
import com.evralio.memberpublic.bean.InspectionReportListBean;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenu;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuCreator;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuItem;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>Title:</b> InspectionReportListTwoActivity</p>
 * <p><b>Description:</b> 检验报告</p>
 * 新进二级列表，包含分类列表和时间列表，二者数据类似，都是检验报告列表
 * 所以合并到一个类中，根据 Type字段，区分2者
 */
public class InspectionReportListTwoActivity extends BaseMemberActivity {

    //进入类型，0：分类，1.时间
    private int showType = 0;

    /**
     * Page counter sent with each list request; starts at 1, pull-to-refresh sets it to 1, and
     * every successful list response advances it by one.
     */
    private int mPage = 1;

    /**
     * True while a list request is outstanding; load-more waits until it is cleared.
     */
    private boolean mLoading = false;

    /**
     * Total row count from the last list response. Load-more runs only while the rows shown are
     * fewer than this, so while it is still 0, before the first response, no load-more can start.
     */
    private long count=0;
    /**
     * The one filter name and value from the launching intent, put as they stand into every list
     * request next to page and rows.
     */
    private String paramsKey=null;
    private String paramsValue=null;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private SwipeMenuListView mListView = null;
    /**
     * Backing list handed to the adapter once. It is cleared, appended to and removed from in
     * place, and the adapter sees those changes after notifyDataSetChanged.
     */
    private List<InspectionReportListBean> mData = new ArrayList<>();
    private InspectionReportListAdapter mAdapter = null;

    private LinePrescriptionProvider linePrescriptionProvider = null;

    /**
     * Row index of the delete request in flight; -1 until a delete is tapped.
     */
    private int deletePosition = -1;

    private static final int UPDATE_LIST = 0;

    /**
     * Page size, sent as text. At 100 rows per page, a total of 250 is loaded as pages 1, 2 and 3,
     * the last holding 50 rows.
     */
    private static final String mROWS="100";
    /**
     * Read from the launching intent and passed unchanged to the detail screen.
     */
    private boolean fromAppointment=false;
    @Override
    protected int getLayoutId() {
        return R.layout.inspection_report_list_two_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception{
        // The string tags given to this provider's calls are the ones that handleActionSuccess and
        // handleActionFinish test for.
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        //接收类型和搜索条件，
        showType = getIntent().getIntExtra("showType", 0);

        paramsKey = getIntent().getStringExtra("paramsKey");
        paramsValue = getIntent().getStringExtra("paramsValue");
        fromAppointment=getIntent().getBooleanExtra("fromAppointment",false);
        TextView title=(TextView) F(R.id.tv_title_text);
        title.setText(getIntent().getStringExtra("title"));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mListView = (SwipeMenuListView) findViewById(R.id.mListView);

        //菜单-删除
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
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
        // Each row's swipe menu holds a single item, so the menu click listener only needs to
        // handle index 0.
        mListView.setMenuCreator(creator);
    }

    @Override
    public void initData() throws Exception{
        //网络加载，更新数据

        String url = "";
        // 0 selects the category endpoint; any other showType selects the time endpoint.
        if (showType==0) {
            url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_CLASSIFY_REPORT_DETAIL_16");
        } else {
            url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_TIME_TYPE_REPORT_TYPE_21");
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        // mPage is advanced only in handleActionSuccess, so a request that fails leaves it
        // unchanged and the next attempt asks for the same page.
        params.put("page", mPage+"");
        params.put("rows", mROWS);

        params.put(paramsKey, paramsValue);

        // Set before sending so that scroll callbacks arriving during the request do not start a
        // second one.
        mLoading = true;
        linePrescriptionProvider.queryInspectionReport("queryInspectionReport", url, params);
    }

    @Override
    public void fillView() throws Exception{

    }

    @Override
    public void initListener() throws Exception{
        findViewById(R.id.rl_back).setOnClickListener(this);

        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The page is reset before initData so the request asks for page 1, and the
                    // success handler then clears the old rows before adding the new ones.
                    mPage=1;
                    mSwipeRefreshLayout.setRefreshing(true);
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        //加载更多
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is visible; no new request
                // starts until the previous one has finished.
                if (!mLoading && firstVisibleItem + visibleItemCount >= totalItemCount&&
                        totalItemCount<count) {
                    try {
                        if(totalItemCount < count){
                            initData();
                        }
                    } catch (Exception e) {
                        exception(e);
                    }
                }
            }
        });

        //item 详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InspectionReportListTwoActivity.this, InspectionReportDetailActivity.class);
                // position indexes mData directly, and the objectID is sent to the detail screen
                // as text.
                intent.putExtra("objectID", (mData.get(position).getObjectID()) + "");
                intent.putExtra("fromAppointment",fromAppointment);
                startActivity(intent);
            }
        });
        
        //菜单监听    
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {    
            @Override    
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {    
                switch (index) {    
                    case 0:
                        try {
                            showLoadingDialog("");
                            // Kept in a field because the delete success callback receives no row
                            // index.
                            deletePosition = position;
                            // Sends the row's objectID as text under the tag that
                            // handleActionSuccess checks.
                            linePrescriptionProvider.deleteOfflinePrescription("deleteOfflinePrescription",
                                    (mData.get(deletePosition).getObjectID()) + "");
                        } catch (Exception e) {
                            exception(e);
                        }

                        break;
                }
                return false;
            }    
        });
        
    }

    @Override
    protected void onButtonClick(View v){
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }
        }catch(Exception e){
            exception(e);
        }

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {

        try {
            if ("queryInspectionReport".equals(httpTag)){
                // The list is cleared before parsing, so a refresh drops the old rows even when
                // the new response carries none.
                if (mPage == 1) {
                    mData.clear();
                }
                //列表请求
                Gson gson = new Gson();
                // The response object is turned into a string and parsed as JSON into the base
                // bean.
                InspectionReportListBaseBean resultBean = gson.fromJson(object.toString()
                        , InspectionReportListBaseBean.class);

                if (resultBean != null){
                    // The total is replaced by every page response, so a change on the server
                    // resizes the load-more limit.
                    count=resultBean.getCount();
                    //返回列表中的内容,是个列表
                    List<InspectionReportListBean> tmp = resultBean.getData();
                    if (tmp != null && !tmp.isEmpty()) {
                        mData.addAll(tmp);
                    }
                }
                // The redraw is posted to the Handler rather than done here; the first message
                // also creates the adapter.
                mHandler.sendEmptyMessage(UPDATE_LIST);

                // The page advances after every successful list response, even one that carries no
                // rows.
                mPage++;
            }else if ("deleteOfflinePrescription".equals(httpTag)){
                //删除请求
                showToast("删除成功。");

                // Removes the row the user swiped, using the index stored when delete was tapped,
                // and from the total, so the load-more check does not fetch the rows again.
                mData.remove(deletePosition);
                count--;
                mHandler.sendEmptyMessage(UPDATE_LIST);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Runs after list and delete requests alike, so the pull-to-refresh spinner stops in both
        // cases.
        mSwipeRefreshLayout.setRefreshing(false);
        // Only list requests clear the flag; a delete request never sets it.
        if ("queryInspectionReport".equals(httpTag)) {
            mLoading = false;
        }
    }


    /**
     * Handles UPDATE_LIST by creating the adapter over mData with the current showType on the
     * first message, then notifying it on every message.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_LIST:{
                        // The adapter is built only once; later messages just notify it, and that
                        // works because mData is the same list object throughout.
                        if (mAdapter == null) {
                            mAdapter = new InspectionReportListAdapter(InspectionReportListTwoActivity.this
                                    , mData, R.layout.layout_report_detail_item);
                            mAdapter.setShowType(showType);
                            mListView.setAdapter(mAdapter);
                        }

                        mAdapter.notifyDataSetChanged();
                    } break;
                    default:{

                    } break;
                }
            } catch (Exception e) {
                exception(e);
            }
        };
    };

}

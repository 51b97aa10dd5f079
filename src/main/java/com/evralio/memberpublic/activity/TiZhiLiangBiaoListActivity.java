/*
 * Shows a paged list of past results from HomeProvider.getCorporeityList, with pull-to-refresh,
 * built the same way as the sleep list. initData sends the current page and rows under the tag
 * "getCorporeityList". handleActionSuccess parses the "data" array into maps of objectID, askDate
 * and url, appends them to mapList and advances page. A swipe refresh restarts from page 1 with an
 * emptied list. An idle scroll ending on the last fully visible row asks for the next page unless
 * isLoadingMore is set, and handleActionFinish clears that flag for this tag and stops the spinner
 * for any tag.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.TiZhiLiangBiaoListRecyclerViewAdapter;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: TiZhiLiangBiaoListActivity
 * @Description: (体质量表列表)
 */
public class TiZhiLiangBiaoListActivity extends BaseMemberActivity {

    private RecyclerView rv_ti_zhi_liang_biao_list_recyclerview;
    private SwipeRefreshLayout srl_refresh_view;
    private TiZhiLiangBiaoListRecyclerViewAdapter adapter;
    /**
     * The list is shared with the adapter from initViewFromXML on. It is only cleared and appended
     * to in place, each time followed by notifyDataSetChanged.
     */
    private List<HashMap<String,String>> mapList = new ArrayList<HashMap<String, String>>();
    private HomeProvider homeProvider = null;

    /**
     * Next page to request, starting at 1 and raised only after a response is fully parsed.
     */
    private int page = 1;
    private boolean isLoadingMore = false; //加载更多请求是否进行中
    /**
     * Page size. The ""+rows in initData leaves this string unchanged, so the first request sends
     * page "1" and rows "100".
     */
    private String rows = "100";

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(this,this);
        ((TextView)F(R.id.tv_title_text)).setText("体质量表评测列表");

        srl_refresh_view = (SwipeRefreshLayout)findViewById(R.id.srl_refresh_view);
        rv_ti_zhi_liang_biao_list_recyclerview = (RecyclerView)findViewById(R.id.rv_ti_zhi_liang_biao_list_recyclerview);
        rv_ti_zhi_liang_biao_list_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The item layout passed here is the same one the sleep list uses.
        adapter = new TiZhiLiangBiaoListRecyclerViewAdapter(this,R.layout.layout_shuimian_list_item,mapList);
        rv_ti_zhi_liang_biao_list_recyclerview.setAdapter(adapter);
        rv_ti_zhi_liang_biao_list_recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));

        srl_refresh_view.setColorSchemeResources(android.R.color.holo_green_dark,android.R.color.holo_green_light,
                android.R.color.holo_orange_light,android.R.color.holo_red_light);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String,Object> params = new ArrayMap<String, Object>();
        params.put("page",""+page);
        params.put("rows",""+rows);
        //获取体质量列表
        homeProvider.getCorporeityList("getCorporeityList",params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        srl_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Resetting page to 1 makes handleActionSuccess clear the list again when the
                    // response comes back, while the clear here empties the screen right away.
                    page = 1;
                    mapList.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        rv_ti_zhi_liang_biao_list_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    // The check runs only when scrolling comes to rest, so one fling asks for at
                    // most one page.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        //分页逻辑
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();
                        // Asks for the next page each time scrolling stops with the last item
                        // fully visible, also after the last page, but not while one is still
                        // running.
                        if(lastVisibleItem == (totalItemCount - 1) && !isLoadingMore){
                            // The flag is set before initData, so later idle events at the end of
                            // the list do nothing until handleActionFinish for this tag clears it.
                            isLoadingMore = true;
                            initData();
                        }
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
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
        try{
            if("getCorporeityList".equals(httpTag)){
                // A page 1 response replaces the list instead of appending, for the first load and
                // for a refresh alike.
                if(page == 1){
                    mapList.clear();
                }
                JSONObject obj = new JSONObject(object.toString());
                // A missing "data" array or field throws. Rows from earlier items of the same
                // response stay in the list and page is not advanced, so the same page is
                // requested again.
                JSONArray jsonArray = obj.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject info = jsonArray.getJSONObject(i);
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("objectID",info.getString("objectID"));
                    map.put("askDate",info.getString("askDate"));
                    map.put("url",info.getString("url"));
                    mapList.add(map);
                }
                // Example: after the page-1 response, page becomes 2, so the next end-of-list
                // scroll asks for page 2.
                page ++;
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        if("getCorporeityList".equals(httpTag)){
            // Only the list request releases the scroll guard, while setRefreshing(false) below
            // runs after every request.
            isLoadingMore = false;
        }
        srl_refresh_view.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ti_zhi_liang_biao_list;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}

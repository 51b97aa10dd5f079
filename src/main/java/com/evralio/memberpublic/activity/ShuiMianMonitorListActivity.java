/*
 * Shows a paged list of past sleep assessments in a RecyclerView with pull-to-refresh. initData
 * requests the page held in page, with rows entries, under the tag "getSleepList".
 * handleActionSuccess parses the "data" array into maps, appends them to mapList and advances
 * page. Two paths start a request: a swipe refresh, which resets page to 1 and empties the list
 * first, and an idle scroll that ends with the last row fully visible, guarded by isLoadingMore.
 * handleActionFinish clears that flag for this tag and stops the refresh spinner after any
 * request.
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
import com.evralio.memberpublic.adapter.ShuiMianMonitorListRecyclerViewAdapter;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ShuiMianMonitorListActivity
 * @Description: (点击查看数据后 获得的睡眠列表)
 */
public class ShuiMianMonitorListActivity extends BaseMemberActivity {

    private RecyclerView rv_shui_mian_list_recyclerview;
    private SwipeRefreshLayout srl_refresh_view;
    private ShuiMianMonitorListRecyclerViewAdapter adapter;
    /**
     * Rows shown by the adapter. The list is handed to the adapter in initViewFromXML and
     * afterwards only cleared or appended to in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String,String>> mapList = new ArrayList<HashMap<String, String>>();
    private HomeProvider homeProvider = null;

    /**
     * Next page number to request, starting at 1. It is raised only after a response parses
     * completely, so a failed request asks for the same page again.
     */
    private int page = 1;
    private boolean isLoadingMore = false; //加载更多请求是否进行中
    /**
     * Page size, already a string because it goes straight into the request parameters.
     */
    private String rows = "30";

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(this,this);
        ((TextView)F(R.id.tv_title_text)).setText("睡眠评测列表");

        srl_refresh_view = (SwipeRefreshLayout)findViewById(R.id.srl_refresh_view);
        rv_shui_mian_list_recyclerview = (RecyclerView)findViewById(R.id.rv_shui_mian_list_recyclerview);
        rv_shui_mian_list_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShuiMianMonitorListRecyclerViewAdapter(this,R.layout.layout_shuimian_list_item,mapList);
        rv_shui_mian_list_recyclerview.setAdapter(adapter);
        rv_shui_mian_list_recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));

        srl_refresh_view.setColorSchemeResources(R.color.holo_green_dark,R.color.holo_green_light,
                R.color.holo_orange_light,R.color.holo_red_light);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String,Object> params = new ArrayMap<String, Object>();
        // Both parameters are strings, so with the defaults the first request sends page "1" and
        // rows "30".
        params.put("page",""+page);
        params.put("rows",rows);
        //获取睡眠列表
        homeProvider.getSleepList("getSleepList",params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if("getSleepList".equals(httpTag)){
                // A response for page 1 replaces the list instead of appending to it, which covers
                // both the first load and a refresh.
                if(page == 1){
                    mapList.clear();
                }
                JSONObject obj = new JSONObject(object.toString());
                // getJSONArray and getString throw when "data" or a field is missing. Rows added
                // before the failing item stay in the list, while page is not advanced.
                JSONArray jsonArray = obj.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject info = jsonArray.getJSONObject(i);
                    HashMap<String,String> map = new HashMap<String, String>();
                    //任务id
                    map.put("objectID",info.getString("objectID"));
                    //测评时间
                    map.put("askDate",info.getString("askDate"));
                    //路径
                    map.put("url",info.getString("url"));
                    mapList.add(map);
                }
                adapter.notifyDataSetChanged();
                // After the first full response page goes from 1 to 2, so the next scroll to the
                // end asks for page 2.
                page++;
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        if("getSleepList".equals(httpTag)){
            // Only the list request releases the scroll guard, while the refresh spinner below is
            // stopped for any tag.
            isLoadingMore = false;
        }
        srl_refresh_view.setRefreshing(false);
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
                    // A refresh neither checks nor sets isLoadingMore, so it can start while a
                    // scroll request is still running.
                    page = 1;
                    mapList.clear();
                    // The adapter is told about the emptied list at once, before the new response
                    // arrives.
                    adapter.notifyDataSetChanged();
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });
        rv_shui_mian_list_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        //分页逻辑
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();
                        // Fires whenever the last item is fully visible, including an empty list
                        // (-1 == 0 - 1 is false, so an empty list never triggers) and an end
                        // reached after the last page, but not while a request is in flight.
                        if(lastVisibleItem == (totalItemCount - 1) && !isLoadingMore){
                            // The flag is set before the request, so further idle scroll events
                            // ignore the end of the list until handleActionFinish clears it.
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
    protected int getLayoutId() {
        return R.layout.activity_shui_mian_monitor_list;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}

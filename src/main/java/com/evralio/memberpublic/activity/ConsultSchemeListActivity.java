/*
 * Shows a paged list of consult schemes in a RecyclerView, with pull-to-refresh and load-more on
 * scroll. initData requests the current page of rows and marks a load as in flight.
 * handleActionSuccess appends the returned items, replacing the list when the page is 1, and
 * advances page. handleActionFinish clears the in-flight flag and stops the refresh spinner. The
 * refresh listener and the scroll listener both check isLoading, so neither starts a request while
 * one is already running.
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
import com.evralio.memberpublic.adapter.ConsultSchemeRecyclerViewAdapter;
import com.evralio.memberpublic.bean.ConsultSchemeBaseModel;
import com.evralio.memberpublic.bean.ConsultSchemeModel;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询方案列表
 */
public class ConsultSchemeListActivity extends BaseMemberActivity {
    private RecyclerView rv_scheme_recyclerview;
    private SwipeRefreshLayout srl_refresh_view;

    private ConsultSchemeRecyclerViewAdapter adapter;
    /**
     * List the adapter is built with. It is cleared and appended in place, and every change is
     * followed by notifyDataSetChanged.
     */
    private List<ConsultSchemeModel> modelList = new ArrayList<>();

    /**
     * Next page to request, starting at 1. It advances after each successful list reply, even an
     * empty one, and a refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Page size, kept as a string because it is sent unchanged as the "rows" param.
     */
    private String rows = "30";

    /**
     * True while a scheme list request is in flight.
     */
    private boolean isLoading = false;

    private HomeProvider homeProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consult_scheme_list;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // Created before the listeners below are attached, because both of them can call initData,
        // which uses this provider.
        homeProvider = new HomeProvider(this, this);

        TextView tv_title_text = (TextView) F(R.id.tv_title_text);
        tv_title_text.setText("咨询方案");
        srl_refresh_view = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_view);
        rv_scheme_recyclerview = (RecyclerView) findViewById(R.id.rv_scheme_recyclerview);

        rv_scheme_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConsultSchemeRecyclerViewAdapter(this, R.layout.layout_scheme_list_item, modelList);
        rv_scheme_recyclerview.setAdapter(adapter);

        rv_scheme_recyclerview.addItemDecoration(new DividerItemDecoration(
                this, 1));

        srl_refresh_view.setColorSchemeResources(R.color.holo_green_dark,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        srl_refresh_view
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            // A refresh during a load is dropped, and the spinner is hidden right
                            // away because this swipe starts no request of its own.
                            if (isLoading) {
                                srl_refresh_view.setRefreshing(false);
                                return;
                            }
                            // The list is cleared and the adapter notified before reloading so the
                            // old rows disappear at once. Setting page to 1 then makes
                            // handleActionSuccess rebuild the list from scratch.
                            modelList.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            initData();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                });

        // 实现分页加载，这里是继承OnScrollListener
        rv_scheme_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    // The check only runs once scrolling has stopped, which avoids firing once per
                    // scroll frame. No second request is started while one is still in flight.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {//RecyclerView处于闲置状态（停止滑动）
                        // Example: with 30 rows loaded, a stop with position 29 fully visible
                        // requests page 2. A last row that is only partly visible does not count.
                        int lastVisiblePos = linearLayoutManager
                                .findLastCompletelyVisibleItemPosition();
                        int totalCount = linearLayoutManager.getItemCount();
                        if (!isLoading && lastVisiblePos == (totalCount - 1)) {
                            initData();
                        }
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                                   int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("page", page + "");
        params.put("rows", rows);

        // The flag is raised before the call, so both listeners ignore further triggers until
        // handleActionFinish clears it.
        isLoading = true;
        homeProvider.getSchemeList("getSchemeList", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getSchemeList".equals(httpTag)) {

                // A page-1 reply also drops existing rows here, so a first page always replaces
                // the list rather than adding to it.
                if (page == 1) {
                    modelList.clear();
                }

                ConsultSchemeBaseModel resultBean = (ConsultSchemeBaseModel) object;
                if (resultBean != null) {
                    List<ConsultSchemeModel> tmp = resultBean.getData();
                    if (tmp != null && !tmp.isEmpty()) {
                        modelList.addAll(tmp);
                    }
                }
                // page grows even when the reply had no items, so the next scroll to the end asks
                // for the following page.
                this.page = this.page + 1;

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // isLoading is cleared only for the list tag, while the spinner below is stopped for every
        // tag.
        if ("getSchemeList".equals(httpTag)) {
            isLoading = false;
        }
        srl_refresh_view.setRefreshing(false);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
    }


    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                this.finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

}

/*
 * Shows a paged article list with pull-to-refresh and load-more on scroll, and opens an article
 * screen when an item is tapped. initData requests 15 rows for page mPage through HomeProvider
 * under the "getArticleList" tag. handleActionSuccess clears the list on page 1, appends the rows
 * and advances mPage, and handleActionFinish clears the mLoading guard and stops the refresh
 * spinner. The tapped position is kept in optionPosition so the favorite value returned by the
 * article screen is written back to that same entry.
 */
package com.evralio.memberpublic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.core.logger.MLog;
import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.CyclopediaArticleActivity;
import com.evralio.memberpublic.adapter.CyclopediaRecyclerViewAdapter;
import com.evralio.memberpublic.bean.CyclopediaBaseModel;
import com.evralio.memberpublic.bean.CyclopediaModel;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.widget.SlideShowView;

import java.util.ArrayList;
import java.util.List;

public class CyclopediaFragment extends BaseMemberFragment implements CyclopediaRecyclerViewAdapter
        .OnClickCyclopediaItemListener {

    private static final int REQUEST_CYCLOPEDIA_ARTICLE = 0;
    private RecyclerView rv_cyclopedia_recyclerview;

    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll and then
     * redrawn with notifyDataSetChanged.
     */
    private List<CyclopediaModel> modelList = new ArrayList<>();
    private CyclopediaRecyclerViewAdapter adapter;
    private SwipeRefreshLayout srl_refresh_view;
    private HomeProvider homeProvider = null;
    /**
     * Next page to request: starts at 1, goes back to 1 on refresh, and grows by one after each
     * successful load.
     */
    private int mPage = 1;
    /**
     * True from sending a list request until handleActionFinish sees the "getArticleList" tag; it
     * keeps refresh and scroll loads from overlapping.
     */
    private boolean mLoading = false;
    private int optionPosition = -1;//标记当前操作的条目
    private SlideShowView ssv_everyday_recommend =  null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(getActivity(), this);

        rv_cyclopedia_recyclerview = (RecyclerView) F(R.id.rv_cyclopedia_recyclerview);
        srl_refresh_view = (SwipeRefreshLayout) F(R.id.srl_refresh_view);
        rv_cyclopedia_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CyclopediaRecyclerViewAdapter(getActivity(), R.layout
                .layout_cyclopedia_list_item, modelList);
        adapter.setOnClickCyclopediaItemListener(this);
        rv_cyclopedia_recyclerview.setAdapter(adapter);
        // 头部轮播广告
        ssv_everyday_recommend = (SlideShowView) F(R.id.ssv_everyday_recommend);

        rv_cyclopedia_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        srl_refresh_view.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color
                .holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        srl_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // A refresh while a load is running only stops the spinner, so the page number
                    // is not reset under the pending request.
                    if (mLoading) {
                        srl_refresh_view.setRefreshing(false);
                        return;
                    }
                    mPage = 1;
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        rv_cyclopedia_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Loads the next page when scrolling stops with the last item fully shown. For
                    // example, with 15 items, a last completely visible position of 14 equals 15 -
                    // 1, so page 2 is requested; the mLoading check inside initData drops the call
                    // if a load is still running.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();
                        if (lastVisibleItem == (totalItemCount - 1)) {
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
    public void initData() throws Exception {
        if (mLoading) {
            return;
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", "" + mPage);
        params.put("rows", "15");
        // The flag is set before sending; if the send throws, it is cleared so later loads are not
        // blocked, and the exception goes back to the caller.
        mLoading = true;
        try {
            homeProvider.getArticleList("getArticleList", params);
        } catch (Exception e) {
            mLoading = false;
            throw e;
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cyclopedia;
    }

    @Override
    public void onClickCyclopedia(int position) {
        try {
            // Kept so onActivityResult knows which entry the opened article belongs to.
            optionPosition = position;
            Intent intent = new Intent(getActivity(), CyclopediaArticleActivity.class);
            intent.putExtra("url", modelList.get(optionPosition).getUrl());
            intent.putExtra("title", modelList.get(optionPosition).getTitle());
            intent.putExtra("content", modelList.get(optionPosition).getPartcontent());
            intent.putExtra("titleImage", modelList.get(optionPosition).getTitleimg());
            intent.putExtra("objectID", modelList.get(optionPosition).getObjectID());
            // The current favorite value goes with the request so the article screen can send back
            // a changed one.
            intent.putExtra("favorite", modelList.get(optionPosition).getFavorite());
            startActivityForResult(intent, REQUEST_CYCLOPEDIA_ARTICLE);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Activity activity = getActivity();
            // Only RESULT_OK results are handled; the returned "favorite" extra overwrites the
            // flag on the entry last opened.
            if (resultCode == activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CYCLOPEDIA_ARTICLE:
                        String favorite = data.getStringExtra("favorite");
                        MLog.e("devlog", "收到的数据:" + favorite);
                        modelList.get(optionPosition).setFavorite(favorite);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getArticleList".equals(httpTag)) {
                // Page 1 replaces the list and later pages append; mPage advances even when the
                // page comes back empty.
                if (mPage == 1) {
                    modelList.clear();
                }
                // The payload is cast to CyclopediaBaseModel for this tag; a different type lands
                // in the catch below.
                CyclopediaBaseModel resultBean = (CyclopediaBaseModel) object;
                List<CyclopediaModel> tmp = resultBean.getData();
                if (tmp != null && !tmp.isEmpty()) {
                    modelList.addAll(tmp);
                }
                adapter.notifyDataSetChanged();
                mPage++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // The spinner is stopped for every tag, but mLoading is reset only for the article-list
        // request.
        super.handleActionFinish(httpTag, object);
        if ("getArticleList".equals(httpTag)) {
            mLoading = false;
        }
        srl_refresh_view.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the header slideshow along with the fragment.
        ssv_everyday_recommend.stop();
    }
}

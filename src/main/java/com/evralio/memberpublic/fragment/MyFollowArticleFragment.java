/*
 * Shows the member's saved articles in a paged RecyclerView, with pull-to-refresh and load-more at
 * the bottom. articlePage is the next page to request: refresh resets it to 1, initData sends it
 * with a page size of ROWS, and handleActionSuccess clears the list on page 1, appends the reply
 * and advances the page. isLoadingMore is set when a load-more starts and cleared in
 * handleActionFinish, so scrolling cannot stack requests. Tapping an article opens its detail
 * screen for a result, and the returned favorite flag is written back to the tapped row.
 */
package com.evralio.memberpublic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.CyclopediaArticleActivity;
import com.evralio.memberpublic.adapter.CyclopediaRecyclerViewAdapter;
import com.evralio.memberpublic.bean.CyclopediaBaseModel;
import com.evralio.memberpublic.bean.CyclopediaModel;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏文章列表页面
 */
public class MyFollowArticleFragment extends BaseMemberFragment implements CyclopediaRecyclerViewAdapter.OnClickCyclopediaItemListener {

    private SwipeRefreshLayout myFollowArticleRefreshView = null;
    private RecyclerView myFollowArticleRecyclerView = null;

    //每页记录数
    private static final int ROWS = 30;

    //文章详情页请求码
    private static final int REQUEST_CYCLOPEDIA_ARTICLE = 0x0000000;


    //创建Adapter对象
    private CyclopediaRecyclerViewAdapter mAdapter;

    //文章数据列表
    private List<CyclopediaModel> articleModelList = new ArrayList<CyclopediaModel>();

    private int articlePage = 1;               //医学百科文章页数
    private boolean isLoadingMore = false;     //加载更多请求是否进行中

    private UserProvider userProvider = null;

    //医学百科文章点击项的position
    private int optionPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.my_follow_article_fragmenty;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(getActivity(), this);
        myFollowArticleRefreshView = (SwipeRefreshLayout) F(R.id.myFollowArticleRefreshView);
        myFollowArticleRefreshView.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        myFollowArticleRecyclerView = (RecyclerView) F(R.id.myFollowArticleRecyclerView);
        myFollowArticleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //初始化适配器
        mAdapter = new CyclopediaRecyclerViewAdapter(getActivity(), R.layout.layout_cyclopedia_list_item, articleModelList);
        mAdapter.setOnClickCyclopediaItemListener(this);
        // The adapter holds articleModelList itself, so later changes only need
        // notifyDataSetChanged.
        myFollowArticleRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() throws Exception {
        //获取收藏文章列表
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        // Both values go as strings, e.g. rows "30" and page "2" for the second page.
        params.put("rows", "" + ROWS);
        params.put("page", "" + articlePage);
        userProvider.getCollectArticleList("getCollectArticleList", params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        myFollowArticleRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Resetting to 1 makes handleActionSuccess clear the list before adding the
                    // reply, instead of appending.
                    articlePage = 1;
                    initData();
                } catch (Exception e) {
                    //捕获异常
                    exception(e);
                }


            }
        });

        myFollowArticleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Load-more stays off while fewer than ROWS items are loaded, as when the
                    // first page came back short. The test is on the whole list size, so with 30
                    // or more loaded it passes on every later scroll too.
                    if(articleModelList == null || articleModelList.isEmpty() || articleModelList.size() < ROWS){
                        return;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        // Loading more triggers only when the last item is fully visible and
                        // scrolling has stopped. No new request is sent while a previous load-more
                        // is still pending.
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部
                        if (lastVisibleItem == (totalItemCount - 1) && !isLoadingMore) {
                            //加载下一页
                            isLoadingMore = true;
                            // initData reads articlePage, which already points at the next page
                            // because handleActionSuccess advanced it.
                            initData();
                        }
                    }
                } catch (Exception e) {
                    //捕获异常
                    exception(e);
                }
            }
        });
    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getCollectArticleList".equals(httpTag)) {
                // Page 1 means a first load or a refresh, so the old rows are dropped before the
                // new ones are added.
                if (articlePage == 1) {
                    articleModelList.clear();
                }
                CyclopediaBaseModel resultBean = (CyclopediaBaseModel) object;
                // A null or empty data list adds nothing, but articlePage still advances below.
                List<CyclopediaModel> tmp = resultBean.getData();
                if (tmp != null && !tmp.isEmpty()) {
                    articleModelList.addAll(tmp);
                }
                mAdapter.notifyDataSetChanged();
                // Example: after page 1 returns 30 articles, the list holds 30 and articlePage is
                // 2, so the next load-more asks for page 2.
                articlePage++;
            }
        } catch (Exception e) {
            //捕获异常
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        if ("getCollectArticleList".equals(httpTag)) {
            // Cleared in the finish callback rather than in handleActionSuccess, so the next
            // load-more can start after this request ends.
            isLoadingMore = false;
        }
        myFollowArticleRefreshView.setRefreshing(false);
    }


    /**
     * 点击医学百科项
     */
    @Override
    public void onClickCyclopedia(int position) {
        // Kept so onActivityResult knows which row the returned favorite flag belongs to.
        optionPosition = position;
        //启动医学百科文章详情页
        Intent intent = new Intent(getActivity(), CyclopediaArticleActivity.class);
        //带入相关参数
        intent.putExtra("url", articleModelList.get(optionPosition).getUrl());
        intent.putExtra("title", articleModelList.get(optionPosition).getTitle());
        intent.putExtra("content", articleModelList.get(optionPosition).getPartcontent());
        intent.putExtra("titleImage", articleModelList.get(optionPosition).getTitleimg());
        intent.putExtra("objectID", articleModelList.get(optionPosition).getObjectID());
        intent.putExtra("favorite", articleModelList.get(optionPosition).getFavorite());
        // Started for a result so the detail screen can send back the favorite state.
        startActivityForResult(intent, REQUEST_CYCLOPEDIA_ARTICLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CYCLOPEDIA_ARTICLE:
                    //是否收藏
                    String favorite = data.getStringExtra("favorite");
                    MLog.e("yyg", "收到的数据:" + favorite);
                    // Writes the returned favorite string into the stored model at optionPosition;
                    // only RESULT_OK replies with the matching request code reach here.
                    articleModelList.get(optionPosition).setFavorite(favorite);
                    break;
            }
        }
    }
}

/*
 * Shows the member's followed doctors in a paged RecyclerView with pull-to-refresh and load-more
 * at the bottom, fetching ROWS doctors per page. doctorPage holds the next page to request:
 * refresh resets it to 1, initData sends it, and handleActionSuccess clears the list on page 1,
 * appends the reply and advances the page. isLoadingMore blocks a second load-more until
 * handleActionFinish clears it. userProvider is created in initViewFromXML and must exist before
 * initData runs.
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.MyCollectRecyclerViewAdapter;
import com.evralio.memberpublic.bean.CollectDoctorBaseModel;
import com.evralio.memberpublic.bean.CollectDoctorModel;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注医生
 */
public class MyFollowDoctorFragment extends BaseMemberFragment {

    private SwipeRefreshLayout myFollowDoctorRefreshView = null;
    private RecyclerView myFollowDoctorRecyclerView = null;
    //每页记录数
    private static final int ROWS = 15;

    //创建Adapter对象
    private MyCollectRecyclerViewAdapter mAdapter = null;

    /**
     * Shared with mAdapter, so it is changed in place and never replaced.
     */
    private List<CollectDoctorModel> doctorModelList = new ArrayList<CollectDoctorModel>();




    private int doctorPage = 1;                  //关注医生页数

    //加载更多请求是否进行中
    private boolean isLoadingMore = false;

    private UserProvider userProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.my_follow_doctor_fragmenty;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Created first because initData and the callbacks depend on it; this fragment receives
        // the replies.
        userProvider = new UserProvider(getActivity(), this);

        myFollowDoctorRefreshView = (SwipeRefreshLayout) F(R.id.myFollowDoctorRefreshView);
        myFollowDoctorRefreshView.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        myFollowDoctorRecyclerView = (RecyclerView) F(R.id.myFollowDoctorRecyclerView);
        myFollowDoctorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //初始化适配器
        mAdapter = new MyCollectRecyclerViewAdapter(getActivity(), R.layout.layout_doctor_list_item, doctorModelList);
        myFollowDoctorRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("rows", "" + ROWS);
        // Example: the third request sends rows "15" and page "3".
        params.put("page", "" + doctorPage);
        userProvider.getCollectDoctorList("getCollectDoctorList", params);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        myFollowDoctorRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // With the page back at 1, the reply replaces the list instead of extending
                    // it.
                    doctorPage = 1;
                    initData();
                } catch (Exception e) {
                    //捕获异常
                    exception(e);
                }
            }
        });

        myFollowDoctorRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    if (doctorModelList == null || doctorModelList.isEmpty() || doctorModelList.size() < ROWS) {//数据不足一页时，不执行加载更多，防止连续请求。
                        return;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        // It triggers when scrolling settles with the final item fully visible.
                        // No new request is sent while a previous load-more is still pending.
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部
                        if (lastVisibleItem == (totalItemCount - 1) && !isLoadingMore) {
                            //加载下一页
                            isLoadingMore = true;
                            // doctorPage already names the next page because handleActionSuccess
                            // advanced it.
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
            if ("getCollectDoctorList".equals(httpTag)) {
                // Page 1 marks a first load or a refresh, so the old rows are dropped first.
                if (doctorPage == 1) {
                    doctorModelList.clear();
                }
                CollectDoctorBaseModel resultBean = (CollectDoctorBaseModel) object;
                List<CollectDoctorModel> tmp = resultBean.getData();
                // Null or empty data adds nothing; the page number still advances.
                if (tmp != null && !tmp.isEmpty()) {
                    doctorModelList.addAll(tmp);
                }
                mAdapter.notifyDataSetChanged();
                // Example: 15 doctors on page 1 leave 15 rows and doctorPage 2, so a bottom scroll
                // then requests page 2.
                doctorPage++;
            }
        } catch (Exception e) {
            //捕获异常
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        if ("getCollectDoctorList".equals(httpTag)) {
            // Unlocks load-more once the list request finishes, including when the reply holds no
            // rows.
            isLoadingMore = false;
        }
        // The spinner stops after every reply, whatever its tag.
        myFollowDoctorRefreshView.setRefreshing(false);
    }

}

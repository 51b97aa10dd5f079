/*
 * Shows a pull-to-refresh list of private doctors, loaded page by page, and a link to the team
 * service introduction. initData asks HomeProvider for the current page with 30 rows under the tag
 * getAllPrivateDoctor, and the tagged reply is handled in handleActionSuccess, which fills
 * modelList, the list the adapter reads. page and loadingMore form the paging state: a scroll to
 * the last item raises both, a refresh resets them, and handleActionFinish clears a flag that is
 * still set and steps page back. The swipe spinner is stopped each time handleActionFinish runs,
 * whatever the tag.
 */
package com.evralio.memberpublic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.PrivateDoctorTeamServiceIntroduceActivity;
import com.evralio.memberpublic.adapter.PrivateDoctorRecyclerViewAdapter;
import com.evralio.memberpublic.bean.PrivateDoctorBaseBean;
import com.evralio.memberpublic.bean.PrivateDoctorBean;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.util.ArrayList;
import java.util.List;

public class PrivateDoctorFragment extends BaseMemberFragment {

    private SwipeRefreshLayout srl_refresh_view;
    private RecyclerView rv_private_doctor_recyclerview;
    private PrivateDoctorRecyclerViewAdapter adapter;
    /**
     * Shared with the adapter, so it is only changed in place, each change followed by
     * notifyDataSetChanged; the field is never reassigned.
     */
    private List<PrivateDoctorBean> modelList = new ArrayList<>();
    private RelativeLayout rl_private_doctor_introduce;

    //医生
    private HomeProvider homeProvider = null;
    //网络请求参数
    private int page = 1;
    /**
     * Sent as text, as page is once initData turns it into a string. page is 1-based.
     */
    private String rows = "30";
    /**
     * True while a next-page request is pending.
     */
    private boolean loadingMore = false;

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // initData uses this provider, so initViewFromXML must run before any request is sent.
        homeProvider = new HomeProvider(getActivity(), this);

        srl_refresh_view = (SwipeRefreshLayout) F(R.id.srl_refresh_view);
        rv_private_doctor_recyclerview = (RecyclerView) F(R.id.rv_private_doctor_recyclerview);

        rv_private_doctor_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PrivateDoctorRecyclerViewAdapter(getActivity(),
                R.layout.layout_doctor_list_item, modelList);
        rv_private_doctor_recyclerview.setAdapter(adapter);
        rl_private_doctor_introduce = (RelativeLayout) F(R.id.rl_private_doctor_introduce);

        rv_private_doctor_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        srl_refresh_view.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", "" + page);
        params.put("rows", rows);
        homeProvider.getAllPrivateDoctor("getAllPrivateDoctor", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getAllPrivateDoctor".equals(httpTag)) {
                // A first-page reply replaces the list rather than adding to it, which covers both
                // the initial load and a refresh.
                if (page == 1) {
                    modelList.clear();
                }

                PrivateDoctorBaseBean resultBean = (PrivateDoctorBaseBean) object;
                if (resultBean != null) {
                    List<PrivateDoctorBean> tmp = resultBean.getData();
                    // A missing or empty page leaves loadingMore as it was. handleActionFinish
                    // reads the flag that is still set and steps page back.
                    if (tmp != null && !tmp.isEmpty()) {
                        modelList.addAll(tmp);
                        loadingMore = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // If the flag is still set, this next-page request appended no rows. For example, a scroll
        // that asked for page 3 and got an empty reply returns page to 2, so the next scroll to
        // the bottom asks for 3 again. Page 1 is never stepped back.
        if ("getAllPrivateDoctor".equals(httpTag) && loadingMore) {
            loadingMore = false;
            if (page > 1) {
                page--;
            }
        }
        // Stops the pull-to-refresh spinner started by a swipe.
        srl_refresh_view.setRefreshing(false);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        srl_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Page, flag and list are reset before the request, so a first-page reply
                    // starts from an empty list.
                    page = 1;
                    loadingMore = false;
                    modelList.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        rv_private_doctor_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // The bottom check runs only when scrolling stops, so one fling causes at most
                    // one check.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // This returns -1 when no item is fully visible. With an empty list,
                        // itemCount - 1 is also -1, so an idle scroll then sends a next-page
                        // request too.
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();
                        //滑到底部，加载下一页
                        if (!loadingMore && lastVisibleItem == (totalItemCount - 1)) {
                            // The page number is advanced before the request and is rolled back
                            // on failure or on an empty page. No further request is sent while
                            // one is pending.
                            loadingMore = true;
                            page++;
                            // The qualified call reaches the fragment's initData from inside the
                            // anonymous listener and sends the page number just advanced.
                            PrivateDoctorFragment.this.initData();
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

        rl_private_doctor_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivateDoctorTeamServiceIntroduceActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_doctor;
    }
}

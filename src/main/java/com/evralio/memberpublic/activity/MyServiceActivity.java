/*
 * Shows the user's services in two lists, started and unpaid, one at a time behind two tabs with a
 * sliding underline. Each list has its own page counter, loading flag, pull-to-refresh layout and
 * load-more scroll listener. All of these send requests through a private fetch method that hands
 * a tag to UserProvider. handleActionSuccess and handleActionError tell the replies apart by that
 * tag and update the matching list, counter and flag. initViewFromXML must run before initData,
 * because the fetch methods use the provider and adapters it creates.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.NoPayServiceRecyclerViewAdapter;
import com.evralio.memberpublic.adapter.NowServiceRecyclerViewAdapter;
import com.evralio.memberpublic.bean.MyServiceBaseModel;
import com.evralio.memberpublic.bean.MyServiceModel;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务界面 包括未支付与已支付的服务
 */
public class MyServiceActivity extends BaseMemberActivity {
    private boolean updateTag = false;
    /**
     * scollerTag is 0 while the started list shows and 1 while the unpaid list shows. offset and
     * position_one are the underline's x positions under the first and second tab, computed once
     * in initViewFromXML.
     */
    private int scollerTag,/* 记录来回滚动的记录 */offset,position_one;
    private TextView tv_show_now_service,tv_show_no_payment_service;
    private ImageView iv_scoller_line;
    private RecyclerView rv_now_service_list,rv_no_pay_service_list;
    private SwipeRefreshLayout srl_no_pay_service_view,srl_now_service_refresh_view;

    private List<MyServiceModel> nowModelList = new ArrayList<>();
    private List<MyServiceModel> noPayModelList = new ArrayList<>();
    private NowServiceRecyclerViewAdapter nowServiceAdapter;
    private NoPayServiceRecyclerViewAdapter noPayServiceAdapter;

    /**
     * Next page to request for each list, counted from 1. Each successful reply moves it on by
     * one, and a pull-to-refresh sets it back to 1.
     */
    private int nowPage = 1,noPayPage = 1;
    /**
     * True from the moment a request is sent until its success or error arrives; the scroll
     * listeners check it so no second page request goes out while one is pending.
     */
    private boolean nowLoading = false,noPayLoading = false;
    /**
     * Page size sent with every request, as text.
     */
    private String rows = "30";
    private UserProvider userProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(this,this);
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getString(R.string.my_service_text));

        iv_scoller_line = (ImageView) findViewById(R.id.iv_scoller_line);
        tv_show_now_service = (TextView) findViewById(R.id.tv_show_now_service);
        tv_show_no_payment_service = (TextView) findViewById(R.id.tv_show_no_payment_service);

        srl_now_service_refresh_view = (SwipeRefreshLayout) findViewById(R.id.srl_now_service_refresh_view);
        rv_now_service_list = (RecyclerView) findViewById(R.id.rv_now_service_list);

        srl_no_pay_service_view = (SwipeRefreshLayout) findViewById(R.id.srl_no_pay_service_view);
        rv_no_pay_service_list = (RecyclerView) findViewById(R.id.rv_no_pay_service_list);

        nowServiceAdapter = new NowServiceRecyclerViewAdapter(this,R.layout.layout_service_doctor_list_item,nowModelList);
        // The tapped model is not used: every refund tap opens the same contact-customer-service
        // dialog.
        nowServiceAdapter.setOnClickRefundListener(new NowServiceRecyclerViewAdapter.OnClickRefundListener() {
            @Override
            public void onRefund(MyServiceModel model) {
                ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
                contactCustomerServiceDialog.show(getSupportFragmentManager(),"contactCustomerServiceDialog");
            }
        });
        noPayServiceAdapter = new NoPayServiceRecyclerViewAdapter(this,R.layout.layout_service_doctor_list_item,noPayModelList);

        rv_now_service_list.setLayoutManager(new LinearLayoutManager(this));
        rv_no_pay_service_list.setLayoutManager(new LinearLayoutManager(this));

        rv_now_service_list.setAdapter(nowServiceAdapter);
        rv_no_pay_service_list.setAdapter(noPayServiceAdapter);

        /**
         * 以下是设置线跟着
         */
        int bottomLineWidth = iv_scoller_line.getLayoutParams().width;
        // The line width comes from its layout params, the width given in the layout, since
        // nothing has been measured yet. Each tab owns half the screen; offset centres the line in
        // the first half and position_one adds that half. With a 1080-pixel screen and a 100-pixel
        // line: offset = (540 - 100) / 2 = 220 and position_one = 220 + 540 = 760.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率
        int screenW = dm.widthPixels;
        // 设置动画初始位置
        offset = (screenW / 2 - bottomLineWidth) / 2;
        int avg =  screenW / 2;
        // 设置动画初始位置
        position_one = offset + avg;
        // 设置平移动画
        TranslateAnimation animation = new TranslateAnimation(position_one,
                offset, 0, 0);
        // The opening animation slides the line from the second tab's spot to the first. A view
        // animation moves only the drawing, not the laid-out view, so fillAfter is what keeps it
        // shown there, and every later animation names both its start and end x.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        iv_scoller_line.startAnimation(animation);
        tv_show_now_service.setOnClickListener(this);
        tv_show_no_payment_service.setOnClickListener(this);

        srl_now_service_refresh_view.setColorSchemeResources(R.color.holo_green_dark, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        srl_no_pay_service_view.setColorSchemeResources(R.color.holo_green_dark, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        srl_now_service_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Resetting to page 1 makes the reply count as a first page, which replaces
                    // the rows. Clearing and notifying here empties the list on screen at once,
                    // before any data arrives.
                    nowPage = 1;
                    nowModelList.clear();
                    nowServiceAdapter.notifyDataSetChanged();
                    getNowServiceData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        srl_no_pay_service_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    noPayPage = 1;
                    noPayModelList.clear();
                    noPayServiceAdapter.notifyDataSetChanged();
                    getNoPayServiceData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        /**
         * 设置滚动监听加载更多
         */
        rv_now_service_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // More rows load only when scrolling has stopped, the last item is fully visible
                // and no request is pending. On an empty list the last visible position is -1,
                // which equals 0 - 1, so a stop there also requests the current page.
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem;
                    //SCROLL_STATE_IDLE 是当屏幕停止滚动时为0；SCROLL_STATE_TOUCH_SCROLL 是当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；SCROLL_STATE_FLING 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时为2
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        //获取条目总数
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部
                        if (lastVisibleItem == (totalItemCount - 1) && !nowLoading) {
                            //加载更多功能的代码
                            getNowServiceData();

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

        rv_no_pay_service_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same rule as the started list, using the unpaid list's own page counter and
                // loading flag.
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem;
                    //SCROLL_STATE_IDLE 是当屏幕停止滚动时为0；SCROLL_STATE_TOUCH_SCROLL 是当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；SCROLL_STATE_FLING 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时为2
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        //获取条目总数
                        int totalItemCount = manager.getItemCount();
                        //判断是否滚动到底部
                        if (lastVisibleItem == (totalItemCount - 1) && !noPayLoading) {
                            //加载更多功能的代码
                            getNoPayServiceData();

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
       // Both lists start at page 1 and are requested at once; their replies come back separately
       // and are matched by tag.
       getNowServiceData();// 获取已经开始的服务

       getNoPayServiceData();// 获取待支付的服务
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            // The tag is the one passed in getNowServiceData. Page 1 clears the list so a refresh
            // replaces old rows, and later pages append. The counter moves on even when a reply
            // holds no rows, so each further scroll to the end asks for the next page after it.
            if ("getNowService".equals(httpTag)){//当httpTag为getNowService的时候,返回已开始的服务
                if(nowPage == 1){
                    nowModelList.clear();
                }
                // A reply of another type throws here and goes to the catch below, so the spinner
                // and loading flag are left as they were.
                MyServiceBaseModel resultBean = (MyServiceBaseModel)object;
                List<MyServiceModel> tmp = resultBean.getData();// 数据列表
                if(tmp != null && !tmp.isEmpty()){
                    nowModelList.addAll(tmp);// 加到现在已有的数据
                }
                nowServiceAdapter.notifyDataSetChanged();// 刷新列表
                srl_now_service_refresh_view.setRefreshing(false);
                nowLoading = false;
                nowPage ++;
            }else if ("getNoPayService".equals(httpTag)){//当httpTag为getNoPayService的时候,返回待支付的服务
                if(noPayPage == 1){
                    noPayModelList.clear();
                }
                MyServiceBaseModel resultBean = (MyServiceBaseModel)object;
                List<MyServiceModel> tmp = resultBean.getData();
                if(tmp != null && !tmp.isEmpty()){
                    noPayModelList.addAll(tmp);
                }
                noPayServiceAdapter.notifyDataSetChanged();
                srl_no_pay_service_view.setRefreshing(false);
                noPayLoading = false;
                noPayPage ++;
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        // On failure the spinner stops and the loading flag clears, but the page counter stays, so
        // the next scroll to the end asks for the same page again.
        if ("getNowService".equals(httpTag)){
            srl_now_service_refresh_view.setRefreshing(false);
            nowLoading = false;
        }else if ("getNoPayService".equals(httpTag)){
            srl_no_pay_service_view.setRefreshing(false);
            noPayLoading = false;
        }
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
                finishActivity();
            } else if (v.getId() == R.id.tv_show_now_service) {
                // Tapping the tab that is already showing does nothing. Switching to the started
                // list swaps which refresh layout is visible and slides the line back from
                // position_one to offset in 200 ms.
                if (scollerTag != 0) {
                    srl_now_service_refresh_view.setVisibility(View.VISIBLE);
                    srl_no_pay_service_view.setVisibility(View.GONE);
                    Animation animation = new TranslateAnimation(position_one,
                            offset, 0, 0);
                    scollerTag = 0;
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(200);
                    iv_scoller_line.startAnimation(animation);
                }
            } else if (v.getId() == R.id.tv_show_no_payment_service) {
                // Shows the unpaid list instead and slides the line from offset to position_one.
                if (scollerTag != 1) {
                    if (!updateTag) {
                        updateTag = true;
                    }
                    srl_no_pay_service_view.setVisibility(View.VISIBLE);
                    srl_now_service_refresh_view.setVisibility(View.GONE);
                    Animation animation = new TranslateAnimation(offset, position_one,
                            0, 0);
                    scollerTag = 1;
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(200);
                    iv_scoller_line.startAnimation(animation);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_my_service;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
    /**
    * 获取待支付的服务
    */
    private void getNoPayServiceData() throws Exception{
        // Builds the request for the current noPayPage. The flag set afterwards blocks further
        // load-more calls until handleActionSuccess or handleActionError clears it.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", ""+noPayPage);
        params.put("rows", rows);
        userProvider.getNoPayService("getNoPayService", params);
        noPayLoading = true;
    }
    /**
    * 获取已开始的服务
    */
    private void getNowServiceData() throws Exception{
        // Same as getNoPayServiceData but for the started list, using nowPage and nowLoading.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", ""+nowPage);
        params.put("rows", rows);
        userProvider.getNowService("getNowService", params);
        nowLoading = true;
    }
}

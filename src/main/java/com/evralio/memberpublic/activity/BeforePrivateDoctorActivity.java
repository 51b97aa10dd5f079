/*
 * Shows the doctors the member has visited before, loading pages of up to 100 from HomeProvider
 * into a RecyclerView. initData sends a request for the current page and records that page in
 * requestedPage. Scrolling to the last item calls initData again. handleActionSuccess applies only
 * the response that matches the latest request and then advances page. modelList is handed to the
 * adapter once, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.BeforDoctorListRecyclerViewAdapter;
import com.evralio.memberpublic.bean.DoctorBaseModel;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 曾经就诊过的医生列表
 */
public class BeforePrivateDoctorActivity extends BaseMemberActivity {

    private RecyclerView rv_befor_doctor_recyclerview;
    private BeforDoctorListRecyclerViewAdapter adapter;
    /**
     * Passed to the adapter at construction and afterwards only cleared or appended to, never
     * reassigned.
     */
    private List<DoctorModel> modelList = new ArrayList<>();

    private HomeProvider homeProvider = null;

    /**
     * Next page to request, starting at 1; it moves forward only when a response for it is
     * applied.
     */
    private int page =1;
    /**
     * The page value sent with the latest request.
     */
    private int requestedPage = 0;
    private String rows = "100";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_before_private_doctor;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("我的医生们");
        homeProvider = new HomeProvider(this, this);
        rv_befor_doctor_recyclerview  = (RecyclerView)findViewById(R.id.rv_befor_doctor_recyclerview);
        adapter = new BeforDoctorListRecyclerViewAdapter(this,R.layout.layout_doctor_list_item,modelList);
        rv_befor_doctor_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        rv_befor_doctor_recyclerview.setAdapter(adapter);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> requestParams = new ArrayMap<>();
        // Recording the page before sending lets handleActionSuccess reject a response that does
        // not match the latest request.
        requestedPage = page;
        requestParams.put("page", ""+page);
        requestParams.put("rows",""+rows);
        homeProvider.getBefforDoctorList("getBefforDoctorList", requestParams);
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);

        rv_befor_doctor_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // A new page is requested only once scrolling stops with the final item fully
                    // on screen. With an empty list both sides are -1 (NO_POSITION and 0 - 1), so
                    // an empty screen also triggers a request.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = layoutManager.getItemCount();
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
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        }catch (Exception e){
            exception(e);
        }
    }


    @Override
    public void handleActionSuccess(String requestCode, Object object) {
        try{
            if("getBefforDoctorList".equals(requestCode)){
                // Page 1 replaces the list. Later pages are appended, and a page that has already
                // been applied is not appended again.
                if (page != requestedPage) return;
                // Example: two scroll events both send page 2. The first response matches
                // requestedPage 2, is appended and moves page to 3. The second then sees 3 != 2
                // and returns.
                if(page == 1)modelList.clear();
                DoctorBaseModel resultBean = (DoctorBaseModel) object;
                if (resultBean != null ){
                    List<DoctorModel> tmp =  resultBean.getData();
                    if (tmp !=null) {
                        modelList.addAll(tmp);
                    }
                }
                adapter.notifyDataSetChanged();
                // page advances even when the response holds no doctors, so the next scroll asks
                // for the following page rather than repeating this one.
                page+=1;
            }
        }catch (Exception e){
            exception(e);
        }
    }

}

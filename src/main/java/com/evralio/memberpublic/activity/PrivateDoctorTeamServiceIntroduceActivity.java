/*
 * Shows a titled, scrolling list of image pairs for the private doctor team service, loaded by a
 * paged request. initViewFromXML builds the provider, the title and a RecyclerView whose adapter
 * is handed the two image-name lists. initData then sends page and row count under the tag
 * "getPrivateDoctorTeamServiceList". handleActionSuccess fills both lists from the reply's "data"
 * array and refreshes the adapter. The back button is the only control handled.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.PrivateDoctorTeamServiceTeamListAdapter;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私人医生团队服务介绍页面
 */
public class PrivateDoctorTeamServiceIntroduceActivity extends BaseMemberActivity {

    private PrivateDoctorTeamServiceTeamListAdapter adapter;
    private RecyclerView rv_image_list_recyclerview;
    /**
     * Kept in step with contentImgArray: entry i of both lists comes from the same JSON object, so
     * the adapter can pair them by position.
     */
    private List<String> titleImgArray = new ArrayList<>();    //图片列表表头图片名称
    private List<String> contentImgArray = new ArrayList<>(); //图片列表内容图片名称
    private HomeProvider homeProvider = null;
    /**
     * Sent as a string in the request. handleActionSuccess clears the lists only while this is 1
     * and then adds one, so the first reply replaces the lists and any later reply appends.
     */
    private int page = 1; //当前请求页
    private String rows = "30";     //每页展示条数

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // Must exist before initData runs, since that call sends the request through it.
        homeProvider = new HomeProvider(this, this);
        TextView tv_title_text = F(R.id.tv_title_text);
        tv_title_text.setText("私人医生团队服务");
        rv_image_list_recyclerview = (RecyclerView) findViewById(R.id.rv_image_list_recyclerview);
        rv_image_list_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PrivateDoctorTeamServiceTeamListAdapter(this, R.layout.layout_private_team_image_list_item, titleImgArray, contentImgArray);
        rv_image_list_recyclerview.setAdapter(adapter);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("page", page + "");
        params.put("rows", rows);
        homeProvider.getPrivateDoctorTeamServiceList("getPrivateDoctorTeamServiceList", params);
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
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_doctor_team_service_introduce;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getPrivateDoctorTeamServiceList".equals(httpTag)) {
                if (page == 1) {
                    this.titleImgArray.clear();
                    this.contentImgArray.clear();
                }
                // A null reply skips parsing but still advances the page and refreshes the list:
                // page goes from 1 to 2 with both lists left empty.
                if (object != null) {
                    JSONArray jsonArray = new JSONObject(object.toString()).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject info = jsonArray.getJSONObject(i);
                        // getString throws if either key is missing. The catch below then runs,
                        // leaving any rows already added, with no refresh and no page increase.
                        this.titleImgArray.add(info.getString("titleImg"));
                        this.contentImgArray.add(info.getString("contentImg"));
                    }
                }
                page += 1;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            exception(e);
        }

    }
}

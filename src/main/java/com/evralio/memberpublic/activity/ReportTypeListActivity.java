/*
 * Lists report types fetched from the server and opens AddInspectionReportActivity for the chosen
 * one, passing its ID, its name and a numeric "from" value picked from the type's code. initData
 * requests the list under the tag "getReportType", and handleActionSuccess rebuilds typeList from
 * the reply's "data" array. The adapter calls onClickItem with a row position. When a started
 * report screen returns RESULT_OK, listIsUpdate is set, and leaving through the back button or the
 * back key then returns RESULT_OK to the caller.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.ReportTypeListRecyclerViewAdapter;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTypeListActivity extends BaseMemberActivity implements ReportTypeListRecyclerViewAdapter.OnClickItemReportListener {

    /**
     * Request code for AddInspectionReportActivity; onActivityResult reacts only to this code
     * combined with RESULT_OK.
     */
    public static final int REQUEST_ADD_REPORT = 0;
    private RecyclerView rv_report_list_recyclerview;
    private ReportTypeListRecyclerViewAdapter adapter;
    /**
     * Each map holds the string keys "objectID", "name" and "code" of one type; the adapter and
     * onClickItem index into it by position.
     */
    private List<HashMap<String, String>> typeList = new ArrayList<>();
    /**
     * Never cleared once set. It only decides whether leaving this screen reports RESULT_OK.
     */
    private boolean listIsUpdate = false;
    private LinePrescriptionProvider linePrescriptionProvider = null;

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        linePrescriptionProvider = new LinePrescriptionProvider(ReportTypeListActivity.this, ReportTypeListActivity.this);//初始化http请求工具
        TextView title= F(R.id.tv_title_text);
        title.setText(getString(R.string.report_type_activity_title));
        rv_report_list_recyclerview = (RecyclerView) findViewById(R.id.rv_report_list_recyclerview);
        rv_report_list_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReportTypeListRecyclerViewAdapter(this, R.layout.dialog_report_type_item, typeList);
        adapter.setOnClickItemReportListener(this);
        rv_report_list_recyclerview.setAdapter(adapter);
        rv_report_list_recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    public void initData() throws Exception {
        linePrescriptionProvider.getReportType("getReportType");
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
                // Same rule as the back key: RESULT_OK only after a report screen returned
                // RESULT_OK; otherwise the result is not set here.
                if(listIsUpdate){
                    setResult(RESULT_OK);
                }
                finishActivity();
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_type_list;
    }

    @Override
    protected int getTitleId() {
        return 0 ;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if ("getReportType".equals(httpTag)) {
                // Emptied before the null check, so a null reply shows an empty list rather than
                // old rows.
                typeList.clear();
                if (null != object) {
                    JSONArray jsonArray = new JSONObject(object.toString()).getJSONArray("data");
                    typeList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map=new HashMap<>();
                        // A non-object entry fails the cast, and a missing key makes getString
                        // throw. Either one lands in the catch, leaving the partly built list
                        // without a refresh.
                        JSONObject jsonO =  (JSONObject) jsonArray.get(i);
                        map.put("objectID",jsonO.getString("objectID"));
                        map.put("name",jsonO.getString("name"));
                        map.put("code",jsonO.getString("code"));
                        typeList.add(map);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            exception(e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_ADD_REPORT:
                    try{
                        listIsUpdate=true;
                    }catch (Exception e){
                        exception(e);
                    }
                    break;
            }
        }

    }

    @Override
    public void onClickItem(int position) {
        Intent intent=new Intent(this,AddInspectionReportActivity.class);
        intent.putExtra("objectID",typeList.get(position).get("objectID"));
        intent.putExtra("name",typeList.get(position).get("name"));
        // Picks the "from" extra from the type code: for example, a type with code "XT" gets 1003.
        // A code not listed here adds no "from" extra at all.
        switch (typeList.get(position).get("code")){
            case "XY"              ://血压
                intent.putExtra("from",1002);
                break;
            case "XT"              ://血糖
                intent.putExtra("from",1003);
                break;
            case "XCG"             ://血常规
                intent.putExtra("from",1004);
                break;
            case "NCG"             ://尿常规
                intent.putExtra("from",1001);
                break;
            case "LZ"              :
                intent.putExtra("from",1010);
                break;
            case "BCG"             ://便常规
                intent.putExtra("from",1006);
                break;
            case "XC"              ://胸部
                intent.putExtra("from",1007);
                break;
            case "GGN"             ://肝功能
                intent.putExtra("from",1008);
                break;
            case "XZ"              ://血脂
                intent.putExtra("from",1009);
                break;
            case "SHQX"            :
                intent.putExtra("from",1011);
                break;
            case "SGN"             ://肾功能
                intent.putExtra("from",1013);
                break;
            default:
                break;
        }
        // Started for a result so that a RESULT_OK from the report screen can set listIsUpdate.
        startActivityForResult(intent,REQUEST_ADD_REPORT);
    }
    public  boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && listIsUpdate)
        {
            // Only sets the result; the key press itself still goes to the default handling below.
            setResult(RESULT_OK);
        }

        // 通知系统调用系统默认的back按钮事件，将按键信息交给系统处理
        return super.onKeyDown(keyCode, event);
    }

}

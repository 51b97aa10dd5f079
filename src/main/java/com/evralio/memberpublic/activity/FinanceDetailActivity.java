/*
 * Shows a member's spending: an overall total, a year picker and a paged list of expense records
 * for the chosen year. initData requests the overall total and the list of years, and the years
 * fill the spinner. Picking a year resets both page counters, clears the list and requests that
 * year's month totals. Each month-total reply stores per-month sums in the adapter and then
 * requests a page of detail records for optionYear. Scrolling to the bottom repeats that
 * month-then-detail chain, and isLoadingMore blocks a second chain until the detail request
 * finishes or the month request fails.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.FinanceDeatilRecyclerViewAdapter;
import com.evralio.memberpublic.bean.FinanceDetailModel;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 财务明细页面
 */
public class FinanceDetailActivity extends BaseMemberActivity {

    private TextView tv_all_expend;

    //选择年份
    private Spinner sp_select_year;
    private RecyclerView rv_finance_detail_recyclerview;


    public List<String> parent = null;
    public Map<String, List<String>> map = null;

    //年份适配器
    private ArrayAdapter<String> arr_adapter;
    private FinanceDeatilRecyclerViewAdapter adapter;
    /**
     * Shared by reference with the recycler adapter: cleared on a year change, appended to by each
     * detail reply.
     */
    private List<FinanceDetailModel> modelList = new ArrayList<>();
    /**
     * Backing list of arr_adapter, so a spinner position is also an index into this list.
     */
    private List<String> yearList = new ArrayList<>();
    /**
     * Page numbers sent as the "page" parameter; each advances once per reply of its request and
     * both go back to 1 when a year is picked.
     */
    private int YearExpendPage = 1;
    private int MonthExpendPage = 1;
    private boolean isLoadingMore = false; //加载更多请求是否进行中


    private UserProvider userProvider = null;
    /**
     * Year of the latest month-total request; the follow-up detail request reads it so both
     * requests ask about the same year.
     */
    private String optionYear = null;
    private String selectedYear;
    /**
     * Page size sent with both the month-total and the detail requests.
     */
    private String rows = "30";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finance_detail;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        userProvider = new UserProvider(this, this);
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getResources().getString(R.string.my_finance_detail_text));
        sp_select_year = (Spinner) findViewById(R.id.sp_select_year);
        tv_all_expend = (TextView) findViewById(R.id.tv_all_expend);
        // The adapter wraps yearList itself, so years appended later appear without building a new
        // list.
        arr_adapter = new ArrayAdapter<String>(FinanceDetailActivity.this, android.R.layout.simple_spinner_item, yearList);
        //设置下拉列表的风格
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_select_year.setAdapter(arr_adapter);

        rv_finance_detail_recyclerview = (RecyclerView) findViewById(R.id.rv_finance_detail_recyclerview);
        rv_finance_detail_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps modelList, so appending to that list and calling rerefresh is how new
        // rows reach the screen.
        adapter = new FinanceDeatilRecyclerViewAdapter(FinanceDetailActivity.this, R.layout.layout_finance_detail_list_item, modelList);
        rv_finance_detail_recyclerview.setAdapter(adapter);
        rv_finance_detail_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {

                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完整显示的position
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        //获取第一个完整显示的position
                        int firstVisibleItem = manager.findFirstCompletelyVisibleItemPosition();
                        //获取总的item数量
                        int totalItemCount = manager.getItemCount();
                        // Example: with 30 items, first fully visible 12, last fully visible 29 (=
                        // 30 - 1) and no load running, a load starts. Requiring firstVisibleItem
                        // != 0 means a list that fits on screen with item 0 fully shown never
                        // loads more.
                        if (firstVisibleItem != 0 && lastVisibleItem == (totalItemCount - 1) && !isLoadingMore) {
                            // 已经到底了，加载更多
                            isLoadingMore = true;
                            getMonthExpendAll(selectedYear);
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

        sp_select_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedYear = yearList.get(position);
                    MonthExpendPage = 1;
                    YearExpendPage = 1;
                    isLoadingMore = false;
                    // Cleared here so the new year's pages replace the previous year's records
                    // instead of adding to them.
                    modelList.clear();
                    getMonthExpendAll(selectedYear);
                } catch (Exception e) {
                    exception(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initData() throws Exception {
        // Two separate requests; their replies are told apart by tag in handleActionSuccess.
        userProvider.getUserTotalExpend("getUserTotalExpend");
        userProvider.getUserExpendYearList("getUserExpendYearList");
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getUserTotalExpend".equals(httpTag)) {
                // Skips both a null reply and a reply whose text is "null".
                if (object != null && !"null".equals(object.toString())) {
                    JSONArray jarr = new JSONArray(object.toString());
                    // Only the first element of the array is read for the total.
                    JSONObject j = jarr.getJSONObject(0);
                    // An empty amount or the text "null" is shown as zero.
                    if (TextUtils.isEmpty(j.getString("countMoney")) || "null".equals(j.getString("countMoney"))) {
                        tv_all_expend.setText("0元");
                    } else {
                        tv_all_expend.setText(j.getString("countMoney") + "元");
                    }
                }

            } else if ("getUserExpendYearList".equals(httpTag)) {
                if (object != null && !"null".equals(object)) {
                    JSONArray jarr = new JSONArray(object.toString());
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject j = jarr.getJSONObject(i);
                        yearList.add(j.getString("Year"));
                    }
                    // Re-attaches arr_adapter so the spinner picks up the years just appended to
                    // yearList.
                    sp_select_year.setAdapter(arr_adapter);
                }

            } else if ("getUserTotalExpendByYear".equals(httpTag)) {
                if (object != null && !"null".equals(object)) {
                    JSONObject o = new JSONObject(object.toString());
                    // A detail reply is an object whose "data" array holds one expense record per
                    // element; each record is appended to modelList.
                    JSONArray jarr = o.getJSONArray("data");
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject j = jarr.getJSONObject(i);
                        FinanceDetailModel model = new FinanceDetailModel();
                        model.setObjectID(j.getString("OBJECTID"));
                        model.setPaycanal(j.getString("paycanal"));
                        model.setType(j.getString("type"));
                        model.setAPPLYPAYTIME(j.getString("APPLYPAYTIME"));
                        model.setActualPay(j.getString("actualPay"));
                        model.setCost(j.getString("cost"));
                        model.setDoctorID(j.getString("doctorID"));
                        model.setREALNAME(j.getString("REALNAME"));
                        model.setPAYTYPE(j.getString("PAYTYPE"));
                        model.setPayOrderID(j.getString("payOrderID"));
                        modelList.add(model);
                    }
                    adapter.rerefresh();
                }
                // Advanced even when the reply is null, so the next load-more asks for the
                // following page.
                YearExpendPage++;
            } else if ("getUserMonthExpendByYear".equals(httpTag)) {
                if (object != null && !"null".equals(object)) {
                    JSONArray jarr = new JSONArray(object.toString());
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject j = jarr.getJSONObject(i);
                        // substring(5) drops the first five characters of YM, so a seven-character
                        // value keeps its last two; a value shorter than five characters throws
                        // and goes to exception().
                        adapter.putMonth(j.getString("YM").substring(5), j.getString("countMoney"));
                    }
                    // The detail page is requested only after the month sums are stored in the
                    // adapter, using optionYear and YearExpendPage.
                    getUserYearExpendDetail();
                }
                MonthExpendPage++;
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    /**
     * Reads optionYear rather than taking a year argument, so it must follow getMonthExpendAll.
     */
    private void getUserYearExpendDetail() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("year", optionYear);
        params.put("rows", rows);
        params.put("page", "" + YearExpendPage);
        userProvider.getUserTotalExpendByYear("getUserTotalExpendByYear", params);
    }

    private void getMonthExpendAll(String year) throws Exception {
        // Saved for getUserYearExpendDetail, which runs when this request's reply arrives.
        optionYear = year;
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("year", year);
        params.put("rows", rows);
        params.put("page", "" + MonthExpendPage);
        userProvider.getUserMonthExpendByYear("getUserMonthExpendByYear", params);
    }

    /**
     * A load-more ends with its detail page, or with a failed month-total request that sent none.
     */
    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // The detail request closes a load-more chain, whether it succeeded or failed.
        if ("getUserTotalExpendByYear".equals(httpTag)) {
            isLoadingMore = false;
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        // A failed month request never sends its detail request, so the chain is ended here
        // instead.
        if ("getUserMonthExpendByYear".equals(httpTag)) {
            isLoadingMore = false;
        }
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
}

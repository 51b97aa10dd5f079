/*
 * Searches doctors by keyword, optionally narrowed to doctor name, department or hospital, and
 * keeps a separate search history for each of the three lists chosen by typeTag in the
 * "PatientSetting" preferences. initData loads that history newest first into historyList.
 * Submitting from the keyboard or tapping a filter checks the text, saves it to history, resets
 * paging and calls getSearchResult, which posts a Volley form request. The response appends rows
 * to modelList, switches between the result and empty views, and advances page. Scrolling to the
 * last row asks for the next page with the stored term, and handleActionSuccess fills the list the
 * same way for results tagged "searchMajorDoctor".
 */
package com.evralio.memberpublic.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.SearchHistoryRecyclerViewAdapter;
import com.evralio.memberpublic.adapter.SearchResultRecyclerViewAdapter;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.bean.SearchDoctorBaseModel;
import com.evralio.memberpublic.bean.SearchDoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;
import com.evralio.memberpublic.util.VolleyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索医生。区分三种类型0：我的医生1：私人医生2：联网会诊的专科医生。
 */
public class SearchDoctorActivity extends BaseMemberActivity {
    //获取搜索历史记录的标记。0：我的医生；1：私人医生；2：联网会诊的专科医生
    private int typeTag;

    //搜索记录的适配器，以及其数据源
    private SearchHistoryRecyclerViewAdapter historyAdapter;
    /**
     * historyAdapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned, followed by notifyDataSetChanged.
     */
    private List<String> historyList = new ArrayList<>();

    /**
     * These icons switch between gray and blue drawables in onButtonClick to show which filter is
     * selected.
     */
    private ImageView img_doctor_img1, img_office_img2, img_hospital_img3;
    private TextView tv_doctor_office, tv_doctor_name, tv_doctor_hospital;
    private RelativeLayout rl_result_null;//搜索结果为空时的布局。

    //搜索结果的适配器，以及其数据源
    private SearchResultRecyclerViewAdapter resultAdapter;
    /**
     * resultAdapter shares this list: a page 1 response clears it, and each later page appends to
     * it.
     */
    private List<DoctorModel> modelList = new ArrayList<>();
    /**
     * Its text is copied into inputContent when a search starts, from the keyboard action or from
     * startSearch.
     */
    private EditText et_input_seach_detail;
    private RelativeLayout rl_history_farme;
    /**
     * It is shown after a successful response and hidden again when the search box is emptied.
     */
    private RelativeLayout rl_list_frame;
    private RecyclerView rv_search_history_recyclerview;
    private RecyclerView rv_search_result_recyclerview;
    private TextView tv_cancel;
    private RelativeLayout rl_doctor, rl_office, rl_hospital; //按医生姓名搜索，按科室名称搜索；按医院名称搜索。

    //保存搜索历史记录的key，我的医生、专科医生、私人医生各用一个
    private final String MY_DOCTOR = "MY_DOCTOR_SEARCH_HISTORY";
    /**
     * initData and saveSearchHistory map typeTag to keys with the same switch (0 to MY_DOCTOR, 1
     * to PRIVATE_DOCTOR, 2 to MAJOR_DOCTOR), so the two switches must change together or reads and
     * writes will use different keys.
     */
    private final String MAJOR_DOCTOR = "MAJOR_DOCTOR_SEARCH_HISTORY";
    private final String PRIVATE_DOCTOR = "PRIVATE_DOCTOR_SEARCH_HISTORY";

    /**
     * At most one of these flags is true. Each filter click clears the other two, and a second
     * click on the selected filter clears it as well.
     */
    private boolean doctorTag = false;
    private boolean officeTag = false;
    private boolean hospitalTag = false;

    //搜索的输入内容
    private String inputContent;

    /**
     * Sent as the "type" request parameter: "realname", "department", "hospital", or "" when no
     * filter is selected.
     */
    private String type = "";

    /**
     * Created in initViewFromXML with this activity passed as both constructor arguments.
     */
    private HomeProvider homeProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(this, this);
        rl_list_frame = findViewById(R.id.rl_list_frame);
        tv_cancel = findViewById(R.id.tv_cancel);
        rl_doctor = findViewById(R.id.rl_doctor);
        rl_office = findViewById(R.id.rl_office);
        rl_hospital = findViewById(R.id.rl_hospital);
        img_doctor_img1 = findViewById(R.id.img1);
        img_office_img2 = findViewById(R.id.img2);
        img_hospital_img3 = findViewById(R.id.img3);
        tv_doctor_office = findViewById(R.id.tv_doctor_office);
        tv_doctor_name = findViewById(R.id.tv_doctor_name);
        tv_doctor_hospital = findViewById(R.id.tv_doctor_hospital);
        rl_result_null = findViewById(R.id.rl_result_null);
        et_input_seach_detail = findViewById(R.id.et_input_seach_detail);
        rl_history_farme = findViewById(R.id.rl_history_farme);
        rv_search_history_recyclerview = findViewById(R.id.rv_search_history_recyclerview);
        rv_search_result_recyclerview = findViewById(R.id.rv_search_result_recyclerview);
        // The scroll listener casts getLayoutManager() to LinearLayoutManager, so using another
        // manager type here would throw inside that listener.
        rv_search_history_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        rv_search_result_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters receive the field lists themselves, so later clear and add calls plus
        // notifyDataSetChanged are enough to redraw.
        historyAdapter = new SearchHistoryRecyclerViewAdapter(this, R.layout.layout_search_history_list_item, historyList);
        resultAdapter = new SearchResultRecyclerViewAdapter(this, R.layout.layout_doctor_list_item, modelList);
        rv_search_history_recyclerview.setAdapter(historyAdapter);
        rv_search_result_recyclerview.setAdapter(resultAdapter);
    }

    @Override
    public void initData() throws Exception {
        String spfString = null;
        // getExtras() returns null when the intent carries no extras, which would throw out of
        // initData. If the key is missing, getInt returns 0, which selects the "my doctor"
        // history.
        typeTag = getIntent().getExtras().getInt("typeTag");
        SharedPreferences spf = getSharedPreferences("PatientSetting", MODE_PRIVATE);

        // A typeTag outside 0 to 2 leaves spfString null, so no history is shown.
        switch (typeTag) {
            case 0:
                spfString = spf.getString(MY_DOCTOR, null);
                break;
            case 1:
                spfString = spf.getString(PRIVATE_DOCTOR, null);
                break;
            case 2:
                spfString = spf.getString(MAJOR_DOCTOR, null);
                break;
        }

        // Stored text is oldest first, for example "a,b,c". It splits to [a,b,c], and the reverse
        // loop fills historyList as c, b, a.
        if (spfString != null) {
            String[] strArray = spfString.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(strArray));
            // initData runs again whenever the box is emptied, so clearing here keeps entries from
            // being listed twice.
            historyList.clear();
            for (int i = list.size() - 1; i>=0; i--) {//倒序，使最新的记录在前
                historyList.add(list.get(i));
            }
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // Paging is driven only by scrolling; each idle stop on the last row asks the server for
        // the current page.
        rv_search_result_recyclerview.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        try {
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // The check runs only once scrolling stops, not on every scroll frame.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//如果已经停止滚动
                                // Example: after one page of 30 rows, positions run 0 to 29. When
                                // row 29 is fully visible, 29 equals 30 - 1 and the next page is
                                // requested.
                                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                                int totalItemCount = manager.getItemCount();
                                //如果是最后一个条目停留，加载下一页。
                                if (lastVisibleItem == (totalItemCount - 1)) {
                                    // Uses the term from the last search, not the current
                                    // text in the box; page has already been advanced by the
                                    // previous response.
                                    getSearchResult(inputContent);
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
                }
        );

        // Handles the keyboard search action and Enter as a fresh search.
        et_input_seach_detail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Soft keyboard actions usually arrive with a null event. Checking ACTION_DOWN
                    // makes a hardware Enter run the search once instead of on both key down and
                    // key up.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {//监听软键盘的回车键，同时记录输入的历史记录
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            inputContent = et_input_seach_detail.getText().toString();
                            // Only text accepted by InputContentUtil.nameFiltration is searched or
                            // saved to history.
                            if (InputContentUtil.nameFiltration(inputContent)) {
                                // page must be 1 before getSearchResult copies it into the
                                // parameters, so the reply replaces the list instead of adding to
                                // it.
                                modelList.clear();
                                page = 1;
                                saveSearchHistory(typeTag, inputContent);
                                getSearchResult(inputContent);
                            } else {
                                showToast("请输入正确的搜索内容");
                            }
                        }
                    }
                } catch (Exception e) {
                    exception(e);
                }
                // Returning false does not consume the action, so the widget still runs its
                // default handling.
                return false;
            }
        });

        et_input_seach_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Emptying the box reloads history from preferences through initData and hides
                    // the result frame.
                    if (s.length() == 0) {//输入框没有内容时，显示历史列表。
                        initData();
                        rl_list_frame.setVisibility(View.GONE);
                        modelList.clear();
                    }
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        // This activity is the listener for all four views; onButtonClick below branches on the
        // view id.
        tv_cancel.setOnClickListener(this);
        rl_doctor.setOnClickListener(this);
        rl_office.setOnClickListener(this);
        rl_hospital.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        // The base handling runs before this activity's own branches.
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.tv_cancel) {
                finishActivity();
            } else if (v.getId() == R.id.rl_doctor) {
                // type is set before the toggle check. Example: the first tap turns the filter
                // blue and keeps "realname"; a second tap turns it gray and resets type to "", so
                // that search runs unfiltered.
                type = "realname";
                img_office_img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_office_gray));
                tv_doctor_office.setTextColor(getResources().getColor(R.color.black_light));
                img_hospital_img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_hoptail_gray));
                tv_doctor_hospital.setTextColor(getResources().getColor(R.color.black_light));
                officeTag = false;
                hospitalTag = false;

                if (doctorTag) {
                    img_doctor_img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_doctor_gray));
                    tv_doctor_name.setTextColor(getResources().getColor(R.color.black_light));
                    doctorTag = false;
                    type = "";
                } else {
                    img_doctor_img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_doctor_blue));
                    tv_doctor_name.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                    doctorTag = true;
                }
                // A search runs whether the filter was just turned on or off.
                startSearch();
            } else if (v.getId() == R.id.rl_office) {
                // Same toggle pattern as the doctor filter, with "department" as the type.
                type = "department";
                img_doctor_img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_doctor_gray));
                tv_doctor_name.setTextColor(getResources().getColor(R.color.black_light));
                img_hospital_img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_hoptail_gray));
                tv_doctor_hospital.setTextColor(getResources().getColor(R.color.black_light));
                doctorTag = false;
                hospitalTag = false;

                if (officeTag) {
                    img_office_img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_office_gray));
                    tv_doctor_office.setTextColor(getResources().getColor(R.color.black_light));
                    officeTag = false;
                    type = "";
                } else {
                    img_office_img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_office_blue));
                    tv_doctor_office.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                    officeTag = true;
                }
                startSearch();
            } else if (v.getId() == R.id.rl_hospital) {
                // Same toggle pattern again, with "hospital" as the type.
                type = "hospital";
                img_doctor_img1.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_doctor_gray));
                tv_doctor_name.setTextColor(getResources().getColor(R.color.black_light));
                img_office_img2.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_office_gray));
                tv_doctor_office.setTextColor(getResources().getColor(R.color.black_light));
                doctorTag = false;
                officeTag = false;

                if (hospitalTag) {
                    img_hospital_img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_hoptail_gray));
                    tv_doctor_hospital.setTextColor(getResources().getColor(R.color.black_light));
                    hospitalTag = false;
                    type = "";
                } else {
                    img_hospital_img3.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_doctor_hospatil_blue));
                    tv_doctor_hospital.setTextColor(getResources().getColor(R.color.Cambridge_blue));
                    hospitalTag = true;
                }
                startSearch();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    //根据选择的结果开始搜索。
    private void startSearch() throws Exception {
        // Reads the box afresh and stores it in the inputContent field, so later paging
        // uses this term.
        inputContent = et_input_seach_detail.getText().toString();
        // modelList is not cleared here. Setting page to 1 makes the response's page 1 branch
        // replace the list.
        if (InputContentUtil.nameFiltration(inputContent)) {
            page = 1;
            saveSearchHistory(typeTag, inputContent);
            getSearchResult(inputContent);
        } else {
            showToast("请输入正确的搜索内容");
        }
    }

    //保存医生、私人医生、专科医生的搜索历史，先得到字符串，根据","切割，去掉与本次相同的记录，再追加本次内容后保存字符串。
    private void saveSearchHistory(int typeTag, String searchResult) {
        String tag = null;
        switch (typeTag) {
            case 0:
                tag = MY_DOCTOR;
                break;
            case 1:
                tag = PRIVATE_DOCTOR;
                break;
            case 2:
                tag = MAJOR_DOCTOR;
                break;
        }

        SharedPreferences spf = getSharedPreferences("PatientSetting", MODE_PRIVATE);
        // The default "" keeps split from running on null when nothing has been saved yet.
        String spfString = spf.getString(tag, "");
        String[] strArray = spfString.split(",");
        //Arrays.asList得到的列表长度不可变，所以复制到新的strList中。将不重复的搜索结果，进行保存。
        ArrayList<String> strList = new ArrayList<>(Arrays.asList(strArray));
        if (spfString.length() == 0) {//没有搜索记录时切割也会得到一个空字符串，需要清空。

            strList.clear();
        }
        // Dropping the earlier copy and appending again moves a repeated term to the newest end.
        // Example: [a,b,c] searched for b becomes [a,c,b].
        for (int i = 0; i < strList.size(); i++) {
            if (searchResult.equals(strList.get(i))) {
                strList.remove(i);
            }
        }

        // Newest entries go at the end; initData reverses the order for display.
        strList.add(searchResult);
        // Example: 11 stored terms plus the new one gives 12, so the oldest is removed and 11
        // remain. Stored history therefore never exceeds 11 entries.
        if (strList.size() >= 12) {//大于等于12条时，移除最早的一条。
            strList.remove(0);
        }

        // Terms are joined with bare commas, so a term that contains a comma is read back as two
        // entries.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strList.size(); i++) {
            sb.append(strList.get(i));
            if (i != (strList.size() - 1)) {
                sb.append(",");
            }
        }

        SharedPreferences.Editor editor = spf.edit();
        editor.putString(tag, sb.toString());
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_doctor;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    /**
     * page is 1-based. It is reset to 1 for each new search, sent with every request, and
     * increased only after a successful reply. rows sets a fixed 30 results per page.
     */
    private int page = 1;
    private String rows = "30";

    //获取最终的搜索结果，展示列表
    private void getSearchResult(String searchContent) throws Exception {
        // The history views are hidden and the result list is shown before the request is sent.
        rl_history_farme.setVisibility(View.GONE);
        rv_search_history_recyclerview.setVisibility(View.GONE);
        rv_search_result_recyclerview.setVisibility(View.VISIBLE);
        final Map<String, String> params = new HashMap<>();
        try {
            // The keyword is wrapped in a JSON object inside the form field. Example: "abc" is
            // sent as keyword={"keyword":"abc"}.
            JSONObject j = new JSONObject();
            j.put("keyword", searchContent);
            params.put("keyword", j.toString());
        } catch (JSONException e1) {
            exception(e1);
        }
        params.put("type", type);
        params.put("page", "" + page);
        params.put("rows", rows);
        // S is computed by HttpUtils.encryption from the configured secret key and the current
        // system time. A carries the app id and T carries the user token.
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        params.put("S", secretKey);
        params.put("A", HttpMethodPublicConstants.getAppId());
        params.put("T", UserInfo.getInstance().getToken());
        // Cancelling requests with this tag first means a reply to an earlier search is not
        // delivered and cannot append rows after the new search has started.
        VolleyUtil.getRequestQueue().cancelAll("searchMajorDoctor");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SEARCH_MAJOR_DOCTOR_47"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            dismissDialog();
                            MLog.e("search_log", "请求结果：" + s);
                            // Success requires a body that is not empty and not the literal
                            // "null", with code "0". Any other case shows a toast and leaves page
                            // unchanged.
                            if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                                String code = JsonUtils.getFiledData(s, "code");
                                if (!TextUtils.isEmpty(code) && !"null".equals(code)) {
                                    if (!"0".equals(code)) {
                                        showToast("操作失败。");
                                    } else {
                                        // Page 1 replaces the previous results; later pages add to
                                        // them.
                                        if (1 == page)
                                            modelList.clear();
                                        String data = JsonUtils.getFiledData(s, "data");
                                        Gson gson = new Gson();
                                        // The "data" field is parsed into SearchDoctorBaseModel,
                                        // and its getData() list holds one entry per doctor.
                                        SearchDoctorBaseModel resultBean = gson.fromJson(data, SearchDoctorBaseModel.class);
                                        List<SearchDoctorModel> tmp = resultBean.getData();
                                        if (tmp != null && !tmp.isEmpty()) {
                                            for (SearchDoctorModel bean : tmp) {
                                                DoctorModel model = new DoctorModel();
                                                // Concatenating with "" turns values into strings,
                                                // so a null value becomes the text "null".
                                                model.setObjectID("" + bean.getObjectID());
                                                model.setHeadIcon("" + bean.getHeadIcon());
                                                model.setRealName(bean.getRealName());
                                                model.setTitle(bean.getTitle());
                                                model.setHospital(bean.getHospital());
                                                model.setDepartment(bean.getDepartment());
                                                model.setCost("" + bean.getSingle());
                                                model.setEvaluateValue(bean.getEvaluateValue());
                                                if (typeTag == 1)//私人医生界面使用
                                                    model.setMonthPrice(bean.getM());
                                                modelList.add(model);
                                            }
                                        }

                                        resultAdapter.notifyDataSetChanged();
                                        rl_list_frame.setVisibility(View.VISIBLE);
                                        // The empty view appears only when no rows exist at all.
                                        // An empty later page leaves the earlier rows visible.
                                        if (modelList.size() == 0) {
                                            rl_result_null.setVisibility(View.VISIBLE);
                                        } else {
                                            rl_result_null.setVisibility(View.GONE);
                                        }
                                        // page advances even when the page returned no rows, so
                                        // the next scroll to the bottom asks for the page after
                                        // it.
                                        page++;
                                    }
                                } else {
                                    showToast("操作失败。");
                                }
                            } else {
                                showToast("操作失败。");
                            }
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        try {
                            MLog.e("search_log", "请求失败");
                            volleyError.printStackTrace();
                            showToast("操作失败");
                            dismissDialog();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        stringRequest.setTag("searchMajorDoctor");
        // Sets a 50000 ms timeout with zero retries and no backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 0f)); //设置超时时间，不重发请求
        // The loading dialog is shown before queuing. Both the success and error listeners dismiss
        // it.
        showLoadingDialog("");
        VolleyUtil.getRequestQueue().add(stringRequest);
    }

    /**
     * 抽象方法：Activity处理业务层接口返回成功消息
     *
     * @param httpTag ：接口标识
     * @param object： 返回内容
     */
    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Only the "searchMajorDoctor" tag is handled. A null object still refreshes the views
            // and advances page, as an empty result would.
            if ("searchMajorDoctor".equals(httpTag)) {
                if (1 == page)
                    modelList.clear();

                if (object != null) {
                    // The object is cast directly to SearchDoctorBaseModel, so any other type
                    // throws and is passed to exception.
                    SearchDoctorBaseModel resultBean = (SearchDoctorBaseModel) object;
                    List<SearchDoctorModel> tmp = resultBean.getData();
                    if (tmp != null && !tmp.isEmpty()) {
                        for (SearchDoctorModel bean : tmp) {
                            DoctorModel model = new DoctorModel();
                            model.setObjectID("" + bean.getObjectID());
                            model.setHeadIcon("" + bean.getHeadIcon());
                            model.setRealName(bean.getRealName());
                            model.setTitle(bean.getTitle());
                            model.setHospital(bean.getHospital());
                            model.setDepartment(bean.getDepartment());
                            model.setCost("" + bean.getSingle());
                            model.setEvaluateValue(bean.getEvaluateValue());
                            if (typeTag == 1)//私人医生界面使用
                                model.setMonthPrice(bean.getM());
                            modelList.add(model);
                        }
                    }
                }

                resultAdapter.notifyDataSetChanged();
                rl_list_frame.setVisibility(View.VISIBLE);
                if (modelList.size() == 0) {
                    rl_result_null.setVisibility(View.VISIBLE);
                } else {
                    rl_result_null.setVisibility(View.GONE);
                }
                page++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}

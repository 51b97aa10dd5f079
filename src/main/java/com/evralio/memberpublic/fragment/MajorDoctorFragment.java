/*
 * Lists specialists page by page and reloads them when a new filter arrives. The fragment
 * registers itself with MemberPublicListenerManager for onMajorDoctorQuery, which stores the
 * filters (dates, department and sort type in static fields, titles per instance), resets to page
 * 1 and calls initData. initData turns the filters into request parameters, and querDoctorList
 * adds paging (100 rows) and sends the "getSpecialist" request. handleActionSuccess parses the
 * "count" and "data" fields, replaces or appends to the list, and switches between the list and
 * the empty view. isRequesting guards refresh and load-more, while isLoading and count decide
 * whether another page is fetched.
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.MajorDoctorListRecyclerViewAdapter;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.listener.OnMajorDoctorQueryListener;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MajorDoctorFragment extends BaseMemberFragment implements OnMajorDoctorQueryListener {

    private RecyclerView rv_major_doctor_recyclerview;
    /**
     * Static, so one list is shared by every instance of this fragment; the adapter holds the same
     * reference, so it is changed in place.
     */
    private static List<DoctorModel> myDoctorList = new ArrayList<>();
    private MajorDoctorListRecyclerViewAdapter majorDoctorAdapter;
    private SwipeRefreshLayout srl_refresh_view;
    private RelativeLayout rl_doctor_null;
    /**
     * Total number of doctors reported by the server; load-more runs only while the list holds
     * fewer.
     */
    private long count = 0;
    private int pageNo = 1;
    private HashSet<String> titles = new HashSet<>();
    /**
     * Starts true; an empty page sets it false, which stops scroll loading until a page with rows
     * arrives.
     */
    private boolean isLoading = true;
    private boolean isRequesting = false;
    private HomeProvider homeProvider = null;

    /**
     * These filters are public and static, so they are shared by every instance and outlive any
     * one of them.
     */
    public static String departmentID;//科室属性
    public static String sortType;//排序属性
    public static HashSet<String> planDates = new HashSet<>();

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        MemberPublicListenerManager.getIntence().setOnMajorDoctorQueryListener(this);

        homeProvider = new HomeProvider(getActivity(), this);

        rl_doctor_null = (RelativeLayout) F(R.id.rl_doctor_null);
        srl_refresh_view = (SwipeRefreshLayout)F(R.id.srl_refresh_view);
        rv_major_doctor_recyclerview = (RecyclerView) F(R.id.rv_major_doctor_recyclerview);
        rv_major_doctor_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        majorDoctorAdapter = new MajorDoctorListRecyclerViewAdapter(getActivity(), R.layout.layout_doctor_list_item, myDoctorList);
        rv_major_doctor_recyclerview.setAdapter(majorDoctorAdapter);
        rv_major_doctor_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        srl_refresh_view.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color
                .holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Sent in HashSet.toString form, such as [a, b], with the items unquoted and in no set
        // order.
        if (planDates != null && planDates.size() > 0) {
            params.put("planDates", planDates.toString());
        }
        // Each title is wrapped in double quotes before joining, so titles x and y give ["x",
        // "y"], JSON array text as long as no title contains a quote; the order follows the
        // HashSet.
        if (titles != null && titles.size() > 0) {
            Iterator<String> it = titles.iterator();
            List<String> list = new ArrayList<>();
            while (it.hasNext()) {
                list.add("\"" + it.next() + "\"");
            }
            params.put("titles", list.toString());
        }
        if (!TextUtils.isEmpty(departmentID)) {
            params.put("departmentID", departmentID);
        }
        // With no sort type chosen, sort type "1" is sent.
        if (!TextUtils.isEmpty(sortType)) {
            params.put("sortType", sortType);
        } else {
            params.put("sortType", "1");
        }
        querDoctorList(params);
    }

    private void querDoctorList(ArrayMap<String, Object> params) throws Exception {
        params.put("page", "" + pageNo);
        params.put("rows", "100");
        // Set before sending and cleared only in handleActionFinish for the "getSpecialist" tag.
        isRequesting = true;
        homeProvider.getSpecialist("getSpecialist", params);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getSpecialist".equals(httpTag)) {
                // A null payload or the text "null" shows the empty view; pageNo still advances
                // below.
                if(object!=null&&!"null".equals(object.toString())){
                    JSONObject jo = new JSONObject(object.toString());
                    // A missing "count" or "data" field throws into the catch, which skips the
                    // pageNo increment.
                    count = jo.getLong("count");
                    JSONArray jarr = jo.getJSONArray("data");

                    Gson gson = new Gson();
                    // The TypeToken keeps the generic List<DoctorModel> type so Gson builds
                    // DoctorModel items.
                    Type type = new TypeToken<List<DoctorModel>>() {}.getType();
                    List<DoctorModel> tmp = gson.fromJson(jarr.toString(), type);

                    // Page 1 replaces the shared list and later pages append to it.
                    if (pageNo == 1) {
                        myDoctorList.clear();
                    }
                    if (tmp != null && !tmp.isEmpty()) {
                        isLoading = true;
                        myDoctorList.addAll(tmp);
                    } else {
                        isLoading = false;
                    }
                    majorDoctorAdapter.notifyDataSetChanged();
                    srl_refresh_view.setRefreshing(false);
                    // The list is shown only when it has at least one doctor; otherwise the empty
                    // layout takes its place.
                    if(myDoctorList!=null&&!myDoctorList.isEmpty()){
                        srl_refresh_view.setVisibility(View.VISIBLE);
                        rl_doctor_null.setVisibility(View.GONE);
                    }else{
                        srl_refresh_view.setVisibility(View.GONE);
                        rl_doctor_null.setVisibility(View.VISIBLE);
                    }
                }else{
                    srl_refresh_view.setVisibility(View.GONE);
                    rl_doctor_null.setVisibility(View.VISIBLE);
                }
                pageNo++;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        if ("getSpecialist".equals(httpTag)) {
            isRequesting = false;
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        srl_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is pending only stops the spinner, leaving pageNo as
                // it is.
                if (isRequesting) {
                    srl_refresh_view.setRefreshing(false);
                    return;
                }
                pageNo = 1;
                try {
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        rv_major_doctor_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();

                        // For example, with count 250 and the first 100 rows shown, stopping on
                        // position 99 (100 - 1) while isLoading is true and nothing is pending
                        // requests page 2; once 250 rows are held, 250 < 250 fails and loading
                        // stops.
                        if (lastVisibleItem == (totalItemCount - 1) && isLoading && !isRequesting) {
                            if (myDoctorList != null && !myDoctorList.isEmpty() && myDoctorList.size() < count) {
                                initData();
                            }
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
    protected int getLayoutId() {
        return R.layout.fragment_major_doctor;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration made in initViewFromXML.
        MemberPublicListenerManager.getIntence().setOnMajorDoctorQueryListener(null);
    }

    @Override
    public void onMajorDoctorQuery(HashSet<String> planDates, HashSet<String> titles, String departmentID, String
            sortType) {
        try {
            // Starting again from page 1 makes the next success replace the list instead of
            // appending; the titles set passed in is kept as it is, not copied.
            pageNo = 1;
            MajorDoctorFragment.planDates = planDates;
            this.titles = titles;
            MajorDoctorFragment.sortType = sortType;
            MajorDoctorFragment.departmentID = departmentID;
            initData();
        } catch (Exception e) {
            exception(e);
        }
    }
}

/*
 * Shows the signed-in member's doctor records in a pinned-header list and lets a row be shared to
 * WeChat. initListener begins with a login check; with a token it builds the adapter,
 * pull-to-refresh and row clicks, and a row tap opens a screen chosen by the record's type.
 * handleActionSuccess gets both replies from userProvider and tells them apart by tag: the record
 * list is regrouped into private, uncomplated, then completed order, and the share info becomes a
 * WeChat web share. initData relies on userProvider, which initViewFromXML creates, and modelList
 * is the same list the adapter renders.
 */
package com.evralio.memberpublic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.CureRecordActivityThree;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.activity.InputDiseaseStateActivity;
import com.evralio.memberpublic.adapter.MyDoctorListViewAdapter;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.MyDoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.share.ShareToWeiXin;
import com.evralio.memberpublic.util.DownloadImageUtils;
import com.evralio.memberpublic.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生页面
 */
public class MyDoctorFragment extends BaseMemberFragment implements MyDoctorListViewAdapter.OnClickShareListener {

    private PinnedHeaderListView hv_my_doctor_list;
    /**
     * Sent as the "from" extra when an uncomplated record opens InputDiseaseStateActivity; public
     * so the receiving side can compare against it.
     */
    public static final int FROM_THE_CLOUD_FRAGMENT = 1002;

    /**
     * Text inside the empty view; set to a sign-in prompt when no token is found.
     */
    private TextView tv_data_null_show;
    private View include;//用于显示如果没有数据时显示的界面
    /**
     * Wraps the list; hidden when signed out, and its spinner is stopped in handleActionFinish
     * after every reply.
     */
    private SwipeRefreshLayout srl_refresh_view;


    //数据Bean
    private List<MyDoctorModel> modelList = new ArrayList<MyDoctorModel>();

    //适配器
    private MyDoctorListViewAdapter adapter;

    /**
     * Built in initViewFromXML with this fragment as the callback target, so replies come back
     * through handleActionSuccess and handleActionFinish.
     */
    private UserProvider userProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_doctor;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(getActivity(), this);
        include = (View) F(R.id.include);
        tv_data_null_show = (TextView) F(R.id.tv_data_null_show);
        srl_refresh_view = (SwipeRefreshLayout) F(R.id.srl_refresh_view);
        hv_my_doctor_list = (PinnedHeaderListView) F(R.id.hv_my_doctor_list);
    }

    @Override
    public void initData() throws Exception {
        // Requests the full record list, with no paging. The tag must match the one
        // handleActionSuccess checks, or the reply is ignored. This runs again on each
        // pull-to-refresh.
        userProvider.getMyDoctorRecordList("getMyDoctorRecordList");
    }

    @Override
    public void fillView() throws Exception {

    }

    //设置监听事件
    @Override
    public void initListener() throws Exception {
        //如果没有登陆，就显示
        if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
            // A token that is empty or is the literal text "null" counts as signed out: the empty
            // view shows, the list is hidden, and the method returns before the adapter and
            // listeners are set up.
            include.setVisibility(View.VISIBLE);
            srl_refresh_view.setVisibility(View.GONE);
            tv_data_null_show.setText("登陆后可查看相关数据");
            return;
        }
        // Inflated against the list for layout params but not attached, then handed to
        // PinnedHeaderListView as its pinned header.
        View HeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_my_doctor_list_header_item, hv_my_doctor_list, false);
        hv_my_doctor_list.setPinnedHeader(HeaderView);
        // The adapter holds modelList, so handleActionSuccess only changes that list and calls
        // notifyDataSetChanged; the adapter is created only on the signed-in path.
        adapter = new MyDoctorListViewAdapter(getActivity(), modelList, R.layout.layout_record_list_item);
        adapter.setOnClickShareListener(this);
        hv_my_doctor_list.setAdapter(adapter);
        // The adapter is registered as the scroll listener as well as the data source.
        hv_my_doctor_list.setOnScrollListener(adapter);
        srl_refresh_view.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //刷新监听，重新获取数据
        srl_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Sends the list request again; the spinner stays on until handleActionFinish
                    // turns it off.
                    initData();
                } catch (Exception e) {
                    exception(e);
                }
            }
        });

        //item点击监听
        hv_my_doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes modelList directly, which holds the grouped order built in
                // handleActionSuccess.
                final MyDoctorModel model = modelList.get(position);
                try {
                    if ("completed".equals(model.getType())) {//已完成的诊断记录点击后进入诊断记录
                        Intent intent = new Intent(getActivity(), CureRecordActivityThree.class);
                        intent.putExtra("orderId", model.getOrderID());
                        intent.putExtra("doctorID", model.getDoctorID());
                        getActivity().startActivity(intent);
                    } else if ("uncomplated".equals(model.getType())) {//未完成的点击后，进入填写确认就诊病情Activity
                        Intent intent = new Intent(getActivity(), InputDiseaseStateActivity.class);
                        DoctorDetailBean mModel = new DoctorDetailBean();
                        // Numeric text is parsed with Long.valueOf; empty text or "null" becomes
                        // 0. For example, doctorID "123" gives 123. Non-numeric text throws
                        // NumberFormatException, which the catch below passes to exception.
                        mModel.setObjectID((!TextUtils.isEmpty(model.getDoctorID()) && !"null".equals(model.getDoctorID())) ? Long.valueOf(model.getDoctorID()) : 0);
                        mModel.setHeadIcon((!TextUtils.isEmpty(model.getHeadIcon()) && !"null".equals(model.getHeadIcon())) ? Long.valueOf(model.getHeadIcon()) : 0);
                        mModel.setRealName(model.getDoctorName());
                        mModel.setTitle(model.getTitle());
                        mModel.setHospital(model.getHospital());
                        mModel.setDepartment(model.getDepartment());
                        // Cost fills the bean's single field by the same rule: "50" gives 50, and
                        // "" gives 0.
                        mModel.setSingle((!TextUtils.isEmpty((model.getCost())) && !"null".equals(model.getCost())) ? Long.valueOf(model.getCost()) : 0);
                        intent.putExtra("doctorDetailBean", mModel);
                        intent.putExtra("from", FROM_THE_CLOUD_FRAGMENT);
                        intent.putExtra("orderId", model.getOrderID());
                        getActivity().startActivity(intent);
                    } else if ("private".equals(model.getType())) {//协议后点击后，跳到医生详情
                        Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                        // This branch passes headIcon and doctorID as raw strings rather than
                        // parsed numbers, and starts through the fragment's own startActivity.
                        intent.putExtra("headIconID", model.getHeadIcon());
                        intent.putExtra("doctorID", model.getDoctorID());
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    // Any failure while building an Intent, such as a bad number, goes to the base
                    // exception handler and the click does nothing more.
                    exception(e);
                }
            }
        });

    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // The list is cleared before the cast, so a null or empty reply leaves the list empty.
            // The empty view shows from the start and is hidden here once rows arrive.
            if ("getMyDoctorRecordList".equals(httpTag)) {
                modelList.clear();
                List<MyDoctorModel> tmp = (List<MyDoctorModel>) object;
                if (tmp != null && !tmp.isEmpty()) {
                    modelList.addAll(tmp);
                    include.setVisibility(View.GONE);
                }
                if (modelList != null && !modelList.isEmpty()) {
                    List<MyDoctorModel> privateDoctor = new ArrayList<MyDoctorModel>();//协议医生，永远放在最上
                    List<MyDoctorModel> completedDoctor = new ArrayList<MyDoctorModel>();//已完成的诊断,永远放在最下
                    List<MyDoctorModel> uncompletedDoctor = new ArrayList<MyDoctorModel>();//未完成的诊断，永远居于中间位置
                    // One pass splits the records into three buckets by type and keeps their order
                    // within each bucket. A record whose type is none of the three cases is left
                    // out when the list is rebuilt.
                    for (MyDoctorModel model : modelList) {
                        switch (model.getType()) {
                            case "private":
                                privateDoctor.add(model);
                                break;
                            case "completed":
                                completedDoctor.add(model);
                                break;
                            case "uncomplated":
                                uncompletedDoctor.add(model);
                                break;
                        }
                    }
                    // Rebuilt as private, then uncomplated, then completed. Example: [completed A,
                    // private B, uncomplated C, private D] becomes [B, D, C, A].
                    modelList.clear();
                    modelList.addAll(privateDoctor);
                    modelList.addAll(uncompletedDoctor);
                    modelList.addAll(completedDoctor);
                }

                // Runs for empty replies too, so the adapter redraws after the clear.
                adapter.notifyDataSetChanged();
            } else if("getMyDoctorShareInfo".equals(httpTag)){//获取相关信息，进行分享
                Toast.makeText(getActivity(),"正在启动分享...",Toast.LENGTH_LONG).show();
                // Thumbnail URL built from the reply's picture field at 80dp square, converted to
                // pixels for the current screen density.
                String thumbImage = DownloadImageUtils.getImageUrl(JsonUtils.getFiledData(object.toString(),"picture"), DensityUtils.dp2px(getActivity(),80), DensityUtils.dp2px(getActivity(),80));
                // url, title and describe are read as JSON fields from the reply's text form. They
                // go with the thumbnail to a WeChat web share.
                String url = JsonUtils.getFiledData(object.toString(),"url");
                String title = JsonUtils.getFiledData(object.toString(),"title");
                String description = JsonUtils.getFiledData(object.toString(),"describe");
                ShareToWeiXin shareToWeiXin = new ShareToWeiXin(getActivity());
                shareToWeiXin.shareWeb(getActivity(), ShareContent.Scene.WEI_XIN, url, title, description, thumbImage);

            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        super.handleActionFinish(httpTag, object);
        // Stops the pull-to-refresh spinner after every reply, whatever its tag, once the base
        // class has handled it.
        srl_refresh_view.setRefreshing(false);
    }

    @Override
    public void onClickShare(MyDoctorModel doctorModel) {
        try {
            Toast.makeText(getActivity(),"正在获取分享数据。",Toast.LENGTH_SHORT).show();
            // Asks for share data by order ID and record type; the reply comes to
            // handleActionSuccess under the getMyDoctorShareInfo tag.
            userProvider.getMyDoctorShareInfo("getMyDoctorShareInfo",doctorModel.getOrderID(),doctorModel.getType());
        }catch (Exception e){
            // Failures here are only printed; they are not passed to exception as in the other
            // handlers.
            e.printStackTrace();
        }
    }
}

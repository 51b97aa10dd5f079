/*
 * Lists the user's drug delivery orders in two fixed groups, undone and finished, and offers ways
 * to reach customer service. Each onResume reloads both groups by chaining two getOrderList
 * requests: the undone result fills group 0 and triggers the finished request, whose result fills
 * group 1 and decides between showing the list and the empty layout. mHandler creates the adapter
 * on the first refresh and only notifies it afterwards. mFinishedRequested lets handleActionFinish
 * skip the parent's finish handling between the two requests. Tapping an order opens
 * DrugDeliveryStatusActivity with its prescription ID.
 */
package com.evralio.demo.member.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.demo.member.R;
import com.evralio.demo.member.adapter.DrugDeliveryListAdapter;
import com.evralio.demo.member.memberHttpProvider.AppDrugDeliveryProvider;
import com.evralio.demo.member.model.DrugDeliveryListBean;
import com.evralio.demo.member.model.DrugDeliveryListItemBean;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.activity.DrugDeliveryStatusActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品配送列表
 */
public class DrugDeliveryListActivity extends BaseMemberActivity implements DrugDeliveryListAdapter.OnClickItemLitener{

    private ListView mListView = null;
    private AppDrugDeliveryProvider appDrugDeliveryProvider = null;
    private DrugDeliveryListAdapter mAdapter = null;
    /**
     * Empty-state layout; every branch that changes it sets mListView to the opposite visibility.
     */
    private View noSourceLayout = null;

    /**
     * Holds the two groups added in initViewFromXML, undone at index 0 and finished at index 1;
     * handleActionSuccess and onColickChildItem rely on these positions.
     */
    private List<DrugDeliveryListBean> mData = new ArrayList<>();
    /**
     * Set to true right after the finished-list request is sent; handleActionFinish reads it and
     * clears it on every call.
     */
    private boolean mFinishedRequested = false;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        appDrugDeliveryProvider = new AppDrugDeliveryProvider(this,this);

        DrugDeliveryListBean weiwancheng = new DrugDeliveryListBean();
        weiwancheng.setName("未完成");
        weiwancheng.setItemIcon(R.drawable.weiwancheng);

        DrugDeliveryListBean yiwancheng = new DrugDeliveryListBean();
        yiwancheng.setName("已完成");
        yiwancheng.setItemIcon(R.drawable.yiwancheng);

        // The order of these adds fixes the group indices used everywhere else.
        mData.add(weiwancheng);
        mData.add(yiwancheng);

        ((TextView) F(R.id.tv_title_text)).setText("药品配送");
        mListView = (ListView)findViewById(R.id.mListView);
        noSourceLayout = findViewById(R.id.noSourceLayout);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.appointmentDoctor);
        C(R.id.rightBtn);
        C(R.id.linkCustomerService);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        if(v.getId() == R.id.rl_back) {
            finishActivity();
        }else if(v.getId() == R.id.appointmentDoctor) {
            // RESULT_OK tells the launching screen that the appointment button was chosen; no data
            // goes with it.
            setResult(Activity.RESULT_OK);
            finishActivity();
        }else if(v.getId() == R.id.rightBtn) {
            ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
            contactCustomerServiceDialog.show(getSupportFragmentManager(),"contactCustomerServiceDialog");
        }else if(v.getId() == R.id.linkCustomerService) {
            // Opens the chat with customer service: the receive fields describe the service
            // account, and the send fields describe the current user.
            Intent intent = new Intent(this, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("voicPath",PublicConstants.CACHE_FILE_VOICE_PATH);
            // secretKey is derived from the current system time and the app's key, and is then
            // carried in the sender avatar URL.
            String time = HttpUtils.getSystemTime();
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);
            intent.putExtra("receiveUserId","this is customer service.");
            intent.putExtra("receiveUserName",BaseMemberApplication.getInstance().getAppName() + "客服");

            intent.putExtra("receiveUserAvatar",PublicConstants.CUSTOMER_SERVICE_ICON+"");
            intent.putExtra("receiveIMId", PublicConstants.CUSTOMER_SERVICE_IM_ID);
            //receiveIdentity: 1代表患者 2代表客服
            intent.putExtra("receiveIdentity", "2");


            String url = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10");
            // With base URL u the avatar link becomes u?A=<app id>&S=<derived key>&T=<user token>.
            url = url +"?A=" + HttpMethodPublicConstants.getAppId() + "&S="  + secretKey + "&T=" + UserInfo.getInstance().getToken();
            intent.putExtra("sendUserId", UserInfo.getInstance().getUserID());
            intent.putExtra("sendUserName", UserInfo.getInstance().getRealName());
            intent.putExtra("sendUserAvatar", url);
            intent.putExtra("sendIMId", UserInfo.getInstance().getAppID());
            intent.putExtra("sendIdentity", "1");
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drug_delivery_list_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the status screen refreshes both
        // groups.
        try {
            initListData();
        }catch (Exception e) {
            exception(e);
        }
    }

    private void initListData() throws Exception {
        // Only the undone list is requested here; the finished list is requested from
        // handleActionSuccess once this request succeeds.
        showLoadingDialog("");
        appDrugDeliveryProvider.getOrderList("getOrderListUndone","undone");
    }

    private static final int UPDATE_LIST = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     * UPDATE_LIST creates the adapter over mData once, with this activity as item listener, and
     * every message calls notifyDataSetChanged so the groups' current lists are redrawn.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_LIST:
                        if(mAdapter == null) {
                            mAdapter = new DrugDeliveryListAdapter(DrugDeliveryListActivity.this,mData,R.layout.drug_delivery_list_item_layout);
                            mAdapter.setOnClickItemLitener(DrugDeliveryListActivity.this);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }catch (Exception e) {
                exception(e);
            }
        }
    };

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("getOrderListUndone".equals(httpTag)) {
                List<DrugDeliveryListItemBean> datas = (List<DrugDeliveryListItemBean>) object;
                // The undone group always takes the new result, so an order finished since the
                // last load leaves it.
                mData.get(0).setList(datas);
                // A non-empty undone list makes the list visible at once, but the adapter is only
                // refreshed when the finished result arrives.
                if(datas != null && !datas.isEmpty()) {
                    noSourceLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                // The finished request is chained only from this success path.
                appDrugDeliveryProvider.getOrderList("getOrderListFinished","finished");
                mFinishedRequested = true;
            }else if("getOrderListFinished".equals(httpTag)) {
                List<DrugDeliveryListItemBean> datas = (List<DrugDeliveryListItemBean>) object;
                // With finished orders, group 1 takes them and the list is refreshed. Without
                // them, the list still shows if group 0 has orders, and the empty layout appears
                // only when both groups are empty. For example, 2 undone and 0 finished orders
                // show the list, while 0 and 0 show the empty layout.
                if(datas != null && !datas.isEmpty()) {
                    mData.get(1).setList(datas);
                    noSourceLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessage(UPDATE_LIST);
                }else {
                    List<DrugDeliveryListItemBean> list = mData.get(0).getList();
                    if(list != null && !list.isEmpty()) {
                        noSourceLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessage(UPDATE_LIST);
                    }else {
                        noSourceLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }

                }
            }
        }catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // The finish handling in the parent is skipped for the first request when the chained
        // second request is still pending. It then runs once after the finished list returns.
        if(!"getOrderListUndone".equals(httpTag) || !mFinishedRequested) {
            super.handleActionFinish(httpTag, object);
        }
        mFinishedRequested = false;
    }
    @Override
    public void onColickChildItem(int position,int childPosition) {
        try {

            Intent intent = new Intent(this,DrugDeliveryStatusActivity.class);
            intent.putExtra("prescriptionID",mData.get(position).getList().get(childPosition).getPrescriptionID());
            startActivity(intent);

        }catch (Exception e) {
            exception(e);
        }
    }

}

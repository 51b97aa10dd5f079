/*
 * Shows the logistics details of one shipment, passed in the launching intent as a serializable
 * bean: the list of tracking events, a status text mapped from the delivery status code, the
 * waybill number and the carrier name. The carrier name is found by matching the bean's type code,
 * ignoring case, against a list of express types read from a cache file. When that file is empty,
 * the list is requested from the network instead, and the same match runs in handleActionSuccess.
 * The event list is drawn through a Handler that creates the adapter on first use, and initData
 * sends no request of its own.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.util.FileHelper;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.LogisticsDetailListAdapter;
import com.evralio.memberpublic.bean.LogisticsDetailItemBaseBean;
import com.evralio.memberpublic.bean.LogisticsDetailItemBean;
import com.evralio.memberpublic.bean.SelectExpressTypeBean;
import com.evralio.memberpublic.memberHttpProvider.ExpressProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p><b>Title:</b> LogisticsDetailActivity</p>
 * <p><b>Description:</b> 物流详情界面</p>
 */
public class LogisticsDetailActivity extends BaseMemberActivity {

    private TextView logisticsStatus = null;
    private TextView mCarrierUnit = null;
    private TextView logisticsNum = null;
    private ListView mListView = null;
    private List<LogisticsDetailItemBean> mData = new ArrayList<>();
    private LogisticsDetailListAdapter mAdapter = null;

    private ExpressProvider expressProvider = null;

    private static final int UPDATE_LIST = 0;
    /**
     * Kept in a field because handleActionSuccess needs its type code again when the network list
     * arrives.
     */
    private LogisticsDetailItemBaseBean resultBean = null;

    @Override
    protected int getLayoutId() {
        return R.layout.logistics_detail_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        expressProvider = new ExpressProvider(this, this);

        ((TextView) F(R.id.tv_title_text)).setText("物流信息");
        logisticsStatus = (TextView) findViewById(R.id.logisticsStatus);
        mCarrierUnit = (TextView) findViewById(R.id.mCarrierUnit);
        logisticsNum = (TextView) findViewById(R.id.logisticsNum);
        mListView = (ListView) findViewById(R.id.mListView);


        //接收
        resultBean = (LogisticsDetailItemBaseBean)getIntent().getSerializableExtra("resultBean");
        if (resultBean != null){
            // Events are copied into mData only when the bean holds a non-empty list.
            if (resultBean.getList() != null && !resultBean.getList().isEmpty()) {
                mData.addAll(resultBean.getList());
            }
        }

        // Posts UPDATE_LIST so the adapter is created and drawn through the Handler.
        mHandler.sendEmptyMessage(UPDATE_LIST);

        String deliverystatus = resultBean.getDeliverystatus();
        // A status code outside 1 to 4 leaves the status text as the layout set it.
        if ("1".equals(deliverystatus)){
            //快递状态（1在途中 2派件中 3已签收 4派送失败)
            logisticsStatus.setText("在途中");
        }else if ("2".equals(deliverystatus)){
            logisticsStatus.setText("派件中");
        }else if ("3".equals(deliverystatus)){
            logisticsStatus.setText("已签收");
        }else if ("4".equals(deliverystatus)){
            logisticsStatus.setText("派送失败");
        }

        logisticsNum.setText("运单编号："+resultBean.getNumber());

        //根据 快递code 去对照本地列表匹配获取 承运来源的字段
        getCarrierUnit(resultBean.getType());
    }
    /**
     * Returns without changing anything when the code is empty or the literal text "null".
     * Otherwise it takes the express-type list from the cache file, or requests it from the
     * network when the file gives nothing. The first entry whose type matches the code, ignoring
     * case, sets the carrier line, and if no entry matches, the line is left as it was.
     */
    private void getCarrierUnit(String logisticsType)throws Exception{
        if (TextUtils.isEmpty(logisticsType)||"null".equals(logisticsType)){
            return;
        }

        //1. 获取本地文件，解析，匹配，显示
        String listString = FileHelper.getStringFromFile(PublicConstants.CACHE_FILE_PATH, "expresstype.txt");
        // The request's tag is the one handleActionSuccess checks, and the matching continues
        // there.
        if (TextUtils.isEmpty(listString) || "null".equals(listString)) {
            //2. 获取失败，加载网络数据，显示
            showLoadingDialog("");
            expressProvider.getExpressType("expressTypeProvider");
        } else {
            //匹配
            //TypeToken 的匿名子类用于保留泛型的真实类型
            Type type = new TypeToken<List<SelectExpressTypeBean>>() {}.getType();
            Gson gson = new Gson();
            List<SelectExpressTypeBean> resultList= gson.fromJson(listString,type);

            for (SelectExpressTypeBean bean : resultList) {
                // Lower-casing with Locale.US keeps the match independent of the device language,
                // so "ABC" and "abc" are treated as equal.
                if (bean.getType().toLowerCase(Locale.US).equals(logisticsType.toLowerCase(Locale.US))){
                    mCarrierUnit.setText("承运来源："+bean.getName());
                    break;
                }
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("expressTypeProvider".equals(httpTag)) {
                // On the network path the response object is used as a list directly, while the
                // cache path parses JSON text.
                List<SelectExpressTypeBean> resultList = (List<SelectExpressTypeBean>) object;
                // An empty or missing list leaves the carrier line unchanged.
                if (resultList == null || resultList.isEmpty()) {
                    return;
                }
                for (SelectExpressTypeBean bean : resultList) {
                    if (bean.getType().toLowerCase(Locale.US).equals(resultBean.getType().toLowerCase(Locale.US))){
                        mCarrierUnit.setText("承运来源："+bean.getName());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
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
    }

    @Override
    protected void onButtonClick(View v){
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }
        }catch(Exception e){
            exception(e);
        }

    }

    /**
     * Handles UPDATE_LIST by creating the adapter over mData on the first message, then notifying
     * it on every message.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_LIST:{

                        if (mAdapter == null) {
                            mAdapter = new LogisticsDetailListAdapter(
                                    LogisticsDetailActivity.this,
                                    mData,
                                    R.layout.logistics_detail_item_layout);

                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    } break;
                    default:{

                    } break;
                }
            } catch (Exception e) {
                exception(e);
            }
        };
    };
}

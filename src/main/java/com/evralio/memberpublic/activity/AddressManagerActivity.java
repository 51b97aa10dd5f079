/*
 * Shows the user's delivery addresses in a list and lets them add, edit, delete, set a default or
 * pick one. The list is fetched in onResume and fetched again after each successful set-default or
 * delete. handleActionSuccess copies the results into mData, and the handler then refreshes the
 * adapter. Picking a row returns that bean to the caller as the activity result.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.AddressAdapter;
import com.evralio.memberpublic.bean.DrugDeliveryAddressBean;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.widget.SuerDeleteAddressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理收货地址列表
 */
public class AddressManagerActivity extends BaseMemberActivity implements AddressAdapter.OnClickItemBottonListener{

    private TextView createNewAddress = null;
    private ListView mListView = null;
    private AddressAdapter mAdapter = null;
    /**
     * Backing list shared with the adapter; its contents are replaced in place on every fetch.
     */
    private List<DrugDeliveryAddressBean> mData = new ArrayList<DrugDeliveryAddressBean>();
    private DrugDeliveryProvider mProvider = null;

    private static final int UPDATE_LIST = 0;
    /**
     * Builds the adapter on the first refresh and registers this activity for its row buttons;
     * later messages only notify it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                switch (msg.what){
                    case UPDATE_LIST:
                        if(mAdapter == null){
                            mAdapter = new AddressAdapter(AddressManagerActivity.this, mData, R.layout.address_list_item);
                            mAdapter.setOnClickItemBottonListener(AddressManagerActivity.this);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }catch (Exception e){
                exception(e);
            }
        };
    };

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        mProvider = new DrugDeliveryProvider(this, this);

        ((TextView) F(R.id.tv_title_text)).setText("管理收货地址");

        createNewAddress = (TextView) findViewById(R.id.createNewAddress);
        mListView = (ListView) findViewById(R.id.mListView);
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

        //创建新的收货地址
        createNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressManagerActivity.this, CreateAddressActivity.class);
                // The new address appears because onResume fetches the list again when this
                // activity returns to the foreground.
                startActivity(intent);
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
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{//收货地址查询
            // The list is queried on every resume rather than once, so changes made in the create
            // and edit screens are picked up.
            showLoadingDialog("getDeliveryAddress");
            mProvider.getDeliveryAddress("getDeliveryAddress");
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if("getDeliveryAddress".equals(httpTag)){//查询完收货地址
                // Cleared first, so a null or empty result leaves an empty list on screen instead
                // of stale rows.
                mData.clear();
                if(object!=null){
                    List<DrugDeliveryAddressBean> resultList = (List<DrugDeliveryAddressBean>)object;
                    if(resultList != null && !resultList.isEmpty()){
                        mData.addAll(resultList);
                    }
                }
                mHandler.sendEmptyMessage(UPDATE_LIST);//刷新界面
            }else if("modifyDeliveryAddress".equals(httpTag)){//修改完默认地址
                // The modify and delete responses carry nothing used here; the list is simply
                // fetched again.
                mProvider.getDeliveryAddress("getDeliveryAddress");//刷新列表
            }else if("deleteDeliveryAddress".equals(httpTag)){//删除完地址
                mProvider.getDeliveryAddress("getDeliveryAddress");//刷新列表
            }
        }catch (Exception e){
            exception(e);
        }
    }
    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Finishes for modify and delete skip the base handling because their success starts a new
        // fetch. The base handling runs when that fetch, tagged getDeliveryAddress, finishes.
        if(!"modifyDeliveryAddress".equals(httpTag) && !"deleteDeliveryAddress".equals(httpTag)){
            super.handleActionFinish(httpTag, object);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address_manager_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void onClickDefaultButton(int position) {
        try{
            DrugDeliveryAddressBean bean = mData.get(position);
            // The modify call resends every field of the address with isDefault set to "yes";
            // addressID is sent as a string.
            ArrayMap<String, Object> params = new ArrayMap<String, Object>();
            params.put("addressID", bean.getAddressID()+"");
            params.put("name", bean.getName());
            params.put("tel", bean.getTel());
            params.put("region", bean.getRegion());
            params.put("address", bean.getAddress());
            params.put("isDefault", "yes");
            showLoadingDialog("modifyDeliveryAddress");
            mProvider.modifyDeliveryAddress("modifyDeliveryAddress",params);
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void onClickEidtButton(int position) {
        try{
            DrugDeliveryAddressBean bean = mData.get(position);//取出位置上地址
            Intent intent = new Intent(AddressManagerActivity.this, ModifyAddressActivity.class);//将地址做好打包
            // The bean goes to the edit screen as an intent extra, so its type must be
            // Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("modifyBean", bean);
            startActivity(intent);
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void onClickDeleteButton(final int position) {
        try{
            SuerDeleteAddressDialog deleteAddressDialog = new SuerDeleteAddressDialog(this);
            // Deletion happens only after the user confirms; the id is read from mData at position
            // when the user confirms.
            deleteAddressDialog.setOnClickConfirmListener(new SuerDeleteAddressDialog.OnClickConfirmListener() {
                @Override
                public void onConfirm() {
                    try{
                        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                        params.put("addressID", mData.get(position).getAddressID()+"");
                        showLoadingDialog("deleteDeliveryAddress");
                        mProvider.deleteDeliveryAddress("deleteDeliveryAddress",params);
                    }catch (Exception e){
                        exception(e);
                    }
                }
            });
            deleteAddressDialog.show();
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void onSelectItem(int position) {
        // Returns the chosen address under "selectBean" with RESULT_OK, for callers that opened
        // this screen for a result.
        Intent intent = new Intent();
        intent.putExtra("selectBean", mData.get(position));
        setResult(RESULT_OK, intent);
        finishActivity();
    }
}

/*
 * Lists the current member's blood pressure records from the local database, newest date first,
 * with a swipe-out delete item on each row. List refreshes go through a Handler message that
 * creates the adapter on first use and then only notifies it. A delete sends the record's
 * timestamp along with its row index. The success reply returns that index, which is used to
 * remove the matching database row and list entry and to post another refresh. Tapping a row
 * passes the whole model to a detail screen resolved by class name.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.ShowBloodPressuseDataTwoAdapter;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.BloodPressureDataModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenu;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuCreator;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuItem;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowBloodPressureDataHistory extends BaseMemberActivity {

    private SwipeMenuListView mListview = null;


    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private static final int UPDATE_LIST = 0;

    private ShowBloodPressuseDataTwoAdapter adapter = null;

    /**
     * Shared by the handler, the adapter and both listeners, so positions from the list view index
     * into it directly.
     */
    private List<BloodPressureDataModel> modelList = new ArrayList<BloodPressureDataModel>();

    private BloodPressureSugarFatProvider xueYaProvider = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread where the adapter and list view can be touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_LIST:
                        // The adapter is created and attached on the first UPDATE_LIST only; later
                        // messages just tell it that modelList changed.
                        if (adapter == null) {
                            adapter = new ShowBloodPressuseDataTwoAdapter(ShowBloodPressureDataHistory.this, modelList, R.layout.show_blood_pressuse_data_two_adapter);
                            mListview.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_blood_pressure_data_history;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        xueYaProvider = new BloodPressureSugarFatProvider(this, this);
        TextView tvTitle = (TextView) F(R.id.tv_title_text);
        tvTitle.setText("血压");
        mListview = (SwipeMenuListView) findViewById(R.id.mListview);
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#f75549")));
                openItem.setWidth(250);
                openItem.setTitle("删除");
                openItem.setTitleSize(14);
                openItem.setTitleColor(0xffffffff);
                menu.addMenuItem(openItem);//添加菜单

            }
        };
        mListview.setMenuCreator(swipeMenuCreator);
        // The delete listener is registered here, while row taps are registered in initListener.
        mListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        try {
                            // The row position travels with the request, and handleActionSuccess
                            // reads it back as the Integer response object.
                            xueYaProvider.deleteXueYa("deleteXueYa", modelList.get(position).getTimeStamp(), position);
                        } catch (Exception e) {
                            exception(e);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void initData() throws Exception {
    	// Sorted by selected_date in descending order for the current member.
    	List<BloodPressureBean> list = MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(""+UserInfo.getInstance().getMemberID(),"selected_date DESC");
    	if(list != null && !list.isEmpty()){
    		for(BloodPressureBean bean : list){
    			BloodPressureDataModel model = new BloodPressureDataModel();
    			model.setDate(bean.getSelected_date());
    			model.setDescription(bean.getDescription());
    			model.setDiastole(bean.getDiastole_pressure());
    			model.setFrom(bean.getInput_from());
    			model.setIsUpLoad(bean.getUploading_tag());
    			model.setTime(bean.getSelected_time());
    			model.setUserAccount(bean.getUser_account());
    			model.setShrink(bean.getShrink_pressure());
    			// The timestamp is kept in the model; it is the server delete key and, turned into
    			// a string, the local database delete key.
    			model.setTimeStamp(bean.getTimestamp());
    			model.setHeartRate(bean.getHeart_rate());
    			model.setMedicineName(bean.getMedicine_name());
    			model.setMedicineDosage(bean.getMedicine_dosage());
    			model.setTakeMedicineTime(bean.getTake_medicine_time());
    			modelList.add(model);
    		}
    		
    	}
        // The adapter is created and filled when the handler processes this message, not directly
        // in initData.
        mHandler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(ShowBloodPressureDataHistory.this, Class.forName(getPackageName() + ".activity.BloodPressureDataDetailActivity"));
                    // The whole model is passed under "model" after being cast to Serializable; a
                    // model that is not Serializable throws ClassCastException, which goes to
                    // exception(e).
                    intent.putExtra("model", (Serializable) modelList.get(position));
                    startActivity(intent);
                } catch (Exception e) {
                    exception(e);
                }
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
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("deleteXueYa".equals(httpTag)) {
                showToast("删除成功。");
                // The response object must be the Integer position sent with deleteXueYa; any
                // other type throws ClassCastException, caught below.
                int position = (Integer) object;
                // The database delete reads the timestamp before the list entry is removed, so
                // both refer to the same record.
                MemberDBManager.getInstance().deleteBloodPressureBeanByMemberIdAndTime(""+UserInfo.getInstance().getMemberID(), ""+modelList.get(position).getTimeStamp());
                modelList.remove(position);
                // The list redraws through the handler, which reuses the existing adapter.
                mHandler.sendEmptyMessage(UPDATE_LIST);
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}

/*
 * Lists the current member's blood glucose records from the local database, newest date first.
 * Each row has a single swipe-out delete item. A delete sends the record's timestamp to the server
 * and records the row index in optionPosition. Only after a successful reply does deleteSuccess
 * use that index to remove the record from the database and the list. Tapping a row opens a detail
 * screen, resolved by class name, with the record's fields in a Bundle.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.BloodGlucoseDataHistoryAdapter;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodGlucoseDataModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.memberHttpProvider.BloodPressureSugarFatProvider;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenu;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuCreator;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuItem;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ShowBloodGlucoseDataHistoryActivity extends BaseMemberActivity {
	private SwipeMenuListView lv_blood_glucose;
	/**
	 * Backs the adapter, so list positions and indices in this list refer to the same record.
	 */
	private List<BloodGlucoseDataModel> modelList = new ArrayList<BloodGlucoseDataModel>();
	private BloodGlucoseDataHistoryAdapter adapter;
	private BloodPressureSugarFatProvider bloodPressureSugarFatProvider = null;
	/**
	 * Index of the row whose delete request is pending, or -1 before any delete. It is set before
	 * the request is sent so that deleteSuccess can find the row when the reply arrives.
	 */
	private int optionPosition = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_show_blood_glucose_data_history;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		bloodPressureSugarFatProvider = new BloodPressureSugarFatProvider(this, this);
		TextView tvTitle = (TextView) F(R.id.tv_title_text);
		tvTitle.setText("血糖");
		lv_blood_glucose = (SwipeMenuListView) findViewById(R.id.lv_blood_glucose);
		// Every row gets one red delete item, which arrives as index 0 in onMenuItemClick.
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
		lv_blood_glucose.setMenuCreator(swipeMenuCreator);
	}

	@Override
	public void initData() throws Exception {
		// The member id is turned into a string key, and rows are sorted by selected_date in
		// descending order.
		List<BloodGlucoseBean> list = MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberIdOrderBy("" + UserInfo.getInstance().getMemberID(), "selected_date DESC");
		if (list != null && !list.isEmpty()) {
			for (BloodGlucoseBean bean : list) {
				BloodGlucoseDataModel model = new BloodGlucoseDataModel();
				model.setDate(bean.getSelected_date());
				model.setDescription(bean.getDescription());
				model.setBloodGlucose(bean.getBlood_glucose());
				model.setInputFrom(bean.getInput_from());
				model.setUpLoadTag(bean.getUploading_tag());
				model.setTime(bean.getSelected_time());
				model.setUserAccount(bean.getUser_account());
				model.setTimeQuantum(bean.getTime_quantum());
				// The timestamp, kept as a string, is the key for both the server delete and the
				// local database delete.
				model.setTimeStamp("" + bean.getTimestamp());
				this.modelList.add(model);
			}
		}

		// The adapter is created and attached even when the query returns nothing, which leaves
		// the list empty.
		adapter = new BloodGlucoseDataHistoryAdapter(this, modelList, R.layout.layout_blood_glucose_list_item);
		lv_blood_glucose.setAdapter(adapter);
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		lv_blood_glucose.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only index 0, the delete item, does anything; other indices are ignored.
				switch (index) {
					case 0:
						try {
							optionPosition = position;
							bloodPressureSugarFatProvider.deleteBloodGlucose("deleteBloodGlucose", modelList.get(optionPosition).getTimeStamp());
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
		lv_blood_glucose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Bundle bundle = new Bundle();
					// The detail screen gets the record's value, date, time, time period and
					// description as separate strings.
					bundle.putString("result", modelList.get(position).getBloodGlucose());
					bundle.putString("date", modelList.get(position).getDate());
					bundle.putString("time", modelList.get(position).getTime());
					bundle.putString("type", modelList.get(position).getTimeQuantum());
					bundle.putString("description", modelList.get(position).getDescription());
					bundle.putString("from", "liShiLieBiao");
					// The detail class is found by name under the application's package at
					// runtime; a ClassNotFoundException goes to exception(e).
					Intent intent = new Intent(ShowBloodGlucoseDataHistoryActivity.this, Class.forName(getPackageName() + ".activity.BloodGlucoseShowDetailActivity"));
					intent.putExtras(bundle);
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
	protected int getTitleId() {
		return 0;
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("deleteBloodGlucose".equals(httpTag)) {
				// Other tags are ignored here.
				deleteSuccess();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * The database row is deleted using the model's timestamp before the model is removed from the
	 * list. In the other order, optionPosition would point at a different record or past the end
	 * of the list.
	 */
	private void deleteSuccess() {
		showToast("已删除");
		MemberDBManager.getInstance().deleteBloodGlucoseBeanByMemberIdAndTime("" + UserInfo.getInstance().getMemberID(), modelList.get(optionPosition).getTimeStamp());
		modelList.remove(optionPosition);
		// Redraws the list without the removed row.
		adapter.notifyDataSetChanged();
	}
}

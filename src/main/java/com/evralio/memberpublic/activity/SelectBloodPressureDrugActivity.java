/*
 * Lets the member pick a drug from the local drug table, filtering as they type. The tapped bean
 * goes back to the caller as the result extra with RESULT_OK. The adapter is built once over
 * mData, and every query clears and refills that same list before notifying it. Back only
 * finishes; no result is set here.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.BloodPressureDrugAdapter;
import com.evralio.memberpublic.bean.BloodPressureDrugBean;
import com.evralio.memberpublic.db.MemberDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择降压药：从本地药品表中选择，结果以"result"返回
 */
public class SelectBloodPressureDrugActivity extends BaseMemberActivity {

    private EditText mSearchDrug = null;
    private ListView mListView = null;
    private View noSourceLayout = null;
    private BloodPressureDrugAdapter mAdapter = null;
    /**
     * Handed to the adapter at creation and afterward only changed in place. The click handler
     * indexes into it by row position.
     */
    private List<BloodPressureDrugBean> mData = new ArrayList<>();

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("选择药品");
        mSearchDrug = F(R.id.mSearchDrug);
        mListView = F(R.id.mListView);
        noSourceLayout = F(R.id.noSourceLayout);
        mAdapter = new BloodPressureDrugAdapter(this, mData, R.layout.layout_blood_pressure_drug_item);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() throws Exception {
        // Empty text loads the whole table when the screen opens.
        queryDrug("");
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        mSearchDrug.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Queries the database on every edit, on the UI thread. Because of the trim, input
                // that is only spaces shows all drugs again.
                queryDrug(s.toString().trim());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes mData directly, since no header rows are added to this
                // list here.
                intent.putExtra("result", mData.get(position));
                setResult(RESULT_OK, intent);
                finishActivity();
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        if (v.getId() == R.id.rl_back) {
            finishActivity();
        }
    }

    /**
     * 按名称模糊查询药品，名称为空时显示全部
     */
    private void queryDrug(String drugName) {
        List<BloodPressureDrugBean> result = TextUtils.isEmpty(drugName)
                ? MemberDBManager.getInstance().queryAllBloodPressureDrugBean()
                : MemberDBManager.getInstance().queryLikeBloodPressureDrugBeanByName(drugName);
        mData.clear();
        // A null result counts as no matches and shows the empty layout.
        if (result != null) {
            mData.addAll(result);
        }
        mAdapter.notifyDataSetChanged();
        noSourceLayout.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_blood_pressure_drug;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}

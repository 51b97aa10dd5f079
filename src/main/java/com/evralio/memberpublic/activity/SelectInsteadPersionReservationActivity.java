/*
 * Lists the member's relations fetched through UserProvider. Tapping a row marks it, and a swipe
 * menu deletes an entry on the server. Confirm hands the marked person to the listener held by
 * MemberPublicListenerManager, if one is set, then closes. The adapter's selected index and
 * deletePosition must stay in step with mData: a reload clears the mark, and a delete shifts it.
 */
package com.evralio.memberpublic.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.SelectInsteadPersionReservationAdapter;
import com.evralio.memberpublic.bean.SelectInsteadPersionReservationBean;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenu;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuCreator;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuItem;
import com.evralio.memberpublic.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择代为预约的人：点击选中，确定后交给预约时间弹框；左滑可删除
 */
public class SelectInsteadPersionReservationActivity extends BaseMemberActivity {

    private SwipeMenuListView mListView = null;
    private View noSourceLayout = null;
    private SelectInsteadPersionReservationAdapter mAdapter = null;
    private UserProvider userProvider = null;
    private List<SelectInsteadPersionReservationBean> mData = new ArrayList<>();
    /**
     * Row whose delete request is in flight; the success reply carries no position of its own.
     */
    private int deletePosition = -1;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("选择就诊人");
        F(R.id.rightBtn).setVisibility(View.VISIBLE);
        F(R.id.rightIv).setVisibility(View.GONE);
        TextView rightTv = F(R.id.rightTv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("确定");

        noSourceLayout = F(R.id.noSourceLayout);
        mListView = F(R.id.mListView);
        // Every row gets this single swipe item, so menu index 0 is always delete.
        mListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#f75549")));
                deleteItem.setWidth(250);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        mAdapter = new SelectInsteadPersionReservationAdapter(this, mData, R.layout.layout_select_instead_persion_reservation_item);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() throws Exception {
        showLoadingDialog("getMyRelations");
        // The reply arrives in handleActionSuccess under getMyRelations. Failures use the
        // inherited handleActionError, since it is not overridden here.
        userProvider.getMyRelations("getMyRelations");
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.rightBtn);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the mark in the adapter; nothing is sent until confirm.
                mAdapter.setSelectPosition(position);
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    try {
                        showLoadingDialog("deleteMyRelations");
                        // Stored before the request so the success handler knows which row to
                        // drop. A second delete started before the first reply overwrites it.
                        deletePosition = position;
                        userProvider.deleteMyRelations("deleteMyRelations", mData.get(position).getObjectID());
                    } catch (Exception e) {
                        exception(e);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        if (v.getId() == R.id.rl_back) {
            finishActivity();
        } else if (v.getId() == R.id.rightBtn) {
            int selectPosition = mAdapter.getSelectPosition();
            // Covers both nothing marked (-1) and an index past the end of the list.
            if (selectPosition < 0 || selectPosition >= mData.size()) {
                showToast("请选择就诊人。");
                return;
            }
            // The reservation dialog registers this listener while it is showing and clears it on
            // dismiss, so a choice made after the dialog closed is dropped.
            if (MemberPublicListenerManager.getIntence().getOnSelectInsteadPersionReservationListener() != null) {
                MemberPublicListenerManager.getIntence().getOnSelectInsteadPersionReservationListener()
                        .SelectInsteadPersionReservation(mData.get(selectPosition));
            }
            finishActivity();
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getMyRelations".equals(httpTag)) {
                // A reload replaces the whole list and clears the mark, since old positions may
                // now point at other people.
                mData.clear();
                if (object != null) {
                    // The cast relies on the provider delivering a list of these beans for this
                    // tag.
                    mData.addAll((List<SelectInsteadPersionReservationBean>) object);
                }
                mAdapter.setSelectPosition(-1);
                updateEmptyView();
            } else if ("deleteMyRelations".equals(httpTag)) {
                showToast("删除成功。");
                // Read before removal. For example, with rows A, B, C, D, C marked at 2 and B
                // deleted at 1: C moves up to index 1, so the mark becomes 1. Deleting C itself
                // clears the mark.
                int selectPosition = mAdapter.getSelectPosition();
                mData.remove(deletePosition);
                // Keeps the mark on the same person after the rows below the deleted one move up.
                if (selectPosition == deletePosition) {
                    selectPosition = -1;
                } else if (selectPosition > deletePosition) {
                    selectPosition--;
                }
                deletePosition = -1;
                mAdapter.setSelectPosition(selectPosition);
                updateEmptyView();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private void updateEmptyView() {
        // The list and the empty layout are switched together, so exactly one of them shows.
        noSourceLayout.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_instead_persion_reservation;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}

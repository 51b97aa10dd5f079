/*
 * Binds a list of order groups, each shown as an icon, a name and a column of order rows built by
 * a child adapter. A tap on an order is reported as the group position plus the order's index.
 * Child rows are created fresh on every bind, and their clicks go through one optional listener.
 */
package com.evralio.demo.member.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.demo.member.R;
import com.evralio.demo.member.model.DrugDeliveryListBean;
import com.evralio.demo.member.model.DrugDeliveryListItemBean;

import java.util.List;

/**
 * 药品配送列表的适配器：每一项是一组订单（未完成/已完成），组内订单由DrugDeliveryListItemAdapter绑定
 */
public class DrugDeliveryListAdapter extends BaseListAdapter<DrugDeliveryListBean> {

    /**
     * Optional. It is read when a click happens, so a listener set after binding still receives
     * clicks.
     */
    private OnClickItemLitener onClickItemLitener = null;

    public DrugDeliveryListAdapter(Context context, List<DrugDeliveryListBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    public void setOnClickItemLitener(OnClickItemLitener onClickItemLitener) {
        this.onClickItemLitener = onClickItemLitener;
    }

    @Override
    public void getViews(ViewHolder viewHolder, DrugDeliveryListBean bean, final int position) throws Exception {
        ImageView groupIcon = viewHolder.getView(R.id.groupIcon);
        groupIcon.setImageResource(bean.getItemIcon());
        viewHolder.setText(R.id.groupName, bean.getName());

        // Child rows are rebuilt on every bind, so a recycled group row never keeps the orders of
        // another group.
        LinearLayout childLayout = viewHolder.getView(R.id.childLayout);
        childLayout.removeAllViews();
        List<DrugDeliveryListItemBean> list = bean.getList();
        // A null or empty group shows only its header, with the child area already cleared above.
        if (list == null || list.isEmpty()) {
            return;
        }
        // A new child adapter is made for each bind. Its rows are inflated with a null
        // convertView, so no child view is reused between groups.
        DrugDeliveryListItemAdapter childAdapter = new DrugDeliveryListItemAdapter(mContext, list, R.layout.drug_delivery_list_child_item);
        for (int i = 0; i < childAdapter.getCount(); i++) {
            View child = childAdapter.getView(i, null, childLayout);
            // Copied into a final local so each click handler keeps its own index. For example,
            // the third order in group 1 reports (1, 2).
            final int childPosition = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemLitener != null) {
                        onClickItemLitener.onColickChildItem(position, childPosition);
                    }
                }
            });
            childLayout.addView(child);
        }
    }

    /**
     * 点击组内的某个订单
     */
    public interface OnClickItemLitener {
        /**
         * @param position      组的位置
         * @param childPosition 订单在组内的位置
         */
        void onColickChildItem(int position, int childPosition);
    }
}

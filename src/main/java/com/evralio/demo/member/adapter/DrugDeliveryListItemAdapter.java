/*
 * Adapter that binds each drug delivery order to a list row, showing its medicine type, its
 * operate time as formatted text and its status as a Chinese label. Base class BaseListAdapter
 * calls getViews for each position.
 */
package com.evralio.demo.member.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.demo.member.R;
import com.evralio.demo.member.model.DrugDeliveryListItemBean;
import com.evralio.memberpublic.OrderStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 药品配送订单列表的适配器
 */

public class DrugDeliveryListItemAdapter extends BaseListAdapter<DrugDeliveryListItemBean> {

    /**
     * One formatter is shared by every row and formats to minutes, as year-month-day
     * hours:minutes.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public DrugDeliveryListItemAdapter(Context context, List<DrugDeliveryListItemBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, DrugDeliveryListItemBean bean, int position) throws Exception {
        // Values are read through mData.get(position), not the bean parameter, so the two must
        // refer to the same item.
        viewHolder.setText(R.id.deliveryType,mData.get(position).getMedicineType());
        // A time of zero or less shows "未知"; a positive value is treated as epoch milliseconds.
        if(mData.get(position).getOperateTime()<=0){
            viewHolder.setText(R.id.deliveryTime,"未知");
        }else{
            viewHolder.setText(R.id.deliveryTime, sf.format(new Date(mData.get(position).getOperateTime())));
        }
        viewHolder.setText(R.id.deliveryStatus,getStatusStrByStatus(mData.get(position).getStatus()));

    }

    /**
     * The OrderStatus constants are checked in order and the first match wins; a status matching
     * none of them gives "未知".
     */
    private String getStatusStrByStatus(String status){
        String result = "未知";

        if(OrderStatus.ORDER_WAITING.isEquals(status)){

            result = "待核价";

        }else if(OrderStatus.ORDER_UNPAID.isEquals(status)){

            result = "待付款";

        }else if(OrderStatus.ORDER_PAID.isEquals(status)){

            result = "已付款";

        }else if(OrderStatus.ORDER_DELIVERING.isEquals(status)){

            result = "待收货";

        }else if(OrderStatus.ORDER_FINISHED.isEquals(status)){

            result = "未评价";

        }else if(OrderStatus.ALL_DONE.isEquals(status)){

            result = "已评价";

        }
        return result;
    }
}

/*
 * A fixed set of order states, each tied to a lowercase wire string. isEquals checks a raw status
 * string against that string.
 */
package com.evralio.memberpublic;

import android.text.TextUtils;

public enum OrderStatus {

    ORDER_WAITING("order_waiting"),//待接诊
    ORDER_UNPAID("order_unpaid"),//待付款
    ORDER_PAID("order_paid"),//待接单
    ORDER_DELIVERING("order_delivering"),//配送中
    ORDER_FINISHED("order_finished"),//已完成
    ALL_DONE("all_done");


    private String orderStatus = null;

    OrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isEquals(String otherStatus) {
        // Null or empty input gives false before equals runs. The match is exact and
        // case-sensitive, so "ORDER_PAID" does not match ORDER_PAID.
        return !TextUtils.isEmpty(otherStatus) && otherStatus.equals(orderStatus);
    }


}

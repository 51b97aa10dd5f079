package com.evralio.memberpublic.listener;

import com.evralio.memberpublic.bean.SelectInsteadPersionReservationBean;

/**
 * 选择了代为预约的人
 */
public interface OnSelectInsteadPersionReservationListener {
    void SelectInsteadPersionReservation(SelectInsteadPersionReservationBean bean);
}

/*
 * Callback one page calls to ask another to open the appointment doctor page.
 */
package com.evralio.memberpublic.listener;

/**
 * 跳转到预约医生页面
 */
public interface GoAppointmentDoctorPageListener {
    void onGoDoctorPage();
}

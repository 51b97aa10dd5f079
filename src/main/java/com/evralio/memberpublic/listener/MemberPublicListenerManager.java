/*
 * Holds one process-wide set of callbacks through which pages reach each other: one page stores
 * its listener with a setter, and another fetches it with the getter and calls it. Each slot keeps
 * a single listener, so a later set replaces the earlier one. A getter returns null while nothing
 * is registered or after a slot is cleared, so callers must check before calling.
 */
package com.evralio.memberpublic.listener;

/**
 * 保存各页面注册的监听器，每类至多一个，设置 null 即清除
 */
public class MemberPublicListenerManager {
    /**
     * Created on first use in getIntence; reads and writes of it happen only while holding obj.
     */
    private static MemberPublicListenerManager instence = null;
    private static final Object obj = new Object();

    /**
     * The listener slots are plain, unsynchronized fields, read and written on whichever thread
     * calls the accessors.
     */
    private OnIMConnectStateListener onIMConnectStateListener = null;
    private GoAppointmentDoctorPageListener onGoAppointmentDoctorPageListener = null;
    private MainActivityViewPageSwitchListener mainActivityViewPageSwitchListener = null;
    private OnMajorDoctorQueryListener onMajorDoctorQueryListener = null;
    private OnSelectInsteadPersionReservationListener onSelectInsteadPersionReservationListener = null;

    /**
     * Private so that getIntence is the only way to reach the shared instance.
     */
    private MemberPublicListenerManager() {
    }

    /**
     * Locking on every call means two threads racing on first use cannot each build an instance
     * and end up holding different listener slots.
     */
    public static MemberPublicListenerManager getIntence() {
        synchronized (obj) {
            if (instence == null) {
                instence = new MemberPublicListenerManager();
            }
            return instence;
        }
    }

    public OnIMConnectStateListener getOnIMConnectStateListener() {
        return onIMConnectStateListener;
    }

    public void setOnIMConnectStateListener(OnIMConnectStateListener onIMConnectStateListener) {
        this.onIMConnectStateListener = onIMConnectStateListener;
    }

    public GoAppointmentDoctorPageListener getOnGoAppointmentDoctorPageListener() {
        return onGoAppointmentDoctorPageListener;
    }

    public void setOnGoAppointmentDoctorPageListener(GoAppointmentDoctorPageListener onGoAppointmentDoctorPageListener) {
        this.onGoAppointmentDoctorPageListener = onGoAppointmentDoctorPageListener;
    }

    public MainActivityViewPageSwitchListener getMainActivityViewPageSwitchListener() {
        return mainActivityViewPageSwitchListener;
    }

    public void setMainActivityViewPageSwitchListener(MainActivityViewPageSwitchListener mainActivityViewPageSwitchListener) {
        this.mainActivityViewPageSwitchListener = mainActivityViewPageSwitchListener;
    }

    public OnMajorDoctorQueryListener getOnMajorDoctorQueryListener() {
        return onMajorDoctorQueryListener;
    }

    public void setOnMajorDoctorQueryListener(OnMajorDoctorQueryListener onMajorDoctorQueryListener) {
        this.onMajorDoctorQueryListener = onMajorDoctorQueryListener;
    }

    public OnSelectInsteadPersionReservationListener getOnSelectInsteadPersionReservationListener() {
        return onSelectInsteadPersionReservationListener;
    }

    public void setOnSelectInsteadPersionReservationListener(OnSelectInsteadPersionReservationListener onSelectInsteadPersionReservationListener) {
        this.onSelectInsteadPersionReservationListener = onSelectInsteadPersionReservationListener;
    }
}

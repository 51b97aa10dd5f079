package com.evralio.memberpublic.listener;

import java.util.HashSet;

/**
 * 专家医生的筛选条件变化
 */
public interface OnMajorDoctorQueryListener {
    void onMajorDoctorQuery(HashSet<String> planDates, HashSet<String> titles, String departmentID, String sortType);
}

/*
 * Plain data holder for one list item: a prescription id, medicine type, status and operate time,
 * defaulting to 0 or null. toString renders the bean as JSON through Gson, with field names as
 * keys, and Gson's default settings leave out fields that are null.
 */
package com.evralio.demo.member.model;

import com.google.gson.Gson;

public class DrugDeliveryListItemBean {

    private long prescriptionID = 0;

    private String medicineType = null;

    private String status = null;

    private long operateTime = 0;

    public long getPrescriptionID() {
        return prescriptionID;
    }

    public void setPrescriptionID(long prescriptionID) {
        this.prescriptionID = prescriptionID;
    }

    public String getMedicineType() {
        return medicineType;
    }

    public void setMedicineType(String medicineType) {
        this.medicineType = medicineType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

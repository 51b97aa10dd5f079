/*
 * Holds one process-wide set of details about a payment result: order id, hospital name and id,
 * prescription id, note and pay type. Callers get the shared object through getInstance and read
 * or write its fields; clear resets them all. The fields are set and read from anywhere, so a
 * value written by one screen stays visible until it is overwritten or cleared.
 */
package com.evralio.memberpublic;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PayResultParams {
    /**
     * These three codes name the kinds of fee being paid. payType starts at PAY_REGISTRATION_FEE's
     * value of 1.
     */
    public static final int PAY_REGISTRATION_FEE = 1, PAY_SERVICE_CHARGE = 2, PAY_DRUG_CHARGE = 3;

    private static PayResultParams instance = null;
    /**
     * This lock guards only the creation of the instance. The getters and setters take no lock.
     */
    private static Object synObject = new Object();

    private String payOrderID;
    private String hosptionName;
    /**
     * Prescription id and pay type are atomics, so each single read or write is atomic. The String
     * fields are plain references with no such guarantee.
     */
    private AtomicLong prescriptionID = new AtomicLong(0);
    private String hospitalID;
    private String note;
    private AtomicInteger payType = new AtomicInteger(1);


    /**
     * Creates the instance lazily on the first call under synObject, so concurrent first calls
     * still end up with one object.
     */
    public static PayResultParams getInstance() {
        synchronized (synObject) {
            if (instance == null) {
                instance = new PayResultParams();
            }
            return instance;
        }
    }

    public String getPayOrderID() {
        return payOrderID;
    }

    public void setPayOrderID(String payOrderID) {
        this.payOrderID = payOrderID;
    }

    public String getHosptionName() {
        return hosptionName;
    }

    public void setHosptionName(String hosptionName) {
        this.hosptionName = hosptionName;
    }

    public long getPrescriptionID() {
        return prescriptionID.get();
    }

    public void setPrescriptionID(long prescriptionID) {
        this.prescriptionID.set(prescriptionID);
    }

    public String getHospitalID() {
        return hospitalID;
    }

    public void setHospitalID(String hospitalID) {
        this.hospitalID = hospitalID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPayType() {
        return payType.get();
    }

    public void setPayType(int payType) {
        this.payType.set(payType);
    }

    public void clear() {
        payOrderID = null;
        hosptionName = null;
        prescriptionID.set(0);
        hospitalID = null;
        note = null;
        // After clear, payType reads -1, which is not the initial value of 1 and none of the PAY_*
        // codes. Callers can therefore tell a cleared object from a fresh one.
        payType.set(-1);
    }
}

/*
 * Value object for one blood-pressure reading. It is built from a parsed frame and is Serializable
 * so it can travel as an Intent extra. It cannot be changed after construction.
 */
package com.evralio.memberpublic.bluetooth;

import java.io.Serializable;

/**
 * 血压计一次测量的结果：收缩压、舒张压（mmHg）和心率（次/分）
 */
public class MeasurementResult implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized extras readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    private final int checkShrink;
    private final int checkDiastole;
    private final int checkHeartRate;

    public MeasurementResult(int checkShrink, int checkDiastole, int checkHeartRate) {
        this.checkShrink = checkShrink;
        this.checkDiastole = checkDiastole;
        this.checkHeartRate = checkHeartRate;
    }

    public int getCheckShrink() {
        return checkShrink;
    }

    public int getCheckDiastole() {
        return checkDiastole;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }

    @Override
    public String toString() {
        // For example, new MeasurementResult(120, 80, 72) prints "120/80 mmHg, 72 bpm".
        return checkShrink + "/" + checkDiastole + " mmHg, " + checkHeartRate + " bpm";
    }
}

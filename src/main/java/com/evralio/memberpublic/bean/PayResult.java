/*
 * Turns the map returned by the Alipay SDK into three fields. Only resultStatus is exposed through
 * a getter, while memo and result appear only in toString.
 */
package com.evralio.memberpublic.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 返回结果的解析：resultStatus 9000 成功，8000 处理中，6001 取消……
 */
public class PayResult {

	private String resultStatus = null;//--结果码
	private String result = null;//--结果内容
	private String memo = null;//--说明

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null, so getResultStatus then returns null.
		if (rawResult == null) {
			return;
		}
		// Goes through every key and keeps only the three known ones, so any other keys are
		// ignored. TextUtils.equals is used so that a null key does not throw.
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		// For example, status 9000 with an empty memo prints
		// resultStatus={9000};memo={};result={...}.
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}

/*
 * Turns a one- or two-letter doctor job-title code into its Chinese title text.
 */
package com.evralio.memberpublic.util;

import android.text.TextUtils;

public class MemberPubulicUtil {

    /**
     * 获取真正的医生职称
     */
    public static String getDoctorTitle(String jobTitle) {
        String title = null;
        // An empty value, null or the literal string "null" yields "". A code the switch does not
        // match, such as "X" or lower-case "p", yields null, so callers get two different results
        // for missing and unknown codes.
        if (!TextUtils.isEmpty(jobTitle) && !"null".equals(jobTitle)) {

            switch (jobTitle){
                case "P":
                    title =  "教授";
                    break;
                case "AP":
                    title =  "副教授";
                    break;
                case "C":
                    title =  "主任医师";
                    break;
                case "A":
                    title =  "副主任医师";
                    break;
                case "V":
                    title =  "主治医师";
                    break;
                case "R":
                    title =  "医师";
                    break;
                case "I":
                    title =  "实习医生";
                    break;
                default:
                    break;
            }
        } else {
            title = "";
        }
        return title;
    }
}

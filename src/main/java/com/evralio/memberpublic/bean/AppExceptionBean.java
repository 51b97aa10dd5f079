/*
 * Holds one recorded app exception: the member and phone number, when it happened, the phone brand
 * and operating system, and the exception text. Implements Serializable, and toString renders the
 * fields as JSON through Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class AppExceptionBean implements Serializable{

    private long id = 0;			//--主键
    private String phone = null;// --手机号码
    private long memberID = 0;// --MemberID
    private String realName = null;// --真实姓名
    /**
     * Stored as a long, like id and memberID, so these three print as 0 in toString until they are
     * set.
     */
    private long exceptionTime = 0;// --异常时间
    private String phoneBrand = null;// --手机品牌
    private String exceptionContent = null;// --异常内容
    private String phoneOperatingSystem = null;// --手机操作系统


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getMemberID() {
        return memberID;
    }

    public void setMemberID(long memberID) {
        this.memberID = memberID;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public long getExceptionTime() {
        return exceptionTime;
    }

    public void setExceptionTime(long exceptionTime) {
        this.exceptionTime = exceptionTime;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getExceptionContent() {
        return exceptionContent;
    }

    public void setExceptionContent(String exceptionContent) {
        this.exceptionContent = exceptionContent;
    }

    public String getPhoneOperatingSystem() {
        return phoneOperatingSystem;
    }

    public void setPhoneOperatingSystem(String phoneOperatingSystem) {
        this.phoneOperatingSystem = phoneOperatingSystem;
    }

    /**
     * Gson reads the fields directly and by default omits null ones. As a result, unset strings
     * are absent from the JSON, while the numeric fields always appear.
     */
    @Override
    public String toString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

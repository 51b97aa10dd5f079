/*
 * Holds a user's login and profile data as a Serializable bean that UserInfo extends, keeps as one
 * shared instance and saves to a file. Each setter returns this so that calls can be chained, as
 * in new UserBean().setToken(t).setUserID(id). Strings start as null and numeric IDs as 0, so an
 * unfilled bean reads as having no user ID. toString turns the whole object into JSON with Gson.
 */
package com.evralio.memberpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserBean implements Serializable {
    //	token:用来识别用户，请妥善保存以备使用
    private String token = null;

    /**
     * Starts at 0; nothing in this class checks it, so 0 is just the unset value.
     */
    private long memberID = 0;

    //	userID:用户的唯一识别ID，请妥善保存以备使用
    private String userID = null;

    // 真实名字
    private String realName = null;

    // 用户头像文件ID
    private long headIcon = 0;

    // 用户性别，男性：m，女性：w
    private String sex = null;
    //操作员既往病史
    private String operationHistory = null;
    //邮箱
    private String email = null;
    //证件类型，0.身份证，1.护照，2.港澳通行证，3.台胞证（针对会员）,4：护士职称证，5：医师执业证，6:执业资格证书（针对医生），9:其他证件
    private String idType = null;
    //证件号
    private String idNumber = null;
    //生日
    private String birthday = null;
    //家族史
    private String runsInFamilies = null;
    //过敏史
    private String allergyHistory = null;
    /**
     * SessionListAdapter sends this as the user's IM account ID when opening a chat.
     */
    private String appID = null;
    /**
     * Kept apart from token; nothing in these files reads it.
     */
    private String appToken = null;
    //用户名
    private String userName = null;

    public String getTel() {
        // Null until a setter or loaded data fills it in.
        return tel;
    }

    public UserBean setTel(String tel) {
        this.tel = tel;
        return this;
    }

    //用户手机号
    private String tel = null;



    public String getUserName() {
        return userName;
    }

    public UserBean setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getToken() {
        return token;
    }

    public UserBean setToken(String token) {
        this.token = token;
        return this;
    }

    public long getMemberID() {
        return memberID;
    }

    public UserBean setMemberID(long memberID) {
        this.memberID = memberID;
        return this;
    }

    public String getUserID() {
        return userID;
    }

    public UserBean setUserID(String userID) {
        this.userID = userID;
        return this;
    }

    public String getRealName() {
        return realName;
    }

    public UserBean setRealName(String realName) {
        this.realName = realName;
        return this;
    }

    public long getHeadIcon() {
        return headIcon;
    }

    public UserBean setHeadIcon(long headIcon) {
        this.headIcon = headIcon;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public UserBean setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getOperationHistory() {
        return operationHistory;
    }

    public UserBean setOperationHistory(String operationHistory) {
        this.operationHistory = operationHistory;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public UserBean setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getIdType() {
        return idType;
    }

    public UserBean setIdType(String idType) {
        this.idType = idType;
        return this;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public UserBean setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public UserBean setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getRunsInFamilies() {
        return runsInFamilies;
    }

    public UserBean setRunsInFamilies(String runsInFamilies) {
        this.runsInFamilies = runsInFamilies;
        return this;
    }

    public String getAllergyHistory() {
        return allergyHistory;
    }

    public UserBean setAllergyHistory(String allergyHistory) {
        this.allergyHistory = allergyHistory;
        return this;
    }

    public String getAppID() {
        return appID;
    }

    public UserBean setAppID(String appID) {
        this.appID = appID;
        return this;
    }

    public String getAppToken() {
        return appToken;
    }

    public UserBean setAppToken(String appToken) {
        this.appToken = appToken;
        return this;
    }

    @Override
    public String toString() {
        // A new Gson each call; it writes every non-static, non-transient field, so the output
        // includes token, IDs and medical history, and null fields are left out by Gson's default.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

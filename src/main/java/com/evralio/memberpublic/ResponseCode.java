/*
 * String result codes returned by the server, grouped by prefix: 59xxx for session and permission
 * errors, 69xxx for app id and secret checks, and 99xxx for login, verification code and password
 * changes. Constants declared without public are visible only inside com.evralio.memberpublic.
 */
package com.evralio.memberpublic;

public class ResponseCode {

    /**
     * The save request in AddInspectionReportActivity treats the literal code "0" as success.
     */
    public static final String RESPONSE_APP_CODE_0 = "0";
    /**
     * Token
     */
    public static final String USER_NO_LOGINED = "59001";//未登录
    public static final String USER_NO_AUTHORITY = "59002";//没有权限
    public static final String EXECUTE_EXCEPTION = "59003";//执行异常
    public static final String NOT_FOUND_API = "59004";//对应的api未找到
    public static final String User_NO_OPERATION_AUTHORITY = "59005";//用户权限不足
    public static final String DATA_IS_NULL = "59006";//数据异常
    /**
     * AppID,Secret
     */
    public static final String APP_ID_INVALID = "69001";//appId不存在
    static final String APP_ID_NULL = "69002";//AppId为空
    static final String SECRET_INVALID = "69003";//secret错误
    static final String SECRET_TIME_OUT = "69004";//secret过期
    static final String DECRYPT_ERROR = "69005";//解码错误
    static final String SECRET_IS_NULL = "69006";

    /**
     * 用户登录,验证码
     */
    public static final String TEL_USERNAME_NULL = "99001";//手机号码或者用户名为空
    static final String PASSWORD_NULL = "99002";//密码为空
    /**
     * The trailing note says "not registered" although the name suggests the number exists. Go by
     * the server's meaning of 99003, not the name.
     */
    public static final String TEL_EXIST = "99003";//手机未注册
    public static final String SEND_IDENTIFYING_CODE = "99004";//发送验证码成功
    public static final String IDENTIFYING_CODE_INVALID = "99005";//验证码错误
    public static final String USER_LOGIN_SUCCESS = "99006";//用户登录成功
    /**
     * USER_LOGOUT_SUCCESS and UPLOADING_IS_FAILURE both hold "99009", so comparing a response
     * against either one matches the same code.
     */
    static final String USER_LOGOUT_SUCCESS = "99009";//退出登录成功
    public static final String USERNAME_INVALID = "99007";//用户不存在
    public static final String PASSWORD_INVALID = "99008";//登录密码或验证码错误
    static final String UPLOADING_IS_FAILURE = "99009";//上传图片失败
    // 换绑手机号码或者修改登陆密码
    public static final String CODE_IS_NULL = "99010";
    public static final String CODE_IS_VOID = "99011";
    public static final String DOCOTOR_OLD_PASSWD_NULL = "99012";
    public static final String DOCOTOR_OLD_PASSWD_ERROR = "99013";
    public static final String DOCOTOR_NEW_PASSWD_NULL = "99014";
    public static final String PHONT_NUMBER_NONENTITY = "99015";
}

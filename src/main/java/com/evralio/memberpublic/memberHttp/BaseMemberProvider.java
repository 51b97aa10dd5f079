/*
 * Empty base class with no state; subclasses set up their own request clients.
 */
package com.evralio.memberpublic.memberHttp;

/**
 * 自行管理请求客户端的 Provider（如图片上传）的基类
 */
public class BaseMemberProvider {

    public BaseMemberProvider() {
    }
}

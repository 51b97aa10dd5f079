// Stand-in for the Sina Weibo share SDK, which no registry serves: a share/sign-in failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}

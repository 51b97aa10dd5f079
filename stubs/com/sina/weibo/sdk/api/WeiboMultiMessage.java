// Stand-in for the Sina Weibo share SDK, which no registry serves: the message to share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}

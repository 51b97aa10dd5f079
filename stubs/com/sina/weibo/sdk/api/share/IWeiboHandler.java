// Stand-in for the Sina Weibo share SDK, which no registry serves: share result handler.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse resp);
    }
}

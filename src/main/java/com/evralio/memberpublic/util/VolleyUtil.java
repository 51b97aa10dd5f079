package com.evralio.memberpublic.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evralio.memberpublic.BaseMemberApplication;

/**
 * 全局 Volley 请求队列
 */
public class VolleyUtil {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BaseMemberApplication.getInstance().getApplicationContext());
        }
        return requestQueue;
    }
}

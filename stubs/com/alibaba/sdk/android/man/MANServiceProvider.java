// Stand-in for Alibaba Mobile Analytics (MAN), which no registry serves: the service entry point.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}

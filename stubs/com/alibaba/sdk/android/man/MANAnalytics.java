// Stand-in for Alibaba Mobile Analytics (MAN), which no registry serves: analytics with one default tracker.
package com.alibaba.sdk.android.man;

public class MANAnalytics {
    private final MANTracker tracker = new MANTracker();

    MANAnalytics() {
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }
}

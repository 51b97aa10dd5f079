// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: remote video size.
package com.yuntongxun.ecsdk;

public class VideoRatio {
    private int width, height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: a voice message body (local file + seconds).
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
    private int duration;

    /** 本地地址取 file 的路径 */
    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getPath());
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

// Stand-in for the Yuntongxun ECSDK (IM/VoIP cloud service), which no registry serves: base of the message bodies.
package com.yuntongxun.ecsdk;

import java.io.Serializable;

public abstract class ECMessageBody implements Serializable {
}

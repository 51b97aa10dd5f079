// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: a message text view (a plain TextView).
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;

public class BQMMMessageText extends TextView {

    public BQMMMessageText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 没有表情包，按文字显示 */
    public void showMessage(String text, String type, JSONArray data) {
        setText(text);
    }
}

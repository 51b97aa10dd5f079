// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: the emoji panel (an empty LinearLayout).
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BQMMKeyboard extends LinearLayout {

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showKeyboard() {
        setVisibility(VISIBLE);
    }

    public void hideKeyboard() {
        setVisibility(GONE);
    }
}

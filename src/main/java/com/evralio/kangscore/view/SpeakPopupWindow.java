/*
 * Popup shown during hold-to-talk recording. It shows a volume image that the caller sets, and a
 * hint whose text and background follow the current status. Callers switch the status between
 * RECODING and CACEL and can read it back with getStatusValue. Because the popup takes neither
 * focus nor touches, the button under it keeps receiving the gesture.
 */
package com.evralio.kangscore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evralio.kangscore.R;

/**
 * 按住说话时显示的弹框：录音中显示音量图标和“上滑取消”提示，手指上滑后显示“松开取消”提示
 */
public class SpeakPopupWindow extends PopupWindow {

    private ImageView ampImage = null;
    private TextView speakHint = null;
    private SpeakStatus statusValue = SpeakStatus.RECODING;

    public SpeakPopupWindow(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.kangscore_speak_popup_window, null);
        ampImage = (ImageView) rootView.findViewById(R.id.kangscore_speak_amp);
        speakHint = (TextView) rootView.findViewById(R.id.kangscore_speak_hint);
        setContentView(rootView);
        // A square 150 dp on each side, converted to pixels. For example, density 3.0 gives 450
        // px; the cast drops any fraction.
        int size = (int) (150 * context.getResources().getDisplayMetrics().density);
        setWidth(size);
        setHeight(size);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 不抢焦点和触摸，按住说话的按钮才能继续收到滑动和抬起事件
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        // Called after the hint view is found, so the popup starts with the recording text and a
        // transparent hint background.
        setStatusValue(SpeakStatus.RECODING);
    }

    /**
     * 显示当前音量对应的图标
     */
    public void setAmpDrable(int drawableRes) {
        // Takes a drawable resource ID; the caller decides which image matches the current volume.
        ampImage.setImageResource(drawableRes);
    }

    public SpeakStatus getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(SpeakStatus statusValue) {
        this.statusValue = statusValue;
        // Only CACEL gets the cancel text and coloured background. Any other status resets to the
        // recording text with a transparent background.
        if (statusValue == SpeakStatus.CACEL) {
            speakHint.setText(R.string.kangscore_speak_cancel);
            speakHint.setBackgroundResource(R.color.core_cancel_bg);
        } else {
            speakHint.setText(R.string.kangscore_speak_recoding);
            speakHint.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public enum SpeakStatus {
        RECODING, CACEL
    }
}

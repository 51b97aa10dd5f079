/*
 * Shows a centred dialog with two text buttons and reports a tap on the exit button to a
 * caller-supplied listener. onCreate inflates the layout, wires both buttons to the shared
 * onClick, and sets the root layout to half the display width. The relogin button only dismisses
 * the dialog. The exit button calls onConfirm and leaves the dialog open. The context passed to
 * any constructor must be an Activity, because onCreate casts it to get the window manager.
 */
package com.evralio.memberpublic.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.memberpublic.R;

public class ExitNetPhoneDialog extends Dialog implements View.OnClickListener {
    private TextView down_line_exit = null;
    private TextView down_line_relogin = null;
    private Context context = null;

    private LinearLayout rootView = null;

    private OnClickConfirmListener onClickConfirmListener = null;


    public ExitNetPhoneDialog(Context context) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    /**
     * The theme argument is not used; this constructor applies R.style.radius_dialog like the
     * others.
     */
    public ExitNetPhoneDialog(Context context, int theme) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    /**
     * Neither theme nor activity is stored; only the context is kept, and it is cast to Activity
     * later in onCreate.
     */
    public ExitNetPhoneDialog(Context context, int theme, Activity activity) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_net_phone_dialog);
        down_line_exit = findViewById(R.id.down_line_exit);
        down_line_relogin = findViewById(R.id.down_line_relogin);

        // The relogin button is forced visible here whatever the layout declares.
        down_line_relogin.setVisibility(View.VISIBLE);

        down_line_relogin.setOnClickListener(this);
        down_line_exit.setOnClickListener(this);

        // A context that is not an Activity throws ClassCastException at this cast.
        WindowManager mWindowManager = ((Activity) context).getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        int mDiaplayWidth = display.getWidth();

        rootView = findViewById(R.id.rootView);
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) rootView.getLayoutParams();
        // For a display 1080 px wide, the dialog body becomes 540 px; an odd width rounds down
        // through integer division.
        lp.width = mDiaplayWidth / 2;
        rootView.setLayoutParams(lp);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View view) {
        try {
            /**
             * 取消按钮
             */
            if (view.getId() == R.id.down_line_relogin) {

                dismiss();
                /**
                 * 确定按钮
                 */
            } else if (view.getId() == R.id.down_line_exit) {
                // The dialog stays open after this call, so the listener must dismiss it if
                // needed; with no listener set, the tap does nothing.
                if (onClickConfirmListener != null) onClickConfirmListener.onConfirm();

            }
        } catch (Exception e) {
            // Exceptions thrown by the listener are caught here and only printed, so they do not
            // reach the caller.
            e.printStackTrace();
        }
    }


    public interface OnClickConfirmListener {
        void onConfirm();
    }


    public OnClickConfirmListener getOnClickConfirmListener() {
        return onClickConfirmListener;
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

}

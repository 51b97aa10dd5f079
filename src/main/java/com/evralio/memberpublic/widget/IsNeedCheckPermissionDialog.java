/*
 * Shows a centred dialog that offers a cancel button and a settings button, and forwards the
 * settings tap to a caller-supplied listener. onCreate inflates the layout, sends both buttons to
 * the shared onClick, and sizes the root layout to about two thirds of the display width. Cancel
 * dismisses the dialog. Settings calls onSetting and leaves the dialog open. The constructor's
 * context must be an Activity, because onCreate casts it to reach the window manager.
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

public class IsNeedCheckPermissionDialog extends Dialog implements View.OnClickListener {
    private TextView mCancelBtn = null;
    private TextView mSettingBtn = null;
    private Context context = null;

    private LinearLayout rootView = null;

    private OnClickConfirmListener onClickConfirmListener = null;


    public IsNeedCheckPermissionDialog(Context context) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    /**
     * The theme argument is ignored; every constructor uses R.style.radius_dialog.
     */
    public IsNeedCheckPermissionDialog(Context context, int theme) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }

    /**
     * Only the context is kept; theme and activity are not stored.
     */
    public IsNeedCheckPermissionDialog(Context context, int theme, Activity activity) {
        super(context, R.style.radius_dialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.is_need_check_permission_dialog);
        mCancelBtn = findViewById(R.id.mCancelBtn);
        mSettingBtn = findViewById(R.id.mSettingBtn);

        // The settings button is made visible here regardless of its layout default.
        mSettingBtn.setVisibility(View.VISIBLE);

        mSettingBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // This cast throws ClassCastException when the dialog was built with a non-Activity
        // context.
        WindowManager mWindowManager = ((Activity) context).getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        int mDiaplayWidth = display.getWidth();

        rootView = findViewById(R.id.rootView);
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) rootView.getLayoutParams();
        // Division happens before multiplication, so a 1001 px display gives 333 * 2 = 666 px
        // rather than 667.
        lp.width = (mDiaplayWidth / 3 * 2);

        rootView.setLayoutParams(lp);
        // A tap outside the dialog cancels it, just as the cancel button does.
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View view) {
        try {
            /**
             * 取消按钮
             */
            if (view.getId() == R.id.mCancelBtn) {

                dismiss();
                /**
                 * 确定按钮
                 */
            } else if (view.getId() == R.id.mSettingBtn) {
                // The dialog is not dismissed after this call; a null listener makes the tap a
                // no-op.
                if (onClickConfirmListener != null) onClickConfirmListener.onSetting();

            }
        } catch (Exception e) {
            // Any exception from the listener is swallowed after printing its stack trace.
            e.printStackTrace();
        }
    }


    public interface OnClickConfirmListener {
        void onSetting();
    }


    public OnClickConfirmListener getOnClickConfirmListener() {
        return onClickConfirmListener;
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

}

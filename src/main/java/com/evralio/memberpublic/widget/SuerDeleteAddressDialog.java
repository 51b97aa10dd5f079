/*
 * Confirmation dialog with a cancel button and a confirm button. onCreate inflates the layout,
 * routes both buttons to this class's onClick and sizes the content to half the screen width.
 * Confirm calls the registered OnClickConfirmListener, if one is set, and then dismisses; cancel
 * only dismisses.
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

public class SuerDeleteAddressDialog extends Dialog implements View.OnClickListener {
    private TextView cancelBtn=null;
    private TextView suerBtn=null;
    private Context context=null;
    //根View
    private LinearLayout rootView=null;
    private OnClickConfirmListener onClickConfirmListener=null;
    /**
     * Every constructor applies the radius_dialog style and keeps the context, which onCreate
     * later casts to Activity.
     */
    public SuerDeleteAddressDialog(Context context) {
        super(context, R.style.radius_dialog);
        this.context=context;
    }

    public SuerDeleteAddressDialog(Context context, int theme) {
        super(context, R.style.radius_dialog);
        this.context=context;
    }

    public SuerDeleteAddressDialog(Context context, int theme, Activity activity) {
        super(context, R.style.radius_dialog);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.suer_delete_address_dialog);
        cancelBtn=(TextView)findViewById(R.id.cancelBtn);
        suerBtn=(TextView)findViewById(R.id.suerBtn);
        suerBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // The context must be an Activity, or this cast throws a ClassCastException when the
        // dialog is first created.
        WindowManager mWindowManager=((Activity)context).getWindowManager();
        Display display=mWindowManager.getDefaultDisplay();
        int mDiaplayWidth=display.getWidth();
        rootView=(LinearLayout)findViewById(R.id.rootView);
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)rootView.getLayoutParams();
        // Example: a 1080-pixel-wide display gives a 540-pixel dialog body. The cast above
        // requires rootView's parent to be a LinearLayout.
        lp.width=mDiaplayWidth/2;
        rootView.setLayoutParams(lp);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId()==R.id.cancelBtn){
                this.dismiss();
            }else if (v.getId()==R.id.suerBtn){
                // With no listener set, confirm just closes the dialog.
                if (onClickConfirmListener!=null){
                    onClickConfirmListener.onConfirm();
                }
                // Dismiss runs after the callback, so the listener runs while the dialog is still
                // open.
                this.dismiss();
            }
        }catch (Exception e){
            // Exceptions from the callback or from dismiss are printed, not rethrown.
            e.printStackTrace();
        }
    }

    public OnClickConfirmListener getOnClickConfirmListener() {
        return onClickConfirmListener;
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    /**
     * Called once per confirm click, just before the dialog closes.
     */
    public interface OnClickConfirmListener{
        public void onConfirm();
    }
}

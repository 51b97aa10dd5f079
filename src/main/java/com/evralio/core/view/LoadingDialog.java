/*
 * Shows a modal loading dialog with an optional hint taken from the "hintMessage" argument, and
 * passes each dismissal to one callback. The window is set up while the view is created, and the
 * listener can be set any time before the dialog is dismissed.
 */
package com.evralio.core.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evralio.core.R;

/**
 * 等待弹框：菊花加提示语，提示语由参数 "hintMessage" 传入
 */
public class LoadingDialog extends DialogFragment {

    private OnDesmissListener onDesmissListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_loading_dialog, container, false);
        // The no-title feature is requested here, before the inflated view becomes the dialog's
        // content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        String hintMessage = getArguments() == null ? null : getArguments().getString("hintMessage");
        TextView hintTv = (TextView) view.findViewById(R.id.core_loading_hint);
        // Missing arguments and an empty hint both remove the text view from the layout, instead
        // of showing it blank.
        if (TextUtils.isEmpty(hintMessage)) {
            hintTv.setVisibility(View.GONE);
        } else {
            hintTv.setText(hintMessage);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment completes its own dismissal before the callback fires.
        super.onDismiss(dialog);
        if (onDesmissListener != null) {
            onDesmissListener.onDismiss();
        }
    }

    public void setOnDesmissListener(OnDesmissListener onDesmissListener) {
        this.onDesmissListener = onDesmissListener;
    }

    public interface OnDesmissListener {
        void onDismiss();
    }
}

/*
 * Dialog fragment that shows a permission explanation passed in the promptContent argument. When
 * its confirm button is tapped, it closes and calls the registered listener.
 */
package com.evralio.core.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evralio.core.R;

/**
 * 权限说明对话框：说明文字由参数 "promptContent" 传入，点击确定后回调 OnClickSuerListener（去设置页开启权限）
 */
public class ExplainPermissionsDialog extends DialogFragment {

    /**
     * Held only in a field, not in the arguments, so after the fragment is recreated the button
     * only dismisses.
     */
    private OnClickSuerListener onClickSuerListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_explain_permissions_dialog, container, false);
        // Title removal must be requested before the dialog's content is set, and onCreateView
        // runs before that happens.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show without the default
        // frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView promptTv = (TextView) view.findViewById(R.id.core_explain_permissions_content);
        // With no arguments the text is empty.
        promptTv.setText(getArguments() == null ? "" : getArguments().getString("promptContent"));
        view.findViewById(R.id.core_explain_permissions_suer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the listener acts with this
                // dialog already dismissed.
                dismiss();
                if (onClickSuerListener != null) {
                    onClickSuerListener.onClickSuer();
                }
            }
        });
        return view;
    }

    public void setOnClickSuerListener(OnClickSuerListener onClickSuerListener) {
        this.onClickSuerListener = onClickSuerListener;
    }

    public interface OnClickSuerListener {
        void onClickSuer();
    }
}

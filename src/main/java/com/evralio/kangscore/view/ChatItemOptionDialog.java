/*
 * Shows a title-less dialog on a transparent background with one copy action for a chat message.
 * The text comes from the "message" argument, so the fragment must be created with arguments
 * holding that key; tapping the action copies it to the clipboard and closes the dialog.
 */
package com.evralio.kangscore.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.core.BaseApplication;
import com.evralio.core.util.DensityUtils;
import com.evralio.kangscore.R;

public class ChatItemOptionDialog extends DialogFragment {

    private TextView mCopyChat = null;
    private String mMessage = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = LayoutInflater.from(getActivity()).inflate(R.layout.chat_item_option_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMessage = getArguments().getString("message");
        mCopyChat = (TextView) view.findViewById(R.id.mCopyChat);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCopyChat.getLayoutParams();
        // The copy row spans the application's display width minus 40 dp, so 1080 px at density 3
        // gives 1080 − 120 = 960 px.
        lp.width = BaseApplication.getInstance().getDiaplayWidth()- DensityUtils.dp2px(getActivity(),40);
        mCopyChat.setLayoutParams(lp);
        mCopyChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces the clipboard content with the message as plain text.
                cmb.setText(mMessage);
                dismiss();
            }
        });
        return view;
    }
}

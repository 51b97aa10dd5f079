package com.evralio.memberpublic.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evralio.memberpublic.R;

/**
 * 联系客服：底部弹出，显示客服电话，点“拨打”打电话。
 * 已有 CALL_PHONE 权限时直接呼叫（ACTION_CALL），否则打开拨号盘（ACTION_DIAL）。
 */
public class ContactCustomerServiceDialog extends DialogFragment {

    /** 客服电话，与私人医生详情页客服呼叫的号码相同 */
    public static final String SERVICE_PHONE = "4000000000";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.widgets_contact_customer_service_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) view.findViewById(R.id.widgets_service_phone)).setText("客服电话：" + SERVICE_PHONE);
        view.findViewById(R.id.widgets_service_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callService();
                dismiss();
            }
        });
        view.findViewById(R.id.widgets_service_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private void callService() {
        Uri uri = Uri.parse("tel:" + SERVICE_PHONE);
        Intent intent;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL, uri);
        } else {
            intent = new Intent(Intent.ACTION_DIAL, uri);
        }
        startActivity(intent);
    }
}

/*
 * Shows a title-less, transparent-backed dialog that tells the user which permissions the app
 * needs, built from an ArrayList of permission strings passed in the fragment arguments under
 * "permissions". onCreateView reads that list, keeps it in a field and renders one sentence from
 * it, and the confirm button only dismisses. onDismiss then hands the same list to the registered
 * listener, so the caller learns of the close through the listener, whichever way the dialog is
 * closed.
 */
package com.evralio.core.view;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.core.R;

import java.util.ArrayList;

/**
 * 应用权限提示对话框
 */

public class ApplicationPermissionsDialog extends DialogFragment {


    /**
     * Filled in onCreateView; it stays null if the view was never created, and it is what
     * onDismiss passes to the listener.
     */
    private ArrayList<String> permissions = null;
    private OnClickSuerListener onClickSuerListener = null ;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.application_permissions_dialog, container, false);

        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Arguments must be set before the dialog is shown, with a list under this key; a null
        // list makes the loop below throw.
        permissions = getArguments().getStringArrayList("permissions");
        StringBuffer applicationPermissionsStr = new StringBuffer();
        applicationPermissionsStr.append("应用必须获得");
        int index = 0 ;
        // Known permissions map to a short label, with a separator before every entry after the
        // first; e.g. [CAMERA, RECORD_AUDIO] gives the lead-in, then 相机、麦克风, then the closing
        // phrase. Other strings add no label but still advance index.
        for(String permissionsValue:permissions){
            if(index>0){
                applicationPermissionsStr.append("、");
            }
            if(permissionsValue.equals(Manifest.permission.CAMERA)){
                applicationPermissionsStr.append("相机");
            }else if(permissionsValue.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                applicationPermissionsStr.append("存储");
            }else if(permissionsValue.equals(Manifest.permission.RECORD_AUDIO)){
                applicationPermissionsStr.append("麦克风");
            }else if(permissionsValue.equals(Manifest.permission.READ_PHONE_STATE)){
                applicationPermissionsStr.append("读取电话状态");
            }

            index++;

        }
        applicationPermissionsStr.append("否则某些基本功能将无法正常使用。");

        TextView applicationPermissionsContext = (TextView)view.findViewById(R.id.applicationPermissionsContext);

        applicationPermissionsContext.setText(applicationPermissionsStr.toString());

        //确定按钮
        view.findViewById(R.id.suerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing triggers onDismiss, which is where the listener runs.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(onClickSuerListener!=null){
            onClickSuerListener.onClickSuer(permissions);
        }

    }

    public OnClickSuerListener getOnClickSuerListener() {
        return onClickSuerListener;
    }

    public void setOnClickSuerListener(OnClickSuerListener onClickSuerListener) {
        this.onClickSuerListener = onClickSuerListener;
    }

    public interface  OnClickSuerListener{
        public void onClickSuer(ArrayList<String> permissions);
    }
}

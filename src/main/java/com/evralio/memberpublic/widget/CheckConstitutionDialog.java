package com.evralio.memberpublic.widget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.TiZhiLiangBiaoActivity;

/**
 * 提醒还没做过体质测试的用户：“去测试”打开体质量表（TiZhiLiangBiaoActivity），“以后再说”关闭。
 */
public class CheckConstitutionDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.widgets_check_constitution_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.widgets_constitution_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TiZhiLiangBiaoActivity.class));
                dismiss();
            }
        });
        view.findViewById(R.id.widgets_constitution_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

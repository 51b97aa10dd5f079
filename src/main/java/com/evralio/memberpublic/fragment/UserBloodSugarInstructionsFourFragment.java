/*
 * Shows a blood sugar instructions layout whose start button finishes the host activity.
 * Exceptions from the click go to exception(e).
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;
import android.view.View;

import com.evralio.memberpublic.R;

public class UserBloodSugarInstructionsFourFragment extends BaseMemberFragment {
    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.tv_start_main);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // Any view other than tv_start_main gets only the base class handling called above.
            if (v.getId() == R.id.tv_start_main) {
                finishActivity();
            }
        } catch (Exception e) {
            // A failure while finishing is passed to exception(e) instead of reaching the click
            // dispatcher.
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_blood_sugar_instructions_four_fragment;
    }
}

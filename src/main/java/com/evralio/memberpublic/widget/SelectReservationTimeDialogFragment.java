/*
 * Shows a sized dialog listing a doctor's visiting times for one day and returns the chosen slot,
 * with an optional name and phone for booking on someone else's behalf, through an
 * OnClickSuerListener. The day, as milliseconds in text, and the doctor id come from the arguments
 * bundle in onCreate. onCreateView builds the list and sends the first request;
 * handleActionSuccess then chains a second request once the time list arrives. That second result
 * is pushed to the listener registered in MemberPublicListenerManager, which onDismiss clears.
 */
package com.evralio.memberpublic.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.CoreUtil;
import com.evralio.core.util.JsonUtils;
import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.SelectReservationTimeAdapter;
import com.evralio.memberpublic.bean.SelectInsteadPersionReservationBean;
import com.evralio.memberpublic.bean.SelectReservationBean;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectReservationTimeDialogFragment extends DialogFragment implements HttpActionListener, View.OnClickListener{

    private TextView mReservationDay = null;
    private RecyclerView mListView = null;
    private SelectReservationTimeAdapter mAdapter = null;
    /**
     * The list object handed to the adapter in initView; responses refill this same object in
     * place, after which the adapter is notified.
     */
    private List<SelectReservationBean> mData = new ArrayList<>();
    private HomeProvider homeProvider = null;
    private UserProvider userProvider = null;

    private View mSuerButton = null;
    private View mCancelButton = null;

    private String mTime = null;
    private String mDoctorId = null;

    private OnClickSuerListener onClickSuerListener = null;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Width is 85% of the display and height two thirds of it; the height divides by 3
            // first in integer arithmetic, so a height of 1000 gives 333*2 = 666 pixels.
            dialog.getWindow().setLayout((int)(BaseMemberApplication.getInstance().getDiaplayWidth()*0.85),
                    BaseMemberApplication.getInstance().getDiaplayHeight()/3*2);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an arguments bundle with both keys; mTime must be a millisecond count in
        // decimal text, because initView parses it as a long and the request sends it as the date.
        mTime = getArguments().getString("mTime");
        mDoctorId = getArguments().getString("mDoctorId");
        // Both providers report back to this fragment's HttpActionListener methods, which tell the
        // requests apart by their tag strings.
        homeProvider = new HomeProvider(getActivity(),this);
        userProvider = new UserProvider(getActivity(),this);

        MLog.e("devlog","mTime:"+mTime+"       mDoctorId："+mDoctorId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_see_doctor_time, container,
                false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // If initView throws, for example on a non-numeric mTime, queryData is never reached and
        // the list stays empty.
        try {
            initView(view);
            initListener();
            queryData();

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    private void initView(View view){
        mListView = (RecyclerView) view.findViewById(R.id.rv_select_see_doctor_time_recyclerview);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));

        mAdapter = new SelectReservationTimeAdapter(getActivity(),mData);
        mListView.setAdapter(mAdapter);

        mReservationDay = (TextView) view.findViewById(R.id.tv_dialog_title);
        mSuerButton = view.findViewById(R.id.tv_confirm);
        mCancelButton = view.findViewById(R.id.tv_cancel);

        // Interprets mTime as epoch milliseconds and shows the day as a Chinese year-month-day
        // heading followed by 的预约时间.
        Date date = new Date(Long.parseLong(mTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        mReservationDay.setText(sdf.format(date)+"的预约时间");

    }

    private void initListener(){
        mSuerButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * Query data
     * @throws Exception
     */
    private void queryData() throws Exception{

        // The doctor id and the raw millisecond string go out as doctorID and date; the tag passed
        // with them is the one handleActionSuccess matches.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("doctorID",mDoctorId);
        params.put("date",mTime);

        homeProvider.getDoctorDaySeePatientTime("getDoctorDaySeePatientTime",params);
    }


    @Override
    public void handleActionStart(String httpTag, Object object) {

    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {

    }

    @Override
    public void handleActionError(String httpTag, Object object) {

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if("getDoctorDaySeePatientTime".equals(httpTag)){

                // Old entries are cleared first, so a null or empty response leaves the list empty
                // rather than showing the previous slots.
                mData.clear();
                if(object != null){
                    List<SelectReservationBean> tmp = (List<SelectReservationBean>) object;
                    if(tmp != null && !tmp.isEmpty()){
                        mData.addAll(tmp);
                        // Only a non-empty result gets this trailing entry, so three slots make
                        // four list items and no slots make none.
                        SelectReservationBean b = new SelectReservationBean();
                        b.setType(0);//Extra entry of type 0 appended after the time entries
                        mData.add(b);
                    }
                }
                // The other-person lookup is sent only after the time list succeeds;
                // handleActionError does nothing, so no lookup follows a failed first request.
                mAdapter.notifyDataSetChanged();

                //Fetch the latest reservation made for another person
                userProvider.getMyNewOtherOrder("getMyNewOtherOrder");

            }else if("getMyNewOtherOrder".equals(httpTag)){
                // The payload must be non-null, non-blank and not the literal text "null" before
                // realName and tel are read from it as JSON fields; without a registered listener
                // the payload is ignored.
                if (object != null && !TextUtils.isEmpty(object.toString()) && !"null".equals(object.toString().trim())) {

                    if (MemberPublicListenerManager.getIntence().getOnSelectInsteadPersionReservationListener() != null) {
                        SelectInsteadPersionReservationBean bean = new SelectInsteadPersionReservationBean();
                        bean.setRealName(JsonUtils.getFiledData(object.toString(), "realName"));
                        bean.setTel(JsonUtils.getFiledData(object.toString(), "tel"));
                        MemberPublicListenerManager.getIntence().getOnSelectInsteadPersionReservationListener().SelectInsteadPersionReservation(bean);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.tv_confirm) {
                // With no slot chosen in the adapter, a prompt is shown and the dialog stays open.
                SelectReservationBean selectBean = mAdapter.getSelectTime();
                if (selectBean == null) {
                    Toast.makeText(getActivity(), "请先选择医生设置的出诊时间。", Toast.LENGTH_SHORT).show();
                } else {
                    if (onClickSuerListener != null) {
                        String name = null;
                        String phone = null;
                        // For a booking on another person's behalf, the name and phone must be
                        // non-blank and the trimmed phone must pass CoreUtil.isPhone; each failure
                        // shows a toast and returns without dismissing.
                        if (mAdapter.isInstead()) {
                            if (TextUtils.isEmpty(mAdapter.getName()) || TextUtils.isEmpty(mAdapter.getName().trim())) {
                                Toast.makeText(getActivity(), "请先填写对方姓名。", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (TextUtils.isEmpty(mAdapter.getPhone()) || TextUtils.isEmpty(mAdapter.getPhone().trim())) {
                                Toast.makeText(getActivity(), "请先填写对方手机。", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(!CoreUtil.isPhone(mAdapter.getPhone().trim())){
                                Toast.makeText(getActivity(), "手机号码填写不正确。", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            name = mAdapter.getName().trim();
                            phone = mAdapter.getPhone().trim();
                        }
                        // name and phone stay null unless isInstead is true.
                        onClickSuerListener.onSuer(selectBean, mAdapter.isInstead(), name, phone);
                    }
                    // Dismisses after a valid selection even when no OnClickSuerListener is set.
                    dismiss();
                }
            } else if (v.getId() == R.id.tv_cancel) {
                dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public OnClickSuerListener getOnClickSuerListener() {
        return onClickSuerListener;
    }

    public void setOnClickSuerListener(OnClickSuerListener onClickSuerListener) {
        this.onClickSuerListener = onClickSuerListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
       super.onDismiss(dialog);
        // Clears the shared listener, so the manager no longer holds one after this dialog closes.
        MemberPublicListenerManager.getIntence().setOnSelectInsteadPersionReservationListener(null);
    }

    /**
     * Receives the chosen slot, whether it is for another person, and the trimmed name and phone,
     * which are both null when it is not.
     */
    public interface OnClickSuerListener{
        public void onSuer(SelectReservationBean b, boolean isInstead, String name, String phone);
    }
}

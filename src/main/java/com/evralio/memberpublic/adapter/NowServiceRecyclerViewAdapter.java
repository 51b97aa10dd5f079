/*
 * Binds active service orders to rows, showing the doctor's details, cost, avatar and a time line
 * built from the plan date or the begin and end times. Private-doctor rows get a renew button that
 * opens PrivateDoctorDetailActivity and a cancel-binding button. Single-consultation rows get a
 * rebook button that opens DoctorDetailActivity and a refund button. Both cancel-binding and
 * refund only pass the model to refund(). refund() forwards it to the OnClickRefundListener that
 * the host sets, and does nothing when none is set.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.activity.PrivateDoctorDetailActivity;
import com.evralio.memberpublic.bean.MyServiceModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 目前服务列表
 */
public class NowServiceRecyclerViewAdapter extends BaseRecyclerListAdapter<MyServiceModel> {
    public NowServiceRecyclerViewAdapter(Context mContext, int layoutId, List<MyServiceModel> mData) {
        super(mContext, layoutId, mData);
    }

    final private static String SINGLE_VIDEO = "singleVideo";//单次会诊
    final private static String PRIVATE_DOCTOR = "privateDoctor";//私人医生

    @Override
    public void getView(RecyclerViewHoler holder, final MyServiceModel model, int position) throws Exception {
        holder.setText(R.id.tv_doctor_detail_name, model.getRealName())
                .setText(R.id.tv_doctor_detail_post, MemberPubulicUtil.getDoctorTitle(model.getTitle()))
                .setText(R.id.tv_doctor_detail_hospital_name, model.getHospital());
        // When the cost is empty or "null", the cost view is left untouched.
        if (!"null".equals(model.getCost()) && !TextUtils.isEmpty(model.getCost())) {
            holder.setText(R.id.tv_doctor_cost, "服务费用: " + model.getCost() + "元");
        }
        // Each value stays null unless its field passes the empty/"null" filter; string
        // concatenation later shows a null value as the word "null".
        String time = null, beginTime = null, endTime = null;
        if (!"null".equals(model.getPlanDate()) && !TextUtils.isEmpty(model.getPlanDate())) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            // planDate is treated as epoch milliseconds and formatted as yyyy-MM-dd in the
            // device's default time zone.
            calendar.setTimeInMillis(Long.parseLong(model.getPlanDate()));
            time = formatter.format(calendar.getTime());
        }
        if (!"null".equals(model.getBeginTime()) && !TextUtils.isEmpty(model.getBeginTime())) {
            beginTime = model.getBeginTime();
        }
        if (!"null".equals(model.getEndTime()) && !TextUtils.isEmpty(model.getEndTime())) {
            endTime = model.getEndTime();
        }

        // A head icon id of zero or less skips the request and leaves the image view unchanged.
        if (model.getHeadIcon() > 0) {
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13")
                    + "?A=" + HttpMethodPublicConstants.getAppId()
                    + "&S=" + secretKey
                    + "&T=" + UserInfo.getInstance().getToken()
                    + "&objectID=" + model.getHeadIcon();

            ImageView civ_doctor_detail_head = holder.getView(R.id.civ_doctor_detail_head);
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_detail_head, url);

        }
        TextView tv_dispose_left_btn = holder.getView(R.id.tv_dispose_left_btn);
        TextView tv_dispose_right_btn = holder.getView(R.id.tv_dispose_right_btn);
        if (PRIVATE_DOCTOR.equals(model.getType())) {
            //私人医生
            holder.setText(R.id.tv_doctor_correlation_time, "服务时间:" + beginTime + " ~ " + endTime);
            tv_dispose_right_btn.setText("取消绑定");
            tv_dispose_left_btn.setText("续费");
            tv_dispose_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PrivateDoctorDetailActivity.class);
                    intent.putExtra("doctorId", "" + model.getObjectID());
                    intent.putExtra("teamId", "" + model.getTeamID());
                    // The weekly (w) and monthly (m) prices go as strings under the same extra
                    // keys that PrivateDoctorRecyclerViewAdapter uses for the same activity.
                    intent.putExtra("w", "" + model.getW());
                    intent.putExtra("m", "" + model.getM());
                    mContext.startActivity(intent);
                }
            });
            tv_dispose_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel-binding and refund both arrive at the listener as the same call, so
                    // the listener has to tell them apart by the model's type.
                    refund(model);
                }
            });
        } else if (SINGLE_VIDEO.equals(model.getType())) {
            //单次会诊
            holder.setText(R.id.tv_doctor_correlation_time, "就诊日期：" + time);
            tv_dispose_right_btn.setText("申请退款");
            tv_dispose_left_btn.setText("再次预约");
            tv_dispose_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                    intent.putExtra("headIconID", "" + model.getHeadIcon());
                    intent.putExtra("doctorID", "" + model.getObjectID());
                    mContext.startActivity(intent);
                }
            });
            tv_dispose_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refund(model);
                }
            });
        }
    }

    /**
     * 申请退款
     *
     * @param model
     */
    private void refund(MyServiceModel model) {
        // With no listener set, taps on cancel-binding or refund are silently ignored.
        if (null != onClickRefundListener) {
            onClickRefundListener.onRefund(model);
        }
    }

    private OnClickRefundListener onClickRefundListener = null;

    public OnClickRefundListener getOnClickRefundListener() {
        return onClickRefundListener;
    }

    public void setOnClickRefundListener(OnClickRefundListener onClickRefundListener) {
        this.onClickRefundListener = onClickRefundListener;
    }

    /**
     * Implemented by the host screen, which receives the tapped row's model and carries out the
     * refund or unbinding itself.
     */
    public interface OnClickRefundListener {
        void onRefund(MyServiceModel derivedModel);
    }
}

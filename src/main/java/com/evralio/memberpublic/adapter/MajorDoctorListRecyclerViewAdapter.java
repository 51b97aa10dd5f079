/*
 * Binds each DoctorModel to a row of a RecyclerView doctor list, turning the literal text "null"
 * from the model into a fallback or a blank. The visit fee view is hidden when the fee is "null"
 * and otherwise shows a parsed amount. The avatar URL is built on every bind from the request URL
 * for GET_DOCTOR_HEAD_PHOTO_13, the app id, a signature over the current system time, the user
 * token and the head icon id, and is then handed to Glide. Tapping the row opens
 * DoctorDetailActivity for that doctor.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.util.List;

public class MajorDoctorListRecyclerViewAdapter extends BaseRecyclerListAdapter<DoctorModel> {
    public MajorDoctorListRecyclerViewAdapter(Context context, int mLayoutId, List<DoctorModel> DoctorModelList) {
        super(context, mLayoutId, DoctorModelList);
    }

    /**
     * Called for each bound row. The name falls back to getName() only when getRealName() is the
     * text "null". Title, department and hospital become empty in that case, and the title code is
     * turned into display text by MemberPubulicUtil.getDoctorTitle.
     */
    @Override
    public void getView(RecyclerViewHoler holder, final DoctorModel doctorModel, int position) throws Exception {

        // 填充布局数据
        holder.setText(R.id.tv_doctor_list_name, "null".equals(doctorModel.getRealName()) ? doctorModel.getName() : doctorModel.getRealName())
                .setText(R.id.tv_doctor_list_post, "null".equals(doctorModel.getTitle()) ? "" : MemberPubulicUtil.getDoctorTitle(doctorModel.getTitle()))
                .setText(R.id.tv_doctor_list_office, "null".equals(doctorModel.getDepartment()) ? "" : doctorModel.getDepartment())
                .setText(R.id.tv_doctor_list_hospital_name, "null".equals(doctorModel.getHospital()) ? "" : doctorModel.getHospital());

        // Only the exact text "null" hides the fee. An empty or null fee still shows the view,
        // with "0" as the amount.
        if ("null".equals(doctorModel.getSingle())) {
            holder.setGone(R.id.tv_doctor_list_price);
        } else {
            holder.setVisible(R.id.tv_doctor_list_price);
            // An empty fee shows "0"; an int value is shown parsed and any other text is shown
            // as sent, e.g. "50" shows 50 and "50.0" shows 50.0.
            holder.setText(R.id.tv_doctor_list_price, "出诊费 : " + (TextUtils.isEmpty(doctorModel.getSingle()) || "null".equals(doctorModel.getSingle()) ? "0" : formatFee(doctorModel.getSingle())) + "元/次");
        }

        // A fresh system time and signature are computed on every bind and go into the avatar URL
        // as the S parameter.
        String systemTime = HttpUtils.getSystemTime();
        String sign = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), systemTime);
        // With no usable head icon id nothing is loaded and the ImageView is cleared, so a
        // recycled row does not keep the image it last showed.
        if (!TextUtils.isEmpty(doctorModel.getHeadIcon()) && !"null".equals(doctorModel.getHeadIcon())) {
            // 加载专科医生列表 -- 头像
            String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" +
                    HttpMethodPublicConstants.getAppId() + "&S=" + sign + "&T=" + UserInfo.getInstance().getToken() +
                    "&objectID=" + doctorModel.getHeadIcon();
            MLog.e("content", "专科医生列表：" + doctorModel.getRealName() + "    图片ID:" + doctorModel.getHeadIcon());
            ImageView civ_doctor_list_head = (ImageView) holder.getView(R.id.civ_doctor_list_head);
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_list_head, requestUrl);

        } else {
            ImageView civ_doctor_list_head = holder.getView(R.id.civ_doctor_list_head);
            civ_doctor_list_head.setImageDrawable(null);
        }

        // The listener is set again on each bind, so a recycled row opens the doctor it now shows.
        // The extras carry the head icon id and object id as the model holds them.
        View itemView = (View) holder.getView(R.id.rl_private_doctor_item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                intent.putExtra("headIconID", doctorModel.getHeadIcon());
                intent.putExtra("doctorID", doctorModel.getObjectID());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the fee through int parsing, so leading zeros drop ("007" shows 7). Text that does
     * not parse as an int, including decimals or values beyond int range, is returned unchanged.
     */
    private static String formatFee(String single) {
        try {
            return String.valueOf(Integer.parseInt(single));
        } catch (NumberFormatException e) {
            return single;
        }
    }
}

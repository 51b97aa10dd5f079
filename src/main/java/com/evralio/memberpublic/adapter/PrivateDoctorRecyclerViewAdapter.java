/*
 * Binds referral private-doctor entries, showing name, title, department and hospital, with null
 * values cleaned by removeNull. A monthly price (M) and a weekly price (W) are each shown only
 * when positive. Tapping the row opens PrivateDoctorDetailActivity with the doctor id, team id and
 * both prices as string extras. The avatar URL is built and loaded for every row.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.PrivateDoctorDetailActivity;
import com.evralio.memberpublic.bean.PrivateDoctorBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.util.List;

/**
 * 转诊 -》私人医生列表
 */
public class PrivateDoctorRecyclerViewAdapter extends BaseRecyclerListAdapter<PrivateDoctorBean> {
    public PrivateDoctorRecyclerViewAdapter(Context mContext, int layoutId, List<PrivateDoctorBean> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holder, final PrivateDoctorBean model, int position) throws Exception {
        holder.setText(R.id.tv_doctor_list_name, InputContentUtil.removeNull(model.getRealName()))
                .setText(R.id.tv_doctor_list_post, MemberPubulicUtil.getDoctorTitle(model.getTitle()))
                .setText(R.id.tv_doctor_list_office, InputContentUtil.removeNull(model.getDepartment()))
                .setText(R.id.tv_doctor_list_hospital_name, InputContentUtil.removeNull(model.getHospital()));
        // A price of zero or less hides the label; otherwise it is made visible again and filled,
        // e.g. M = 300 gives "300元/月". Setting visible each time matters because a reused row view
        // may still be hidden.
        if (model.getM() <= 0) {
            holder.setGone(R.id.tv_doctor_list_price);
        } else {
            holder.setVisible(R.id.tv_doctor_list_price);
            holder.setText(R.id.tv_doctor_list_price, model.getM() + "元/月");
        }
        // Same rule for the weekly price: W = 80 gives "80元/周", and W ≤ 0 hides the label.
        if (model.getW() <= 0) {
            holder.setGone(R.id.tv_doctor_list_price_yue);
        } else {
            holder.setVisible(R.id.tv_doctor_list_price_yue);
            holder.setText(R.id.tv_doctor_list_price_yue, model.getW() + "元/周");
        }
        View rl_private_doctor_item = holder.getView(R.id.rl_private_doctor_item);
        rl_private_doctor_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivateDoctorDetailActivity.class);
                intent.putExtra("doctorId", "" + model.getObjectID());
                intent.putExtra("teamId", "" + model.getTeamID());
                intent.putExtra("w", "" + model.getW());
                intent.putExtra("m", "" + model.getM());
                mContext.startActivity(intent);
            }
        });
        // No head-icon check here, unlike the service adapters, so the URL is built with whatever
        // objectID the bean holds.
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13")
                + "?A=" + HttpMethodPublicConstants.getAppId()
                + "&S=" + secretKey
                + "&T=" + UserInfo.getInstance().getToken()
                + "&objectID=" + model.getHeadIcon();

        ImageView civ_doctor_list_head = holder.getView(R.id.civ_doctor_list_head);
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_list_head, url);
    }
}

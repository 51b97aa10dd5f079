/*
 * Binds doctor search results. Text fields are filled with blanks for missing values, and tapping
 * the row opens DoctorDetailActivity with the doctor's head-icon and object IDs. The head photo is
 * loaded by Glide from a request URL built on every bind from the current system time, the app id,
 * an encrypted secret and the logged-in user's token.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.util.List;

/**
 * 搜索结果
 */
public class SearchResultRecyclerViewAdapter extends BaseRecyclerListAdapter<DoctorModel> {

    public SearchResultRecyclerViewAdapter(Context mContext, int layoutId, List<DoctorModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holder, final DoctorModel doctorModel, int position) throws Exception {
        // Each field treats both an empty value and the literal string "null" as missing and shows
        // "" instead. The title is converted by MemberPubulicUtil.getDoctorTitle only when it is
        // present.
        holder.setText(R.id.tv_doctor_list_post, !TextUtils.isEmpty(doctorModel.getTitle()) && !"null".equals(doctorModel.getTitle()) ? MemberPubulicUtil.getDoctorTitle(doctorModel.getTitle()) :  "");
        holder.setText(R.id.tv_doctor_list_hospital_name, !TextUtils.isEmpty(doctorModel.getHospital()) && !"null".equals(doctorModel.getHospital()) ? doctorModel.getHospital() : "");
        holder.setText(R.id.tv_doctor_list_name, !TextUtils.isEmpty(doctorModel.getRealName()) && !"null".equals(doctorModel.getRealName()) ? doctorModel.getRealName() : "");
        // A missing cost falls back to "0". A cost of "120" shows 出诊费:120元/次, and a missing one
        // shows 出诊费:0元/次.
        holder.setText(R.id.tv_doctor_list_price, "出诊费:" + (!TextUtils.isEmpty(doctorModel.getCost()) && !"null".equals(doctorModel.getCost()) ? doctorModel.getCost() : "0") + "元/次");
        holder.setText(R.id.tv_doctor_list_office, !TextUtils.isEmpty(doctorModel.getDepartment()) && !"null".equals(doctorModel.getDepartment()) ? doctorModel.getDepartment() : "");

        View rl_private_doctor_item = holder.getView(R.id.rl_private_doctor_item);
        // doctorModel is final and captured here, so the click always opens the doctor bound to
        // this row, even after the view is recycled and rebound.
        rl_private_doctor_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                intent.putExtra("headIconID", doctorModel.getHeadIcon());
                intent.putExtra("doctorID", doctorModel.getObjectID());
                mContext.startActivity(intent);
            }
        });

        // The time and the secret derived from it are computed anew on each bind, so S is tied to
        // the moment the row was bound.
        String time = HttpUtils.getSystemTime();
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        // Query parameters: A is the app id, S the encrypted secret, T the user token, and
        // objectID the doctor's head-icon id.
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + doctorModel.getHeadIcon();
        ImageView civ_doctor_list_head = holder.getView(R.id.civ_doctor_list_head);
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_list_head, url);

    }

}

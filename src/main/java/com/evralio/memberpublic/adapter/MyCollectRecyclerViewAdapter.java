/*
 * Binds each CollectDoctorModel to a doctor row in a RecyclerView list, setting name, title,
 * department, hospital and visit fee exactly as the model gives them. The avatar is always
 * requested through Glide from a URL carrying the app id, a signature over the current system
 * time, the user token and the head icon id. Tapping the row opens DoctorDetailActivity for that
 * doctor.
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
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.bean.CollectDoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;

import java.util.List;

public class MyCollectRecyclerViewAdapter extends BaseRecyclerListAdapter<CollectDoctorModel> {
    public MyCollectRecyclerViewAdapter(Context context, int mLayoutId, List<CollectDoctorModel> CollectDoctorModelList) {
        super(context, mLayoutId, CollectDoctorModelList);
    }

    /**
     * No "null" filtering is done here. A null fee reads "null" inside the fee label, because
     * string concatenation turns null into that text.
     */
    @Override
    public void getView(RecyclerViewHoler holder, final CollectDoctorModel collectDoctorModel, int position) throws Exception {
        // 填充布局数据
        holder.setText(R.id.tv_doctor_list_name, collectDoctorModel.getRealName())
                .setText(R.id.tv_doctor_list_post, collectDoctorModel.getTitle())
                .setText(R.id.tv_doctor_list_office, collectDoctorModel.getDepartment())
                .setText(R.id.tv_doctor_list_hospital_name, collectDoctorModel.getHospital())
                .setText(R.id.tv_doctor_list_price, "出诊费 :" + collectDoctorModel.getSingle() + "元/次");

        // 加载医生头像
        String systemTime = HttpUtils.getSystemTime();
        String sign = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), systemTime);
        // The URL is built even when the head icon id is empty or null. In that case objectID
        // carries that value as text.
        String requestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + sign + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + collectDoctorModel.getHeadIcon();
        ImageView civ_doctor_list_head = (ImageView) holder.getView(R.id.civ_doctor_list_head);
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_list_head, requestUrl);

        // 点击跳转到医生详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                // Prefixing "" makes both extras Strings, so a null id arrives as the text "null".
                intent.putExtra("doctorID", "" + collectDoctorModel.getObjectID());
                intent.putExtra("headIconID", "" + collectDoctorModel.getHeadIcon());
                mContext.startActivity(intent);
            }
        });
    }
}

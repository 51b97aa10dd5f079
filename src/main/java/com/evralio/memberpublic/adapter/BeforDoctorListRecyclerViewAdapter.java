/*
 * Shows doctor search results in a RecyclerView. Each row gets name, title, hospital and
 * department text, plus an avatar loaded from a URL built per row. The URL carries the app id, a
 * time-based secret, the user's token and the doctor's head icon id as query parameters.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.DoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.util.List;

/**
 * 功能描述：查询医生 RecyclerView 适配器
 *
 */

public class BeforDoctorListRecyclerViewAdapter extends BaseRecyclerListAdapter<DoctorModel> {
    public BeforDoctorListRecyclerViewAdapter(Context mContext, int layoutId, List<DoctorModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, final DoctorModel doctorModel, int position) throws Exception {
        // The title code goes through MemberPubulicUtil.getDoctorTitle before display. Each text
        // goes through InputContentUtil.removeNull.
        holer.setText(R.id.tv_doctor_list_name, InputContentUtil.removeNull(doctorModel.getRealName()))//姓名
                .setText(R.id.tv_doctor_list_post, InputContentUtil.removeNull(MemberPubulicUtil.getDoctorTitle(doctorModel.getTitle())))//职位
                .setText(R.id.tv_doctor_list_hospital_name, InputContentUtil.removeNull(doctorModel.getHospital()))//关联医院
                .setText(R.id.tv_doctor_list_office, InputContentUtil.removeNull(doctorModel.getDepartment()))//关联科室
        ;
        // The secret is recomputed on every bind from the configured key and the current system
        // time, so each avatar request carries a fresh value.
        String secretKey1 = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());//秘钥
        // Query keys A, S and T hold the app id, the secret and the token; objectID is the
        // doctor's head icon value.
        String headIconIdUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey1 + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + doctorModel.getHeadIcon();
        ImageView civ_doctor_list_head = (ImageView) holer.getView(R.id.civ_doctor_list_head);//头像
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_list_head, headIconIdUrl);
    }
}

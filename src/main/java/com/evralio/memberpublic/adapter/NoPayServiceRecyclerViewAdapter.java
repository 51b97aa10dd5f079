/*
 * Binds unpaid service orders to list rows, showing the doctor's name, title, hospital, a visit
 * date or binding time, the cost and the avatar, plus two action buttons chosen by the order type.
 * The right button copies the row's fields into a DoctorDetailBean and opens PayActivity with the
 * order id, that bean and the begin time. The left button calls cancelOrder, which sends a cancel
 * request through UserProvider. On success it removes the matching order from the shared mData
 * list and refreshes the list. Rows whose type matches neither known string get text and an avatar
 * here, but no button labels or listeners.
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
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.PayActivity;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.MyServiceModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.evralio.memberpublic.util.InputContentUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 未支付订单列表
 */
public class NoPayServiceRecyclerViewAdapter extends BaseRecyclerListAdapter<MyServiceModel> {

    /**
     * Both tags are compared with equals on the constant, so a null type from the server matches
     * neither branch and is not an error.
     */
    final private static String SINGLE_VIDEO = "singleVideo";//单次会诊
    final private static String PRIVATE_DOCTOR = "privateDoctor";//私人医生

    public NoPayServiceRecyclerViewAdapter(Context mContext, int layoutId, List<MyServiceModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holder, final MyServiceModel model, int position) throws Exception {
        holder.setText(R.id.tv_doctor_detail_name, model.getRealName())
                .setText(R.id.tv_doctor_detail_post, MemberPubulicUtil.getDoctorTitle(model.getTitle()))
                .setText(R.id.tv_doctor_detail_hospital_name, model.getHospital());
        final TextView tv_dispose_left_btn = holder.getView(R.id.tv_dispose_left_btn);
        // The left button is made visible for every row, whatever the type.
        tv_dispose_left_btn.setVisibility(View.VISIBLE);
        TextView tv_doctor_correlation_time = holder.getView(R.id.tv_doctor_correlation_time);
        if (SINGLE_VIDEO.equals(model.getType())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // planDate is read with Long.parseLong as epoch milliseconds, so here it must be a
            // plain numeric string; it is formatted in the device's default time zone and joined
            // to beginTime with a single space.
            String date = sdf.format(new Date(Long.parseLong(model.getPlanDate())));
            tv_doctor_correlation_time.setText(date + " " + model.getBeginTime());
        } else if (PRIVATE_DOCTOR.equals(model.getType())) {

        }
        // The server may send the literal text "null" as well as an empty value, so both are
        // filtered; when filtered, the cost view is cleared.
        if (!"null".equals(model.getCost()) && !TextUtils.isEmpty(model.getCost())) {
            // For example, a cost of "200" is shown as 服务费用:200元.
            holder.setText(R.id.tv_doctor_cost, "服务费用:" + model.getCost() + "元");
        } else {
            holder.setText(R.id.tv_doctor_cost, "");
        }
        final TextView tv_dispose_right_btn = holder.getView(R.id.tv_dispose_right_btn);
        if (PRIVATE_DOCTOR.equals(model.getType())) {
            //私人医生
            tv_dispose_left_btn.setText("取消绑定");
            tv_dispose_right_btn.setText("现在支付");
            // The private-doctor row shows the binding time from beginTime instead of a visit
            // date; removeNull is applied so an absent value does not print as raw text.
            tv_doctor_correlation_time.setText("绑定时间：" + InputContentUtil.removeNull(model.getBeginTime()));
            tv_dispose_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorDetailBean mModel = new DoctorDetailBean();
                    mModel.setObjectID(model.getObjectID());
                    mModel.setHeadIcon(model.getHeadIcon());
                    mModel.setRealName(model.getRealName());
                    mModel.setTitle(model.getTitle());
                    mModel.setHospital(model.getHospital());
                    mModel.setDepartment(model.getDepartment());
                    // The cost is passed to the pay screen as a long only when it is non-empty and
                    // not "null", otherwise 0; Long.valueOf needs an integer string here, e.g.
                    // "150" becomes 150.
                    mModel.setSingle(!TextUtils.isEmpty(model.getCost()) && !"null".equals(model.getCost())?
                            Long.valueOf(model.getCost()):0);
                    Intent intent = new Intent(mContext, PayActivity.class);
                    // The order id is turned into a string with "" + so it matches the string form
                    // that cancelOrder compares against mData.
                    intent.putExtra("orderId", "" + model.getOrderID());
                    intent.putExtra("doctorDetailBean", mModel);
                    intent.putExtra("seeDoctorTime", model.getBeginTime());

                    mContext.startActivity(intent);
                }
            });
            tv_dispose_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception thrown while building the cancel request is only printed,
                        // so the tap then has no visible effect.
                        cancelOrder("" + model.getOrderID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (SINGLE_VIDEO.equals(model.getType())) {
            //单次会诊
            tv_dispose_left_btn.setText("取消");
            tv_dispose_right_btn.setText("现在支付");
            // Same payment flow as the private-doctor branch; only the left label differs, and the
            // visit date was already written to the time view earlier in getView.
            tv_dispose_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoctorDetailBean mModel = new DoctorDetailBean();
                    mModel.setObjectID(model.getObjectID());
                    mModel.setHeadIcon(model.getHeadIcon());
                    mModel.setRealName(model.getRealName());
                    mModel.setTitle(model.getTitle());
                    mModel.setHospital(model.getHospital());
                    mModel.setDepartment(model.getDepartment());
                    mModel.setSingle(!TextUtils.isEmpty(model.getCost()) && !"null".equals(model.getCost())?
                            Long.valueOf(model.getCost()):0);
                    Intent intent = new Intent(mContext, PayActivity.class);
                    intent.putExtra("orderId", "" + model.getOrderID());
                    intent.putExtra("doctorDetailBean", mModel);
                    intent.putExtra("seeDoctorTime", model.getBeginTime());
                    mContext.startActivity(intent);
                }
            });
            tv_dispose_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        cancelOrder("" + model.getOrderID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Zero or negative means the doctor has no avatar, so no request is made; the image view
        // is then cleared.
        if (model.getHeadIcon() > 0) {
            // A new S parameter is derived from the secret key and the current system time each
            // time a row is bound, so every avatar URL carries a fresh value alongside the app id
            // (A), the user token (T) and the avatar object id.
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13")
                    + "?A=" + HttpMethodPublicConstants.getAppId()
                    + "&S=" + secretKey
                    + "&T=" + UserInfo.getInstance().getToken()
                    + "&objectID=" + model.getHeadIcon();

            ImageView civ_doctor_detail_head = holder.getView(R.id.civ_doctor_detail_head);
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, civ_doctor_detail_head, url);
        } else {
            ImageView civ_doctor_detail_head = holder.getView(R.id.civ_doctor_detail_head);
            // Clearing the image means a reused row view does not keep showing a previous doctor's
            // avatar.
            civ_doctor_detail_head.setImageDrawable(null);
        }
    }

    /**
     * 取消订单
     *
     * @param orderID
     */
    private void cancelOrder(final String orderID) throws Exception {

        // Only the success callback acts; start, finish and error are ignored, so a failed cancel
        // leaves the row in place with no message.
        UserProvider userProvider = new UserProvider(mContext, new HttpActionListener() {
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
                // The scan stops at the first order whose stringified id matches; the break ends
                // the loop right after removal, so the shifted indices after remove are never
                // read. If no row matches, for example because it was already removed, nothing
                // changes.
                for (int i = 0; i < mData.size(); i++) {
                    if (orderID.equals("" + mData.get(i).getOrderID())) {
                        mData.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        // The request tag is the prefix plus the id, for example "cancelOrder42"; the success
        // handler ignores the tag and uses the captured orderID instead.
        userProvider.cancelOrder("cancelOrder" + orderID, orderID);
    }
}

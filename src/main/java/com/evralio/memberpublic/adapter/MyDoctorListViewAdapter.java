/*
 * Adapts a list of MyDoctorModel entries, grouped by type into private, completed and uncompleted
 * sections, to a ListView that can pin a section header. Each row shows doctor details, a time
 * line whose text and color depend on the type, and an inline section title when its type differs
 * from the previous row's. As scroll listener it forwards the first visible position to a
 * PinnedHeaderListView. As PinnedHeaderAdapter it reports, for a position, whether the header is
 * hidden, shown or pushed up, and which section text it shows. Row taps open a chat, raise the
 * share callback or open doctor details.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.bean.MyDoctorModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.DownloadImageUtils;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.evralio.memberpublic.widget.PinnedHeaderListView;

import java.util.List;

public class MyDoctorListViewAdapter extends BaseListAdapter<MyDoctorModel> implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Type values are matched by exact text against getType(), both in the switch and in the
     * section lookups. A type matching none of the three gets no section label.
     */
    private static final String PRIVATE = "private";
    private static final String COMPLETED = "completed";
    private static final String UNCOMPLETED = "uncomplated";

    /**
     * Avatar size in pixels for 84dp. It is computed once in the constructor and used as both
     * width and height of the requested image.
     */
    private int avatarWidth = 0;//头像宽

    public MyDoctorListViewAdapter(Context context, List<MyDoctorModel> listData, int layoutId) {
        super(context, listData, layoutId);

        avatarWidth = DensityUtils.dp2px(mContext, 84);
    }

    /**
     * Null until setOnClickShareListener is called; until then the recommend button does nothing.
     */
    private OnClickShareListener onClickShareListener = null;//点击分享图片的回调


    /**
     * Every click listener is registered again on each bind, so a recycled view acts on the entry
     * it now shows.
     */
    @Override
    public void getViews(ViewHolder viewHolder, final MyDoctorModel itemEntity, final int position) throws Exception {
        final ImageView civ_doctor_list_head = viewHolder.getView(R.id.civ_doctor_list_head);//头像
        // The image URL comes from DownloadImageUtils with the avatar size for both sides, reading
        // the entry through mData at this position.
        String headIcon = DownloadImageUtils.getImageUrl(mData.get(position).getHeadIcon(),avatarWidth,avatarWidth);

        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext,civ_doctor_list_head,headIcon);

        viewHolder.setText(R.id.tv_doctor_list_name, InputContentUtil.removeNull(itemEntity.getDoctorName()));//姓名
        viewHolder.setText(R.id.tv_doctor_list_hospital_name, InputContentUtil.removeNull(itemEntity.getHospital()));//医院
        viewHolder.setText(R.id.tv_doctor_list_office, InputContentUtil.removeNull(itemEntity.getDepartment()));//科室
        viewHolder.setText(R.id.tv_doctor_list_post, MemberPubulicUtil.getDoctorTitle(InputContentUtil.removeNull(itemEntity.getTitle())));//职称
        final TextView tv_start_time = viewHolder.getView(R.id.tv_start_time);
        // Switching on a String throws NullPointerException when getType() is null. A type
        // matching no case leaves the time view with the text and color of the row it was recycled
        // from.
        switch (itemEntity.getType()){//根据医生列表的类型显示相应的布局   涉及Time字段布局的样式改变
            case PRIVATE://私人医生
                // Example: beginTime "09:00" and endTime "10:00" show "09:00~10:00"; a null part
                // shows as "null".
                tv_start_time.setText(itemEntity.getBeginTime()+"~"+itemEntity.getEndTime());
                tv_start_time.setTextColor(mContext.getResources().getColor(R.color.orange));
                break;
            case COMPLETED://已完成
                tv_start_time.setText(itemEntity.getPlanDate());
                tv_start_time.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                break;
            case UNCOMPLETED://待咨询
                tv_start_time.setText(itemEntity.getPlanDate()+" "+itemEntity.getBeginTime()+"~"+itemEntity.getEndTime());
                tv_start_time.setTextColor(mContext.getResources().getColor(R.color.orange));
                break;
        }
        //跳转会话
        View tv_to_advisory = viewHolder.getView(R.id.tv_to_advisory);
        tv_to_advisory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------IM 发送消息跳转到聊天界面  start -----------
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                //语音文件的位置
                intent.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);
                // The signature is made at tap time, so both avatar URLs passed to the chat use
                // the time of the click, not of the bind.
                String systemTime = HttpUtils.getSystemTime();
                String sign = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), systemTime);
                //接收者头像路径
                String receiveUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + sign + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + itemEntity.getHeadIcon();
                // The receiver extras describe the doctor of this row. Its IM id is taken from
                // getDoctorUserID(), separate from the doctor id.
                intent.putExtra("receiveUserId", itemEntity.getDoctorID());//接收者表中的用户id
                intent.putExtra("receiveUserName", itemEntity.getDoctorName());//接收者的名字
                intent.putExtra("receiveUserAvatar", receiveUserAvatar);//接收者头像路径
                intent.putExtra("receiveIMId", itemEntity.getDoctorUserID());//接收者的IM ID
                intent.putExtra("receiveIdentity", "0");//接收者身份
                //发送者头像路径
                String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + sign + "&T=" + UserInfo.getInstance().getToken();
                // The sender extras come from the UserInfo singleton, with its app id used as the
                // IM id.
                intent.putExtra("sendUserId", UserInfo.getInstance().getUserID());//发送者表中的用户id
                intent.putExtra("sendUserName", UserInfo.getInstance().getRealName());//发送者的名字
                intent.putExtra("sendUserAvatar", sendUserAvatar);//发送者头像路径
                intent.putExtra("sendIMId", UserInfo.getInstance().getAppID());//自己的IM ID
                intent.putExtra("sendIdentity", "1");//自己的身份
                mContext.startActivity(intent);
                //-------IM 发送消息跳转到聊天界面  end -----------
            }
        });

        //分享推荐按钮
        View mRecommendLayout = viewHolder.getView(R.id.mRecommendLayout);
        mRecommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the whole entry of this row.
                if(null != onClickShareListener){
                    onClickShareListener.onClickShare(itemEntity);
                }
            }
        });

        /**
         * 跳转医生详情
         */
        civ_doctor_list_head.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(mContext, DoctorDetailActivity.class);
                intent.putExtra("headIconID", itemEntity.getHeadIcon());
                intent.putExtra("doctorID", itemEntity.getDoctorID());
                mContext.startActivity(intent);
            }
        });
        // When a title is needed it is made visible even if the type matched none of the three. In
        // that case it keeps whatever text the recycled view had.
        if(needTitle(position)){//是否显示标题
            if(PRIVATE.equals(itemEntity.getType())){
                viewHolder.setText(R.id.tv_list_title,"私人医生");
            }else if(COMPLETED.equals(itemEntity.getType())){
                viewHolder.setText(R.id.tv_list_title,"已完成");
            }else if(UNCOMPLETED.equals(itemEntity.getType())){
                viewHolder.setText(R.id.tv_list_title,"待咨询");
            }
            viewHolder.setVisible(R.id.tv_list_title);
        }else{
            viewHolder.setGone(R.id.tv_list_title);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets the first visible position; with any other list the
        // scroll is ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Example: for types [private, private, completed], position 0 gives 1. Position 1 gives 2
        // because the next entry starts the completed section, and position 2 gives 1 as the last
        // entry. An empty list or a negative position gives 0.
        if (getCount() == 0 || position < 0) {
            return 0;// 隐藏
        }

        if (isMove(position)) {
            return 2;// 被推上去
        }

        return 1;// 显示
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpaha) {
        // The header view's text is replaced only when the entry has a known type; otherwise it
        // keeps its previous section text.
        final MyDoctorModel itemEntity = getItem(position);
        String headerValue="";
        if(PRIVATE.equals(itemEntity.getType())){
            headerValue = "私人医生";
        }else if(COMPLETED.equals(itemEntity.getType())){
            headerValue = "完成视频咨询的医生";
        }else if(UNCOMPLETED.equals(itemEntity.getType())){
            headerValue = "未完成视频咨询的医生";
        }
        if (!TextUtils.isEmpty(headerValue)) {
            TextView headerTextView = (TextView) headerView.findViewById(R.id.tv_my_doctor_list_header);
            headerTextView.setText(headerValue);
        }
    }

    /**
     * cuurItem和前一个Item不属于同一个section时
     * @param position
     * @return
     */
    private boolean needTitle(int position) {
        // The first row always gets a title, without looking at its type.
        if (position == 0) {
            return true;
        }
        if (position < 0) {
            return false;
        }
        // Compares the section label of this entry with the one before it. A null entry or an
        // unknown type on either side means no title. Example: [completed, uncompleted] at
        // position 1 gives different labels, so a title is shown; [private, private] at position 1
        // gives none.
        final MyDoctorModel itemEntity = getItem(position);
        final MyDoctorModel nextItemEntity = getItem(position - 1);
        String section = null;
        String nextPath = null;
        if (itemEntity != null && nextItemEntity != null) {
            if(PRIVATE.equals(itemEntity.getType())){
                section = "私人医生";
            }else if(COMPLETED.equals(itemEntity.getType())){
                section = "完成视频咨询的医生";
            }else if(UNCOMPLETED.equals(itemEntity.getType())){
                section = "未完成视频咨询的医生";
            }
            if(PRIVATE.equals(nextItemEntity.getType())){
                nextPath = "私人医生";
            }else if(COMPLETED.equals(nextItemEntity.getType())){
                nextPath = "完成视频咨询的医生";
            }else if(UNCOMPLETED.equals(nextItemEntity.getType())){
                nextPath = "未完成视频咨询的医生";
            }
        } else {
            return false;
        }

        if (nextPath == null || section == null) {
            return false;
        }
        if (section.equals(nextPath)) {
            return false;
        }
        return true;
    }


    /**
     * 当前Item是否和它后一个属于不同section
     * @param position
     * @return
     */
    private boolean isMove(int position) {
        // True when the next item is in a different section, meaning the pinned header should be
        // pushed up. The last item has no next item, so its header is not pushed.
        if (position + 1 >= getCount()) {
            return false;
        }
        // Example: [private, completed] at position 0 returns true, so the private header is
        // reported as pushed up while the completed section arrives.
        final MyDoctorModel itemEntity = getItem(position);
        final MyDoctorModel nextItemEntity = getItem(position+1);
        String section = null;
        String nextPath = null;
        if (itemEntity != null && nextItemEntity != null) {
            if(PRIVATE.equals(itemEntity.getType())){
                section = "私人医生";
            }else if(COMPLETED.equals(itemEntity.getType())){
                section = "完成视频咨询的医生";
            }else if(UNCOMPLETED.equals(itemEntity.getType())){
                section = "未完成视频咨询的医生";
            }
            if(PRIVATE.equals(nextItemEntity.getType())){
                nextPath = "私人医生";
            }else if(COMPLETED.equals(nextItemEntity.getType())){
                nextPath = "完成视频咨询的医生";
            }else if(UNCOMPLETED.equals(nextItemEntity.getType())){
                nextPath = "未完成视频咨询的医生";
            }
        } else {
            return false;
        }

        // An entry with an unknown type on either side never pushes the header.
        if (section == null || nextPath == null) {
            return false;
        }
        if (section.equals(nextPath)) {
            return false;
        }
        return true;

    }

    public OnClickShareListener getOnClickShareListener() {
        return onClickShareListener;
    }

    /**
     * Replaces any earlier listener; passing null makes the share button do nothing again.
     */
    public void setOnClickShareListener(OnClickShareListener onClickShareListener) {
        this.onClickShareListener = onClickShareListener;
    }

    /**
     * Callback for the recommend button, set by the owner of the list to act on the tapped entry.
     */
    public interface OnClickShareListener {//点击分享的接口
        void onClickShare(MyDoctorModel itemEntity);//点击分享
    }
}

/*
 * Binds chat sessions to list rows and opens the chat screen when a row is tapped. getViews fills
 * each row from a MemberChatSessionBean and from the shared userData map, which holds doctor
 * details keyed by session ID. Session IDs that parse to a number above 2000, or that fail to
 * parse, are doctor sessions; the others are customer service. onItemClick rebuilds the same
 * doctor or customer-service split to fill the Intent extras for ChatActivity. The status icon
 * comes from getChattingSnippentCompoundDrawables, which uses getDrawables to size the drawable.
 */
package com.evralio.memberpublic.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.database.chat.bean.MemberChatSessionBean;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.yuntongxun.ecsdk.ECMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 聊天回话列表的适配器
 */
public class SessionListAdapter extends BaseListAdapter<MemberChatSessionBean> {

	/**
	 * Doctor details keyed by session ID; the adapter keeps the caller's map, so entries added
	 * later show on the next bind and click, and it is read without a null check.
	 */
	private Map<String, SessionListDoctorMessageBean> userData = null;
	/**
	 * Shared by every row; formats a message time as month-day and 24-hour time.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm"); // 显示时间的格式


	/**
	 * userData must be non-null, because getViews and onItemClick call get on it directly.
	 */
	public SessionListAdapter(Context context, List<MemberChatSessionBean> mData, int layoutId,Map<String, SessionListDoctorMessageBean> userData) {
		super(context, mData, layoutId);

		this.userData = userData;
	}


	/**
	 * Both the row root and the message text get a click listener, because the message text has
	 * LinkMovementMethod set and may take the touch itself.
	 */
	@Override
	public void getViews(ViewHolder viewHolder, MemberChatSessionBean itemBean, int position) throws Exception {
		BQMMMessageText last_msg_tv = viewHolder.getView(R.id.last_msg_tv);
		last_msg_tv.showMessage(itemBean.getLast_message_text(), "", null);
		last_msg_tv.setMovementMethod(LinkMovementMethod.getInstance());
		last_msg_tv.setCompoundDrawables(getChattingSnippentCompoundDrawables(mContext, itemBean), null, null, null);
		int unreadNum = itemBean.getUnread_num();
		TextView unread_message_count = viewHolder.getView(R.id.unread_message_count);//显示未显影的消息个数
		// Zero or negative counts hide the badge with INVISIBLE, not GONE, so the row layout keeps
		// its space.
		if (unreadNum <= 0) {// 没有未读信息 不显示
			unread_message_count.setVisibility(View.INVISIBLE);
		} else {
			unread_message_count.setVisibility(View.VISIBLE);

			// A count of 150 shows "...", while 42 shows "42".
			if (unreadNum > 99) {
				unread_message_count.setText("...");// 未读信息个数太多，显示不完
			} else {// 显示未读信息个数
				unread_message_count.setText("" + unreadNum);
			}
		}

		// The stored time is parsed as a long and read as milliseconds since the epoch; a
		// non-numeric value throws out of getViews.
		viewHolder.setText(R.id.messageTime, sf.format(new Date(Long.valueOf(itemBean.getLast_message_time()))));

		SessionListDoctorMessageBean bean = userData.get(itemBean.getSession_id());
		// 2008 is the fallback when the session ID does not parse, so such sessions take the
		// doctor branch: "abc" gives 2008 and a doctor row, "1500" gives a customer-service row.
		long sessionIdInt = 2008;
		try {
			sessionIdInt = Long.valueOf(itemBean.getSession_id());
		} catch (Exception e) {
		}
		if (sessionIdInt > 2000) {
			// A doctor row whose details have not arrived yet shows an empty name.
			viewHolder.setText(R.id.doctorName, (bean == null || TextUtils.isEmpty(bean.getRealName())) ? ""
					: bean.getRealName());
		} else {
			viewHolder.setText(R.id.doctorName, BaseMemberApplication.getInstance().getAppName()+"客服");
		}
		ImageView doctorAvatar = viewHolder.getView(R.id.doctorAvatar);
		// With no doctor details the row shows the Glide placeholder and a blank position, and
		// customer-service rows also land here unless userData holds their ID.
		if (bean == null){
			doctorAvatar.setImageResource(GlideImageLoaderUtils.getInstance().getPlaceholderResId());
			viewHolder.setText(R.id.tv_doctor_position,"");
		}else {
			// The signed avatar URL carries the app ID, a key derived from the secret key and the
			// current time, the user token, and the doctor's head-icon ID.
			String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
			String url=HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A="
					+HttpMethodPublicConstants.getAppId()
					+ "&S=" + secretKey
					+"&T="+UserInfo.getInstance().getToken()
					+"&objectID="+ bean.getHeadIcon();
			GlideImageLoaderUtils.getInstance().loadUrlImage(mContext,doctorAvatar,url);
			viewHolder.setText(R.id.tv_doctor_position, MemberPubulicUtil.getDoctorTitle(bean.getTitle()));
		}

		View mItemRoot = viewHolder.getView(R.id.mItemRoot);

		// The listener captures itemBean, so each click acts on the session this row was bound to.
		mItemRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(itemBean);
			}
		});
		last_msg_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(itemBean);
			}
		});
	}

	/**
	 * A doctor session opens the chat only once its doctor is known (userData has the session
	 * ID); until the lookup succeeds, which the list retries on every resume, the tap does nothing.
	 */
	private void onItemClick(MemberChatSessionBean itemBean)
	{
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		MLog.e("yyg", "---[对方的详细信息]--->" + itemBean.toString());
		// Same parse and 2008 fallback as in getViews, so a row and its click always agree on
		// doctor versus customer service.
		long sessionIdInt = 2008;
		try {
			sessionIdInt = Long.valueOf(itemBean.getSession_id());
		} catch (Exception e) {
		}
		// Stops before any Intent extras are built, because the doctor branch below reads userData
		// for this session without a null check.
		if (sessionIdInt > 2000 && userData.get(itemBean.getSession_id()) == null) {
			return;
		}
		String receiveUserId;
		String receiveUserAvatar;
		String receiveUserName;
		String receiveIdentity;
		// One timestamp and key serve both the receiver and sender avatar URLs.
		String time=HttpUtils.getSystemTime();
		String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);

		if (sessionIdInt > 2000) {
			receiveUserId = "" + userData.get(itemBean.getSession_id()).getObjectID();
			receiveUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A="
					+HttpMethodPublicConstants.getAppId()
					+ "&S=" + secretKey +"&T="+UserInfo.getInstance().getToken()+"&objectID=" + userData.get(itemBean.getSession_id()).getHeadIcon();
			receiveUserName = userData.get(itemBean.getSession_id()).getRealName();

			// Doctor sessions pass receiveIdentity "0" and customer service passes "2", while the
			// sender is always "1".
			receiveIdentity = "0";
		} else {
			// Customer service has no user ID, so a fixed string stands in; the IM ID still comes
			// from the session's other party.
			receiveUserId = "this is customer service.";
			receiveUserAvatar = PublicConstants.CUSTOMER_SERVICE_ICON + "";
			receiveUserName = BaseMemberApplication.getInstance().getAppName()+"客服";
			receiveIdentity = "2";
		}
		intent.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);
		intent.putExtra("receiveUserId", receiveUserId);
		intent.putExtra("receiveUserName", receiveUserName);
		intent.putExtra("receiveUserAvatar", receiveUserAvatar);
		intent.putExtra("receiveIMId", itemBean.getOther_party_id());
		intent.putExtra("receiveIdentity", receiveIdentity);

		// The sender avatar URL has no objectID, unlike the doctor URL; only the token picks the
		// user.
		String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A="
				+HttpMethodPublicConstants.getAppId()
				+ "&S=" + secretKey +"&T="+UserInfo.getInstance().getToken();

		intent.putExtra("sendUserId", UserInfo.getInstance().getUserID());
		intent.putExtra("sendUserName", UserInfo.getInstance().getRealName());
		intent.putExtra("sendUserAvatar", sendUserAvatar);
		// The app ID saved in UserInfo serves as the sender's IM account ID.
		intent.putExtra("sendIMId", UserInfo.getInstance().getAppID());
		intent.putExtra("sendIdentity", "1");
		mContext.startActivity(intent);
	}

	/**
	 * 根据消息状态检查是否需要设置提示信息
	 * 
	 * @param conversation
	 */
	public static Drawable getChattingSnippentCompoundDrawables(Context context, MemberChatSessionBean conversation) {
		// The stored status is an int matched against ECMessage.MessageStatus ordinals: FAILED
		// gives the failed icon, SENDING the sending icon, and any other value gives null, which
		// clears the left drawable.
		if (conversation.getLast_message_status() == ECMessage.MessageStatus.FAILED.ordinal()) {// 发送失败的时候添加图标
			return getDrawables(context, R.drawable.msg_state_failed);
		} else if (conversation.getLast_message_status() == ECMessage.MessageStatus.SENDING.ordinal()) {
			return getDrawables(context, R.drawable.msg_state_sending);
		}
		return null;
	}

	/**
	 * 根据字段生成图标drawables
	 * 
	 * @param context
	 * @param re
	 * @return
	 */
	public static Drawable getDrawables(Context context, int re) {

		Drawable drawable = context.getResources().getDrawable(re);

		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		return drawable;
	}

}

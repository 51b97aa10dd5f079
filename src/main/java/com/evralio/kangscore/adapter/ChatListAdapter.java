/*
 * Renders a chat conversation. Each message's direction picks a left or right row layout, which is
 * then filled with the time, avatar, name, send status and a body view chosen by message type.
 * Both profiles are fixed at construction, so a row only decides which side's profile to show.
 * Text rows open a copy dialog on long press, voice rows play through the shared IMVoiceUtil, and
 * image rows load the local file before the remote address. onDestory stops any voice that is
 * still playing when the screen closes.
 */
package com.evralio.kangscore.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.kangscore.R;
import com.evralio.kangscore.util.IMVoiceUtil;
import com.evralio.kangscore.view.ChatItemOptionDialog;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表：收到的消息在左，发出的消息在右；支持文本、语音和图片消息。
 * 文本长按可复制，语音点击播放/停止；两条消息相隔超过5分钟时显示时间。
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerViewHoler> {

    /**
     * View types: onCreateViewHolder maps receive to the left layout and send to the right.
     */
    private static final int TYPE_RECEIVE = 0;
    private static final int TYPE_SEND = 1;
    /**
     * Five minutes in milliseconds, i.e. 300000.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    private Context mContext = null;
    private List<ECMessage> mData = null;

    private String receiveUserAvatar = null;
    private String receiveUserName = null;
    private String receiveIMId = null;
    private String receiveIdentity = null;
    private String receiveUserId = null;

    private String sendUserAvatar = null;
    private String sendUserName = null;
    private String sendIMId = null;
    private String sendIdentity = null;
    private String sendUserId = null;

    /**
     * 会话在本地数据库中的id，小于等于0表示会话还未建立
     */
    private long sessionTabelId = -1;

    public ChatListAdapter(Context context, List<ECMessage> data, String receiveUserAvatar, String receiveUserName, String receiveIMId, String receiveIdentity,
                           String sendUserAvatar, String sendUserName, String sendIMId, String sendIdentity) {
        this.mContext = context;
        this.mData = data;
        this.receiveUserAvatar = receiveUserAvatar;
        this.receiveUserName = receiveUserName;
        this.receiveIMId = receiveIMId;
        this.receiveIdentity = receiveIdentity;
        this.sendUserAvatar = sendUserAvatar;
        this.sendUserName = sendUserName;
        this.sendIMId = sendIMId;
        this.sendIdentity = sendIdentity;
    }

    @Override
    public int getItemViewType(int position) {
        // Any direction other than RECEIVE is drawn as a sent message.
        return mData.get(position).getDirection() == ECMessage.Direction.RECEIVE ? TYPE_RECEIVE : TYPE_SEND;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public RecyclerViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_RECEIVE ? R.layout.kangscore_chat_item_left : R.layout.kangscore_chat_item_right;
        return new RecyclerViewHoler(mContext, LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHoler holder, int position) {
        // Any binding error is logged, and the row keeps whatever was bound before the error, so
        // one bad message does not stop the list.
        try {
            final ECMessage message = mData.get(position);
            boolean isReceive = message.getDirection() == ECMessage.Direction.RECEIVE;

            // 时间
            long msgTime = message.getMsgTime();
            // The first message always shows its time. Later messages show it only when they are
            // more than 300000 ms from the previous message in either direction: a gap of exactly
            // five minutes hides it, and five minutes plus 1 ms shows it.
            if (position == 0 || Math.abs(msgTime - mData.get(position - 1).getMsgTime()) > SHOW_TIME_INTERVAL) {
                holder.setVisible(R.id.kangscore_chat_time).setText(R.id.kangscore_chat_time, formatTime(msgTime));
            } else {
                holder.setGone(R.id.kangscore_chat_time);
            }

            // 头像和名字
            setAvatar((ImageView) holder.getView(R.id.kangscore_chat_avatar), isReceive ? receiveUserAvatar : sendUserAvatar);
            String name = isReceive ? receiveUserName : sendUserName;
            // An empty name, or the literal text "null", shows as blank.
            holder.setText(R.id.kangscore_chat_name, TextUtils.isEmpty(name) || "null".equals(name) ? "" : name);

            // 发送状态
            if (!isReceive) {
                // Only sent messages show a status icon. SENDING and FAILED each show their own
                // icon, and any other status hides it.
                ImageView statusView = holder.getView(R.id.kangscore_chat_status);
                if (message.getMsgStatus() == ECMessage.MessageStatus.SENDING) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.msg_state_sending);
                } else if (message.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.msg_state_failed);
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }

            // All body views are hidden first because rows are recycled. Only the view that
            // matches this message is shown again.
            holder.setGone(R.id.kangscore_chat_text).setGone(R.id.kangscore_chat_voice_layout).setGone(R.id.kangscore_chat_image);
            if (message.getType() == ECMessage.Type.TXT) {
                bindText(holder, (ECTextMessageBody) message.getBody());
            } else if (message.getType() == ECMessage.Type.VOICE) {
                bindVoice(holder, (ECVoiceMessageBody) message.getBody(), message.getDirection());
            } else if (message.getType() == ECMessage.Type.IMAGE) {
                bindImage(holder, (ECFileMessageBody) message.getBody());
            } else {
                // Other types show a fixed placeholder string. The long-press listener is removed
                // so a recycled text row does not offer to copy old text.
                TextView textView = holder.getView(R.id.kangscore_chat_text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.kangscore_chat_file);
                textView.setOnLongClickListener(null);
            }
        } catch (Exception e) {
            MLog.e("chatDebug", "聊天列表显示有错:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void bindText(RecyclerViewHoler holder, ECTextMessageBody body) throws Exception {
        // A null body shows as empty text.
        final String text = body == null ? "" : body.getMessage();
        TextView textView = holder.getView(R.id.kangscore_chat_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        // 长按弹出复制框
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog needs a FragmentActivity's fragment manager. With any other context,
                // the long press is not consumed.
                if (!(mContext instanceof FragmentActivity)) {
                    return false;
                }
                ChatItemOptionDialog dialog = new ChatItemOptionDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", text);
                dialog.setArguments(bundle);
                // The time suffix gives each dialog its own tag.
                dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "chatItemOptionDialog" + System.currentTimeMillis());
                return true;
            }
        });
    }

    private void bindVoice(RecyclerViewHoler holder, final ECVoiceMessageBody body, final ECMessage.Direction direction) throws Exception {
        View voiceLayout = holder.getView(R.id.kangscore_chat_voice_layout);
        voiceLayout.setVisibility(View.VISIBLE);
        final ImageView voiceIcon = holder.getView(R.id.kangscore_chat_voice_icon);
        // The icon for the message's side is set on every bind, so a recycled row from the other
        // side shows the correct image.
        voiceIcon.setImageResource(direction == ECMessage.Direction.RECEIVE ? R.drawable.voice_left_01 : R.drawable.voice_right_01);
        int duration = body == null ? 0 : body.getDuration();
        // Negative durations are shown as 0.
        holder.setText(R.id.kangscore_chat_voice_length, mContext.getString(R.string.kangscore_chat_voice, Math.max(duration, 0)));
        // 语音条长度随时长变化，60秒最长
        int minWidth = (int) (70 * mContext.getResources().getDisplayMetrics().density);
        // Bar width is 70 dp plus 2 dp per second, capped at 60 seconds. For example, 10 s at
        // density 2 gives 140 + 40 = 180 px, and any duration of 60 s or more gives 190 dp.
        int addWidth = (int) (Math.min(Math.max(duration, 0), 60) * 2 * mContext.getResources().getDisplayMetrics().density);
        voiceLayout.setMinimumWidth(minWidth + addWidth);
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback uses the application context. A null body passes a null path, together
                // with the icon and direction the player uses for display.
                IMVoiceUtil.getInstans(mContext.getApplicationContext()).palyVoice(voiceIcon, body == null ? null : body.getLocalUrl(), direction);
            }
        });
    }

    private void bindImage(RecyclerViewHoler holder, ECFileMessageBody body) throws Exception {
        ImageView imageView = holder.getView(R.id.kangscore_chat_image);
        imageView.setVisibility(View.VISIBLE);
        // With a null body, the image view stays visible but nothing is loaded.
        if (body == null) {
            return;
        }
        String localUrl = body.getLocalUrl();
        // A local file that exists is loaded first; otherwise the remote URL is used when it is
        // not empty.
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            GlideImageLoaderUtils.getInstance().loadFileImage(mContext, imageView, new File(localUrl));
        } else if (!TextUtils.isEmpty(body.getRemoteUrl())) {
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, imageView, body.getRemoteUrl());
        }
    }

    /**
     * 头像可以是图片地址，也可以是本地图片资源id（如客服头像）
     */
    private void setAvatar(ImageView avatarView, String avatar) {
        if (TextUtils.isEmpty(avatar) || "null".equals(avatar)) {
            avatarView.setImageDrawable(null);
        } else if (TextUtils.isDigitsOnly(avatar)) {
            // Text made only of digits is parsed as an int drawable resource ID. A number too
            // large for int throws, and the try in onBindViewHolder catches it.
            avatarView.setImageResource(Integer.parseInt(avatar));
        } else {
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, avatarView, avatar);
        }
    }

    private String formatTime(long time) {
        // Messages from today show only HH:mm, and all others show the full date and time. Both
        // the day comparison and the formatting use the device's time zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        if (dayFormat.format(date).equals(dayFormat.format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public long getSessionTabelId() {
        return sessionTabelId;
    }

    public void setSessionTabelId(long sessionTabelId) {
        this.sessionTabelId = sessionTabelId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    /**
     * 页面关闭时停止正在播放的语音
     */
    public void onDestory() {
        // Errors from stopping playback are printed and ignored, so closing the screen carries on.
        try {
            IMVoiceUtil.getInstans(mContext.getApplicationContext()).stopVoice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

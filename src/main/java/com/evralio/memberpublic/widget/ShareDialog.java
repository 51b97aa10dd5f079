/*
 * Offers five share targets for content that the caller sets through the setters before showing
 * the dialog: WeChat friends, WeChat Moments, Sina Weibo, QQ and Qzone. Each button reads url,
 * title, description and the thumbnail fields only when clicked, shows a starting toast, passes
 * them to the matching share helper and dismisses. Both WeChat buttons work only when the
 * application's tag is 1; otherwise they show a not-available toast and the dialog stays open.
 * WeChat and Sina take the thumbnail bitmap, or, when it is null, the first thumbnail URL or an
 * empty string. QQ and Qzone take the whole URL list together with iUiListener.
 */
package com.evralio.memberpublic.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.share.ShareToQQ;
import com.evralio.memberpublic.share.ShareToSina;
import com.evralio.memberpublic.share.ShareToWeiXin;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

/**
 * Share dialog box
 *
 */
public class ShareDialog extends DialogFragment{

    private Bitmap shareBitmap = null;
    private String title = null;
    private String description = null;
    /**
     * When set, WeChat and Sina share this bitmap instead of any URL from thumbImageUrl.
     */
    private Bitmap thumbImage = null;

    /**
     * WeChat and Sina use only the first entry, and a null or empty list gives them an empty
     * string; QQ and Qzone receive the list as it is.
     */
    private ArrayList<String> thumbImageUrl = null;
    private String url = null;

    /**
     * Passed to each QQ and Qzone share helper; it is read at click time, so it must be set before
     * those buttons are pressed.
     */
    private IUiListener iUiListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_dialog_layout, container,
                false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //Wechat Friends
        view.findViewById(R.id.wechatBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any tag other than 1 blocks the WeChat share with a toast and leaves the
                    // dialog open.
                    if(BaseMemberApplication.getInstance().getAppTag() != 1){
                        Toast.makeText(getActivity(), "此功能暂未开放。",Toast.LENGTH_SHORT).show();
                    }else {
                        ShareToWeiXin shareToWeiXin = new ShareToWeiXin(getActivity());
                        Toast.makeText(getActivity(), "正在启动分享...",Toast.LENGTH_LONG).show();
                        if(thumbImage == null){
                            // With no bitmap, the overload taking the activity and an image URL is
                            // used, falling back to the empty string when there is no URL.
                            shareToWeiXin.shareWeb(getActivity(), ShareContent.Scene.WEI_XIN, url, title, description,
                                    (thumbImageUrl != null && !thumbImageUrl.isEmpty()) ? thumbImageUrl.get(0) : "");
                        }else{
                            shareToWeiXin.shareWeb(ShareContent.Scene.WEI_XIN, url, title, description, thumbImage);
                        }
                        // Dismisses only after the share call returns; an exception skips the
                        // dismiss and is just printed.
                        ShareDialog.this.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //WeChat Moments
        view.findViewById(R.id.wxcircleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(BaseMemberApplication.getInstance().getAppTag() != 1){
                        Toast.makeText(getActivity(), "此功能暂未开放。",Toast.LENGTH_SHORT).show();
                    }else {
                        ShareToWeiXin shareToWeiXin = new ShareToWeiXin(getActivity());
                        Toast.makeText(getActivity(), "正在启动分享...",Toast.LENGTH_LONG).show();
                        if(thumbImage == null){
                            // Same as the friends button but with the Moments scene, including the
                            // same app tag check.
                            shareToWeiXin.shareWeb(getActivity(), ShareContent.Scene.CIRCLE, url, title, description,
                                    (thumbImageUrl != null && !thumbImageUrl.isEmpty()) ? thumbImageUrl.get(0) : "");
                        }else{
                            shareToWeiXin.shareWeb(ShareContent.Scene.CIRCLE, url, title, description, thumbImage);
                        }
                        ShareDialog.this.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //Sina Weibo
        view.findViewById(R.id.sinaBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sina has no app tag check and uses the same choice as WeChat: the bitmap
                    // first, then the first URL.
                    ShareToSina shareToSina = new ShareToSina(getActivity());
                    Toast.makeText(getActivity(), "正在启动分享...",Toast.LENGTH_LONG).show();
                    if(thumbImage == null){
                        shareToSina.share(url, title, description,
                                (thumbImageUrl != null && !thumbImageUrl.isEmpty()) ? thumbImageUrl.get(0) : "");
                    }else{
                        shareToSina.share(url, title, description, thumbImage);
                    }
                    ShareDialog.this.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //QQ friends
        view.findViewById(R.id.qqBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ gets the full thumbImageUrl list, even when it is null, along with
                // iUiListener; thumbImage is not used for this target.
                ShareToQQ shareToQQ = new ShareToQQ(getActivity(), iUiListener);
                Toast.makeText(getActivity(), "正在启动分享...",Toast.LENGTH_LONG).show();
                shareToQQ.shareToQQImageAndText(title, description, url, thumbImageUrl);
                ShareDialog.this.dismiss();
            }
        });

        //Qzone
        view.findViewById(R.id.qZonBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the QQ button but calls the Qzone share method.
                ShareToQQ shareToQQ = new ShareToQQ(getActivity(), iUiListener);
                Toast.makeText(getActivity(), "正在启动分享...",Toast.LENGTH_LONG).show();
                shareToQQ.shareToQZoneImageAndText(title, description, url, thumbImageUrl);
                ShareDialog.this.dismiss();
            }
        });

        return view;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    public IUiListener getiUiListener() {
        return iUiListener;
    }

    public void setiUiListener(IUiListener iUiListener) {
        this.iUiListener = iUiListener;
    }

    public ArrayList<String> getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(ArrayList<String> thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}

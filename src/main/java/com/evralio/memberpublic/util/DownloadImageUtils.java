/*
 * Builds signed image download URLs. Each getImageUrl looks up the base address under the key
 * "DOWNLOAD_IMAGE_DURG_106". getUrl then appends the token, appid, the current time in
 * milliseconds and a sign. The picture name comes last, and the sized variant adds a resize
 * directive after it. The sign is the MD5 of four values sorted and concatenated; the secret key
 * is the one value that enters the sign but not the URL.
 */
package com.evralio.memberpublic.util;

import android.text.TextUtils;

import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 从A系统下载图片
 */

public class DownloadImageUtils {

    /**
     * 将名字拼成A系统带签名的图片地址
     */
    public static String getImageUrl(String imageName) {
        String result = getUrl(HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_IMAGE_DURG_106"));

        return result + "&picture=" + imageName;
    }

    /**
     * 将名字拼成A系统带签名的图片地址，并指定缩放宽高
     */
    public static String getImageUrl(String imageName, int w, int h) {
        String result = getUrl(HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_IMAGE_DURG_106"));
        result = result + "&picture=" + imageName;
        // For w=200 and h=100 this appends "&xOssProcess=image/resize,m_mfit,h_100,w_200"; height
        // is written before width.
        result = result + "&xOssProcess=image/resize,m_mfit,h_" + h + ",w_" + w;
        return result;
    }

    /**
     * 为请求地址拼接token、appid、时间和签名参数
     */
    private static String getUrl(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("?");
        sb.append("token=");
        sb.append(getToken());
        sb.append("&appid=");
        sb.append(HttpMethodPublicConstants.getAppId());
        String time = System.currentTimeMillis() + "";
        sb.append("&time=");
        sb.append(time);
        sb.append("&sign=");
        sb.append(getMD5Signature(new String[]{getToken(), HttpMethodPublicConstants.getAppId(), time, HttpMethodPublicConstants.getSecretKey()}));
        return sb.toString();
    }

    private static String getMD5Signature(String[] array) {
        // Sorting uses String natural order, so the order the values are passed in does not
        // matter. The digit-only time sorts before any value that starts with a letter.
        Arrays.sort(array);
        StringBuffer sb = new StringBuffer();
        for (String tmp : array)
            sb.append(tmp);
        return MD5(sb.toString());
    }

    private static String MD5(String str) {
        byte[] btInput = null;
        try {
            btInput = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On this path the sign becomes the text "null", because appending a null String
            // writes "null". Every Java platform supports UTF-8, so the branch is not reached.
            return null;
        }
        return AesUtil.md5(btInput);
    }

    private static String getToken() {
        String token = "";
        // An empty token triggers one reload of the stored user data, and any exception from it is
        // swallowed. If the token is still empty, the method returns "" rather than null.
        if (TextUtils.isEmpty(UserInfo.getInstance().getToken())) {
            try {
                UserInfo.getInstance().restData(BaseMemberApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getToken())) {
            token = UserInfo.getInstance().getToken();
        }
        return token;
    }

}

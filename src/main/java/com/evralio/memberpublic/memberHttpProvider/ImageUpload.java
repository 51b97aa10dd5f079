/*
 * Uploads image files to the server, either the user's avatar or a photo tied to a report, through
 * an OKUploadImageProvider owned by this class. Each upload builds a URL carrying the app ID, a
 * key derived from the secret key and the current time, and the user's token. It then prepares the
 * file through getFiles, which may re-encode the image into a cache file via getImagePath. Success
 * is reported to actionHandle under the caller's httpTag with the raw response string.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.BitmapUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.http.OKUploadImageProvider;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.memberHttp.BaseMemberProvider;
import com.evralio.memberpublic.util.HttpUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**上传图片*/
public class ImageUpload extends BaseMemberProvider {
    /**
     * Built once per instance in the constructor with the same context and listener, and used by
     * both upload methods.
     */
    private OKUploadImageProvider httpClient;
    private Context mContext;
    private HttpActionListener actionHandle;

    public ImageUpload(Context context, HttpActionListener actionHandle) {
        super();
        this.actionHandle = actionHandle;
        mContext = context;
        httpClient = new OKUploadImageProvider(mContext, actionHandle);
    }

    /**
     * 上传头像
     *
     * @param httpTag 请求标志
     * @param file    文件链接
     * @throws Exception 有异常立马throw
     */
    public void uploadMyAvatar(final String httpTag, File file) throws Exception {
        // time feeds only the S value and is not itself added to the URL.
        String time = HttpUtils.getSystemTime();
        String stokenKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("UPLODING_USER_HEAD_7") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + stokenKey+"&T="+ UserInfo.getInstance().getToken();
        // Compression is forced on, so the avatar is always re-encoded by getImagePath whatever
        // its size; a missing file yields an empty map, which is still passed to uploadImage.
        httpClient.uploadImage(httpTag, url, null,null, getFiles("file",file,true), new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag, data);
            }
        });

    }

    /**
     * 上传图片
     *
     * @param httpTag        请求标志
     * @param file           文件链接
     * @param keyParams      key值
     * @param reportId       体检报告id
     * @param isCompress     是否压缩图片
     * @throws Exception 有异常立马throw
     */
    public void uploadImage(final String httpTag, File file, ArrayMap<String, Object> keyParams,String reportId, boolean isCompress) throws Exception {

        String time = HttpUtils.getSystemTime();
        String stokenKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        // reportId is appended by plain string concatenation, so a null value becomes the text
        // null in the query.
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("UP_LOADING_REPORT_PHOTO_22") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + stokenKey+"&T="+ UserInfo.getInstance().getToken()+"&reportID="+reportId;
        // With isCompress false, a 200 KB file (204800 bytes, within 307200) is sent as is, while
        // a 500 KB file still goes through getImagePath.
        ArrayMap<String,File> files = getFiles("file", file, isCompress);
        httpClient.uploadImage(httpTag, url,keyParams, null, files, new DataParse() {
            @Override
            public void onParse(String data) throws Exception {
                actionHandle.handleActionSuccess(httpTag, data);
            }
        });
    }

    /**
     * 获取文件最终地址
     *
     * @param key        关键字
     * @param file       文件
     * @param isCompress 是否压缩图片
     * @return 根据图片大小判断 是否要转换
     */
    private ArrayMap<String, File> getFiles(String key, File file, boolean isCompress) throws Exception{
        ArrayMap<String, File> fileArrayMap = new ArrayMap<>();
        // A file that doesn't exist is dropped without an error, so the caller gets an empty map.
        if (file.exists()) {
            File newFile;
            // The file is sent uncompressed only when compression is off and it is at most 300
            // KB long; File.length() counts bytes, so the limit is scaled by 1024. A larger file
            // is re-encoded even with isCompress false.
            if (!isCompress && file.length() <= 300 * 1024L) {
                newFile = file;
            } else {
                newFile = getImagePath(file.getAbsolutePath());
            }
            fileArrayMap.put(key, newFile);
        }
        return fileArrayMap;
    }

    /**
     * Returns an empty map for a null or empty list and skips files that don't exist; each
     * remaining file gets the same size and compression rule as the single-file version.
     */
    private ArrayMap<String, File> getFiles(String key, List<File> files, boolean isCompress)throws Exception{
        ArrayMap<String, File> fileArrayMap = new ArrayMap<>();
        if (files!=null&&!files.isEmpty()) {
            for (File file : files) {
                if (file.exists()) {
                    File newFile;
                    if (!isCompress && file.length() <= 300 * 1024L) {
                        newFile = file;
                    } else {
                        newFile = getImagePath(file.getAbsolutePath());
                    }
                    fileArrayMap.put(key, newFile);
                }
            }
        }
        return fileArrayMap;
    }
    /**
     * Keeps each entry's own key and skips entries whose file doesn't exist; a null or empty map
     * gives an empty result.
     */
    private ArrayMap<String, File> getFiles(Map<String, File> files, boolean isCompress) throws Exception{
        ArrayMap<String, File> fileArrayMap = new ArrayMap<>();
        if (files!=null&&!files.isEmpty()) {
            for (Map.Entry<String, File > file : files.entrySet()) {
                File value = file.getValue();
                if (value.exists()) {
                    File newFile;
                    if (!isCompress && value.length() <= 300) {
                        newFile = value;
                    } else {
                        newFile = getImagePath(value.getAbsolutePath());
                    }
                    fileArrayMap.put(file.getKey(), newFile);
                }
            }
        }
        return fileArrayMap;
    }

    /**
     * 压缩图片并写入缓存文件
     *
     * @param oldFilePath 图片路径
     * @return 压缩后的文件
     */
    private File getImagePath(String oldFilePath) throws Exception {
        // The bitmap built from the path with bounds 1080 and 1920 is written to a file under
        // PublicConstants.CACHE_FILE_TMP_PATH with the 300L limit; if either step throws, the
        // exception leaves getFiles and then the upload method.
        Bitmap newBitmap = BitmapUtils.equalRatioCompressImage(oldFilePath, 1080, 1920);
        File file = BitmapUtils.compressImageSizeToFile(newBitmap, 300L, PublicConstants.CACHE_FILE_TMP_PATH);
        // Recycled once the file is written because only the file is uploaded; this frees the
        // bitmap's pixels, so it must not be used afterwards.
        newBitmap.recycle();
        return file;
    }
}

/*
 * Lets the user take one photo or pick images from the gallery, copies each chosen image into a
 * cache directory and returns the file paths. initViewFromXML reads the limit and the directory
 * from intent extras, and a button click starts the camera or the picker. onActivityResult gathers
 * the image URIs, copies each through copyToCacheDir and finishes with the list of paths. The
 * camera's media-store entry is tracked in photographUri, kept across recreation, and removed once
 * the camera returns.
 */
package com.evralio.kangs.activity;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.evralio.kangs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选择图片或拍照：最多选 "maxNum" 张，图片复制到 "appImgCacheDir" 目录，
 * 以 RESULT_OK 返回文件路径列表 "resultDate"
 */
public class SelectImgCanPhotographActivity extends BaseKangsActivity {

    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * gallery picker.
     */
    private static final int REQUEST_PHOTOGRAPH = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Upper bound on the number of returned images. The camera path always yields at most one.
     */
    private int maxNum = 1;
    private String appImgCacheDir = null;

    /**
     * 拍照时相机写入的媒体库地址，结果返回后复制到缓存目录再删除
     */
    private Uri photographUri = null;

    @Override
    protected int getLayoutId() {
        return R.layout.kangs_select_img_can_photograph_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Zero or negative extras are clamped to 1, e.g. maxNum=0 allows one image.
        maxNum = Math.max(1, getIntent().getIntExtra("maxNum", 1));
        appImgCacheDir = getIntent().getStringExtra("appImgCacheDir");
        // Without a directory extra, copies go to the app's private cache directory.
        if (TextUtils.isEmpty(appImgCacheDir)) {
            appImgCacheDir = getCacheDir().getAbsolutePath();
        }
        // Restores the pending camera URI if the activity was recreated while the camera was open,
        // so the returning result can still find the photo.
        if (savedInstanceState != null) {
            photographUri = savedInstanceState.getParcelable("photographUri");
        }
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.kangs_select_img_photograph);
        C(R.id.kangs_select_img_gallery);
        C(R.id.kangs_select_img_cancel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity can still read and delete the camera's entry.
        outState.putParcelable("photographUri", photographUri);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.kangs_select_img_photograph) {
                // Creates an empty media-store entry for the camera to write into. Its URI is kept
                // so the image can be copied and the entry deleted afterwards.
                photographUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photographUri);
                startActivityForResult(intent, REQUEST_PHOTOGRAPH);
            } else if (v.getId() == R.id.kangs_select_img_gallery) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Multiple selection is offered only when more than one image is allowed. The
                // result is still cut to maxNum in onActivityResult.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxNum > 1);
                startActivityForResult(intent, REQUEST_GALLERY);
            } else if (v.getId() == R.id.kangs_select_img_cancel) {
                finishActivity();
            }
        } catch (Exception e) {
            // Any failure to start the camera or the picker, such as no app handling the intent,
            // ends in a toast, and this screen stays open.
            exception(e);
            showToast("无法打开相机或相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture deletes the empty media entry that was created before the
        // camera started.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_PHOTOGRAPH) {
                deletePhotographUri();
            }
            return;
        }
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            if (requestCode == REQUEST_PHOTOGRAPH) {
                if (photographUri != null) {
                    uris.add(photographUri);
                }
            } else if (requestCode == REQUEST_GALLERY && data != null) {
                // Multiple picks arrive as ClipData and a single pick as getData(). The loop stops
                // at maxNum, e.g. five picked with maxNum 3 keeps the first three.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount() && uris.size() < maxNum; i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<String> resultDate = new ArrayList<String>();
            for (int i = 0; i < uris.size(); i++) {
                // The index keeps file names distinct within one batch, even when the millisecond
                // clock has not changed between copies.
                String filePath = copyToCacheDir(uris.get(i), i);
                // Images that could not be read, or that copied as empty, are skipped; the rest
                // are still returned.
                if (filePath != null) {
                    resultDate.add(filePath);
                }
            }
            if (requestCode == REQUEST_PHOTOGRAPH) {
                // The photo now exists as the cache copy, so its media entry is deleted.
                deletePhotographUri();
            }
            // If nothing could be copied, the screen stays open with a toast instead of returning
            // an empty list.
            if (resultDate.isEmpty()) {
                showToast("获取图片失败");
                return;
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("resultDate", resultDate);
            setResult(RESULT_OK, intent);
            finishActivity();
        } catch (Exception e) {
            exception(e);
            showToast("获取图片失败");
        }
    }

    /**
     * 把图片复制到缓存目录，返回文件路径；读取失败返回 null
     */
    private String copyToCacheDir(Uri uri, int index) throws Exception {
        File dir = new File(appImgCacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        // File names take the form <current millis>_<index>.jpg inside the target directory.
        File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        // The nested finally blocks close the output before the input, and still close the input
        // if opening the output fails.
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        // A zero-length copy means nothing was read, so the file is deleted and null is returned.
        if (file.length() <= 0) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletion errors are only logged. The field is cleared either way, so a later result cannot
     * try to delete the same entry again.
     */
    private void deletePhotographUri() {
        try {
            if (photographUri != null) {
                getContentResolver().delete(photographUri, null, null);
            }
        } catch (Exception e) {
            exception(e);
        }
        photographUri = null;
    }

    /**
     * Left empty, so this screen takes no action of its own when userDownLine is called.
     */
    @Override
    protected void userDownLine() {

    }
}

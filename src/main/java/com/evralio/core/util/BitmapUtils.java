/*
 * Shrinks images in two ways: lowering JPEG quality until the encoded size fits a kilobyte limit,
 * or downsampling an image file to fit a width and height box. Both size-limited methods share
 * compressToBytes, and return either a decoded Bitmap or a new file named by timestamp.
 */
package com.evralio.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class BitmapUtils {

    /**
     * 按质量压缩成 JPEG，直到不超过 maxSizeKb，返回压缩后的图片
     */
    public static Bitmap compressImageSize(Bitmap bitmap, int maxSizeKb) {
        byte[] bytes = compressToBytes(bitmap, maxSizeKb);
        // Decoding the JPEG bytes gives back a bitmap with the same pixel size; only the quality
        // loss from compression remains.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 按质量压缩成 JPEG 并写入 dirPath 下的新文件
     */
    public static File compressImageSizeToFile(Bitmap bitmap, long maxSizeKb, String dirPath) throws Exception {
        byte[] bytes = compressToBytes(bitmap, maxSizeKb);
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The directory is created before the file is opened, so FileOutputStream does not
            // fail on a missing parent.
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 等比例缩放图片文件，使宽高不超过 maxWidth、maxHeight（不大于 0 时不限制）
     */
    public static Bitmap equalRatioCompressImage(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A missing or unreadable file leaves the dimensions non-positive, and the method returns
        // null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = 1f;
        // Scaling applies only when both limits are positive, and it never enlarges. For example,
        // a 4000x3000 file in a 1000x1000 box gives scale min(1, 0.25, 0.333) = 0.25.
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        }
        // 先按2的倍数采样减少内存，再精确缩放
        int sampleSize = 1;
        // The sample size doubles while one more halving would still stay at or above the target.
        // For 4000x3000 at scale 0.25, it goes 2, then 4, and stops before 8, decoding about
        // 1000x750.
        while (width / (sampleSize * 2) >= width * scale && height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // With scale 1 the loop never moves past 1, so the full-size decode is returned.
        if (bitmap == null || scale >= 1f) {
            return bitmap;
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        // In the 4000x3000 example, the sampled decode already matches 1000x750, so no rescale
        // happens.
        if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
            return bitmap;
        }
        Bitmap result = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        // createScaledBitmap can return the same bitmap, so the source is recycled only when a new
        // one was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 图片转成 JPEG 字节
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, but the output is still lossy JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static byte[] compressToBytes(Bitmap bitmap, long maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 per pass and stops at 10 even if the result is still too big. Size
        // is compared in whole kilobytes, so up to 1023 extra bytes pass. For example, a 200 KB
        // limit with 350, 250 and 190 KB at qualities 100, 90 and 80 stops at 80.
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            // reset discards the previous attempt, so each pass measures a single encoding.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}

/*
 * Reads and writes UTF-8 text files at a given directory path, and stores Java-serialized objects
 * in the app's private files directory. The read methods return null for a missing file, and every
 * I/O error is passed on to the caller.
 */
package com.evralio.core.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件读写
 */
public class FileHelper {

    /**
     * 把文本追加写入 dirPath/fileName，目录不存在时创建
     */
    public static void saveStringToFile(String dirPath, String fileName, String text) throws Exception {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is opened in append mode, so repeated saves add to the existing text and never
        // truncate it.
        FileOutputStream out = new FileOutputStream(new File(dir, fileName), true);
        try {
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 读取 dirPath/fileName 的全部文本，文件不存在时返回 null
     */
    public static String getStringFromFile(String dirPath, String fileName) throws Exception {
        File file = new File(dirPath, fileName);
        // Returns null rather than an empty string, so callers can tell a missing file from an
        // empty one.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks and decodes once at the end, so multi-byte UTF-8
            // characters split across chunks stay intact.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 把可序列化对象保存到应用私有目录下的 fileName
     */
    public static void saveEntity(Context context, Object entity, String fileName) throws Exception {
        // MODE_PRIVATE replaces any earlier content. The entity and everything it references must
        // be Serializable, or writeObject throws.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
        try {
            out.writeObject(entity);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 从应用私有目录下的 fileName 读出对象，文件不存在时返回 null
     */
    public static <T> T getEntity(Context context, String fileName) throws Exception {
        File file = context.getFileStreamPath(fileName);
        if (file == null || !file.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
        try {
            // The cast is unchecked, so a stored object of another type fails with
            // ClassCastException where the caller assigns it.
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }
}

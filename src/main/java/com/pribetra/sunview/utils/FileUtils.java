/*
 * Copies a file from app storage into a public external directory and then asks the media scanner
 * to index it; writeStream does the byte copy.
 */
package com.pribetra.sunview.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 把私有目录的文件复制到公共目录 dirType/subFolder/fileName 下，overwrite为false时已存在的文件不覆盖
     */
    public static boolean copySinglePrivateToDownload(Context context, String srcPath, String fileName, String dirType, String subFolder, boolean overwrite) {
        File src = new File(srcPath);
        // Returns false early when the source is missing or is a directory.
        if (!src.isFile()) {
            return false;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(dirType), subFolder);
        // mkdirs also creates missing parent folders; this returns false only when the folder is
        // absent and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File dest = new File(dir, fileName);
        // An existing file with overwrite off counts as success, and nothing is copied.
        if (dest.exists() && !overwrite) {
            return true;
        }
        // try-with-resources closes the input stream. Any exception, including a destination that
        // cannot be opened, returns false and skips the scan.
        try (InputStream in = new FileInputStream(src)) {
            writeStream(in, dest);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 通知媒体库，让文件出现在下载目录中
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return true;
    }

    /* 把输入流写入文件 */
    static void writeStream(InputStream in, File dest) throws IOException {
        // Closes only the output stream; the caller closes the input.
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            // Each pass writes only len bytes: a 10000-byte file goes out as 8192 bytes, then 1808
            // bytes, and read then returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}

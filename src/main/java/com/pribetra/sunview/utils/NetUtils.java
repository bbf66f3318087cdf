/*
 * Wraps one shared OkHttp client for two blocking calls: posting a JSON body and reading the reply
 * text, and downloading a URL's content to a file. Neither throws to the caller. A non-2xx status,
 * a missing body or any exception is turned into "" or false, after the stack trace is printed.
 */
package com.pribetra.sunview.utils;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetUtils {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Shared by both calls, so both get the same timeouts: 10 s to connect and 20 s between reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * POST json到url，返回应答内容，任何失败返回""
     */
    public static String okhttpRequest(String url, String json) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        // try-with-resources closes the response on every path, including the early returns.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return "";
            }
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 下载图片保存到path，目录不存在时创建，返回是否成功
     */
    public static boolean downloadImg(String url, String path) {
        File file = new File(path);
        // The body goes to path + ".tmp" first, so the file at path only appears once the whole
        // download has been written.
        File tmp = new File(path + ".tmp");
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = response.body().byteStream()) {
                    FileUtils.writeStream(in, tmp);
                }
            }
            // The rename's result is the return value, so a failed rename also reports false.
            return tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written temp file after a failure.
            tmp.delete();
            return false;
        }
    }
}

/*
 * Downloads a URL asynchronously through the shared HTTP client and streams the body into a file
 * under external storage, reporting progress, success or failure to a listener. Network reads run
 * on the client's callback thread, but every listener call is posted to the main-thread Handler,
 * so listeners may update views directly. One lazily created instance is shared by all callers.
 */
package com.wk.mobilesign.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tellafen.identity.wk.httpNew.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件到外部存储下的 saveDir 目录，结果在主线程回调
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * 以 url 的最后一段为文件名
     */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        // The name is everything after the last slash; a URL without a slash gives lastIndexOf -1
        // and so uses the whole URL, and a URL ending in a slash gives an empty name.
        download(url, saveDir, listener, url.substring(url.lastIndexOf("/") + 1));
    }

    public void download(String url, final String saveDir, final OnDownloadListener listener, final String fileName) {
        Request request = new Request.Builder().url(url).build();
        HttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx responses are closed here because this early return skips the finally
                // block below.
                if (!response.isSuccessful()) {
                    response.close();
                    failed(listener);
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                File file = new File(dir, fileName);
                try (InputStream is = response.body().byteStream()) {
                    // The directories must exist before the FileOutputStream opens, or opening
                    // fails when saveDir is new.
                    dir.mkdirs();
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    try (OutputStream fos = new FileOutputStream(file)) {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Progress is a percentage of the declared length, e.g. 4096 of 16384
                            // bytes gives 25; contentLength is -1 when unknown, so progress then
                            // stays 0 until success is reported.
                            final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (IOException e) {
                    // Removes the partly written file so a failed download leaves no truncated
                    // copy behind.
                    file.delete();
                    failed(listener);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void failed(final OnDownloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    public interface OnDownloadListener {
        //下载成功
        void onDownloadSuccess();

        //下载进度
        void onDownloading(int progress);

        //下载失败
        void onDownloadFailed();
    }
}

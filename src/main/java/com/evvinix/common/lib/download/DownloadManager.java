/*
 * Downloads a URL into a local file and reports the result through an OnDownloadListener. The
 * target is either the given full path or a cache-directory file named from fileName and ".zip".
 * If that file already exists, success is reported at once on the caller's thread and no request
 * is made. Otherwise the request is queued on a shared OkHttpClient, and the failure, progress and
 * success callbacks then run on OkHttp's dispatcher threads. activeDownloads counts queued
 * transfers; a new call is refused while three or more are counted.
 */
package com.evvinix.common.lib.download;

import android.text.TextUtils;

import com.evvinix.common.lib.utils.CommonUtils;

import shared.text.format.helper.AnalyticsParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class DownloadManager {
    /**
     * Set once by the static block when the class is first used, so CommonUtils.getApplication()
     * must already return the application at that point.
     */
    public final static String cacheDir;
    public static DownloadManager instance;
    public final OkHttpClient httpClient;

    // Atomic, since transfers finish on OkHttp's dispatcher threads.
    public static final AtomicInteger activeDownloads = new AtomicInteger();

    static {
        cacheDir = CommonUtils.getApplication().getCacheDir().getPath();
    }

    public DownloadManager() {
        //创建okHttpClient对象
        httpClient = new OkHttpClient();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static DownloadManager getInstance() {
        if(instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    public void download(final String url,final String fileName ,final OnDownloadListener listener,boolean isFullPath) {
        // A refusal does no file check and sends no request; the listener only gets the failure
        // message.
        if(activeDownloads.get() >= 3){
            listener.onDownloadFailed("下载次数过多");
            return;
        }
        final File targetFile;
        if(isFullPath){
            targetFile = new File(fileName);
        }else {
            targetFile = new File(cacheDir, AnalyticsParams.concat(fileName, ".zip"));
        }

        // Any existing file counts as finished, so success comes back on the caller's thread with
        // the file's path and the given url.
        String path = targetFile.exists() ? targetFile.getPath() : null;
        if(!TextUtils.isEmpty(path)){
            listener.onDownloadSuccess(path,url);
            return;
        }
        // Counted before the call is queued; onFailure or the finally block in onResponse gives
        // the count back once per transfer.
        activeDownloads.incrementAndGet();
        //创建一个Request
        final Request request = new Request.Builder().url(url).build();
        //new call
        Call call = httpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                listener.onDownloadFailed("下载异常");
                activeDownloads.decrementAndGet();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;

                try {
                    // A non-2xx status is thrown here so that it takes the same delete-and-fail
                    // path as a broken stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().source().inputStream();
                    // OkHttp returns -1 when the length is unknown, which turns off the progress
                    // reports below.
                    long length = response.body().contentLength();
                    // Creates or truncates the target file; nothing is written until the status
                    // has passed the check above.
                    fos = new FileOutputStream(targetFile);

                    int len = 0;
                    long total = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        // 1.0f forces float division, so 1024 of 4096 bytes gives 25. Long
                        // division would stay 0 until the end. With no known length (-1) there
                        // is no percentage to report.
                        if (length > 0) {
                            listener.onDownloadProgress((int)(1.0f*total/length*100),call.request().url().toString());
                        }
                    }
                    fos.flush();

                    // Success is reported after flush but before the streams are closed in
                    // finally.
                    listener.onDownloadSuccess(targetFile.getPath(),call.request().url().toString());
                }catch(Exception e){
                    e.printStackTrace();
                    // A partial file would be taken as cached by the next call.
                    targetFile.delete();
                    listener.onDownloadFailed("下载异常");
                } finally {
                    activeDownloads.decrementAndGet();
                    if(is != null) {
                        try {
                            is.close();
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(fos != null) {
                        try {
                            fos.close();
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Callbacks may run on the caller's thread (refused or cached) or on an OkHttp thread (network
     * result), so implementations must not assume one thread.
     */
    public interface OnDownloadListener {
        void onDownloadFailed(String msg);

        void onDownloadProgress(int progress,String key);

        void onDownloadSuccess(String path,String url);
    }
}

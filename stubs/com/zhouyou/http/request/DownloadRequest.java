// Stand-in for RxEasyHttp's request.DownloadRequest (library not served), under the names the callers
// use: a(String) = savePath, b(String) = saveName, a(long) = readTimeOut (ms), a(DownloadCallback) =
// execute. GETs the URL on a background thread into savePath/saveName, reporting progress, then the
// file's path, on the main thread.
package com.zhouyou.http.request;

import com.zhouyou.http.b;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.DownloadCallback;

public class DownloadRequest {
    private static final long REFRESH_MS = 200;
    private final String url;
    private String savePath;
    private String saveName;
    private long readTimeOut;

    public DownloadRequest(String url) {
        b.getContext();
        this.url = url;
    }

    /** savePath */
    public DownloadRequest a(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /** saveName */
    public DownloadRequest b(String saveName) {
        this.saveName = saveName;
        return this;
    }

    /** readTimeOut, in milliseconds */
    public DownloadRequest a(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public <T> Disposable a(final DownloadCallback<T> callback) {
        final HttpTask task = new HttpTask();
        task.onMain(callback::onStart);
        task.run(() -> {
            try {
                final File file = download(task, callback);
                task.post(() -> callback.onSuccess(file.getPath()));
            } catch (Throwable e) {
                final ApiException error = ApiException.handleException(e);
                task.post(() -> callback.onError(error));
            }
        });
        return task;
    }

    private File download(HttpTask task, DownloadCallback<?> callback) throws IOException, ApiException {
        OkHttpClient client = b.getOkHttpClient();
        if (readTimeOut > 0) {
            client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        }
        Request request = new Request.Builder().url(b.requestUrl(url)).get().build();
        try (Response response = task.track(client.newCall(request)).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), ("HTTP " + response.code() + " " + response.message()).trim());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new ApiException(ApiException.UNKNOWN, "body is null");
            }
            File dir = new File(savePath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = new File(dir, saveName);
            final long total = body.contentLength();
            long done = 0;
            long lastRefresh = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastRefresh >= REFRESH_MS && done != total) {
                        lastRefresh = now;
                        final long current = done;
                        task.post(() -> callback.onProgress(current, total, false));
                    }
                }
            }
            final long size = done;
            task.post(() -> callback.onProgress(size, total > 0 ? total : size, true));
            return file;
        }
    }
}

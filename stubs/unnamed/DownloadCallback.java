// Stand-in for RxEasyHttp's callback.DownloadProgressCallBack<T> (library not served), under the names
// the callers use: onProgress = update(bytesRead, contentLength, done), onSuccess(path) = onComplete(path).
// Called on the main thread.
package unnamed;

import com.zhouyou.http.exception.ApiException;

public abstract class DownloadCallback<T> {
    public abstract void onStart();

    public abstract void onProgress(long currentSize, long totalSize, boolean done);

    public abstract void onSuccess(String path);

    public abstract void onError(ApiException e);
}

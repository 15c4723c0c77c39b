// Part of the stand-in for RxEasyHttp (library not served): one running request. Runs the work on a
// background thread and hands results to the main looper, or, for a sync request, runs the work and
// every callback on the caller's thread before it returns; as a Disposable it cancels the OkHttp call
// and drops any later callback.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;

final class HttpTask implements Disposable {
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-stand-in");
        t.setDaemon(true);
        return t;
    });

    private volatile boolean disposed;
    private volatile Call call;
    private final boolean sync;

    HttpTask() {
        this(false);
    }

    HttpTask(boolean sync) {
        this.sync = sync;
    }

    /** Runs r on the main thread: at once if already there (or sync), else posted. */
    void onMain(Runnable r) {
        if (sync || Looper.myLooper() == Looper.getMainLooper()) {
            if (!disposed) {
                r.run();
            }
        } else {
            post(r);
        }
    }

    /** Posts r to the main looper (runs it at once if sync); it is dropped if the task is disposed by then. */
    void post(Runnable r) {
        if (sync) {
            onMain(r);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!disposed) {
                r.run();
            }
        });
    }

    void run(Runnable work) {
        if (sync) {
            work.run();
        } else {
            IO.execute(work);
        }
    }

    Call track(Call c) {
        call = c;
        if (disposed) {
            c.cancel();
        }
        return c;
    }

    @Override
    public void dispose() {
        disposed = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}

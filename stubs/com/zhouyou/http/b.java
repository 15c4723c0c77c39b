// Stand-in for RxEasyHttp's com.zhouyou.http.EasyHttp (library not served), under the names the callers
// use: d(url) = post(url), f(url) = downLoad(url), a(disposable) = cancelSubscription. Requests go through
// one OkHttp client carrying the interceptors added here. When the System property
// "employee.api.server" is set (e.g. "http://127.0.0.1:1234"), every request goes to that
// scheme://host:port, keeping the path and query of the URL the app names.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;

import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.f;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class b {
    public static final String SERVER_PROPERTY = "employee.api.server";
    private static final long DEFAULT_TIMEOUT_MS = 60_000;

    private static Application sContext;
    private static volatile b instance;

    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private volatile OkHttpClient client;

    private b() {
    }

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new ExceptionInInitializerError("请先在全局Application中调用 EasyHttp.init() 初始化！");
        }
        return sContext;
    }

    public static b getInstance() {
        if (instance == null) {
            synchronized (b.class) {
                if (instance == null) {
                    instance = new b();
                }
            }
        }
        return instance;
    }

    public b addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
            client = null;
        }
        return this;
    }

    public static OkHttpClient getOkHttpClient() {
        b http = getInstance();
        OkHttpClient c = http.client;
        if (c == null) {
            synchronized (http) {
                if (http.client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                            .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                            .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    for (Interceptor i : http.interceptors) {
                        builder.addInterceptor(i);
                    }
                    http.client = builder.build();
                }
                c = http.client;
            }
        }
        return c;
    }

    /** The URL a request really goes to (see the class comment). */
    public static HttpUrl requestUrl(String url) {
        HttpUrl named = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return named;
        }
        HttpUrl target = HttpUrl.get(server);
        return named.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /** post(url) */
    public static f d(String url) {
        return new f(url);
    }

    /** downLoad(url) */
    public static DownloadRequest f(String url) {
        return new DownloadRequest(url);
    }

    /** cancelSubscription(disposable) */
    public static void a(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

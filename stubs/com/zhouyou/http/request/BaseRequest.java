// Stand-in for RxEasyHttp's request.BaseRequest (library not served): the execute overloads shared by the
// verb requests, under the names the callers use: a(Type)/a(Class) = execute(..) -> Observable,
// a(StringCallback) = execute(CallBack) -> Disposable, and the protected a(..) taking the proxies.
// The response body is parsed into the proxy's envelope W<R>: for R = String the whole body is the data;
// otherwise Gson reads W<R>, whose isOk() must hold (else ApiException(code, msg)). Non-2xx HTTP answers
// fail with ApiException(HTTP status). Callbacks come on the main thread, a sync request's on the caller's.
package com.zhouyou.http.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhouyou.http.b;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.CommonResultCallback;
import unnamed.CommonResultTypeProvider;
import unnamed.StringCallback;

public abstract class BaseRequest {
    protected final String url;
    protected boolean syncRequest;
    private final Context context;

    protected BaseRequest(String url) {
        this.context = b.getContext();
        this.url = url;
    }

    /** The request for the real URL: method and body. */
    protected abstract Request.Builder build(HttpUrl url);

    public <T> Observable<T> a(Type type) {
        return a(new CommonResultTypeProvider<ApiResult<T>, T>(type) {
        });
    }

    public <T> Observable<T> a(Class<T> clazz) {
        return a(new CommonResultTypeProvider<ApiResult<T>, T>(clazz) {
        });
    }

    public <T> Disposable a(StringCallback<T> callBack) {
        return a(new CommonResultCallback<ApiResult<T>, T>(callBack) {
        });
    }

    protected <T> Observable<T> a(CommonResultTypeProvider<? extends ApiResult<T>, T> proxy) {
        final Type type = proxy.getType();
        Observable<T> observable = Observable.fromCallable(() -> this.<T>parse(fetch(new HttpTask()), type));
        if (!syncRequest) {
            observable = observable.subscribeOn(Schedulers.io());
        }
        HttpTask main = new HttpTask();
        return observable.observeOn(Schedulers.from(main::post));
    }

    protected <T> Disposable a(CommonResultCallback<? extends ApiResult<T>, T> proxy) {
        final StringCallback<T> callBack = proxy.getCallBack();
        final Type type = proxy.getType();
        final HttpTask task = new HttpTask(syncRequest);
        task.onMain(() -> {
            // With no network the library reports completion at once (the request still goes out).
            if (!networkAvailable() && callBack != null) {
                callBack.onCompleted();
            }
            if (callBack != null) {
                callBack.onStart();
            }
        });
        task.run(() -> {
            final T data;
            try {
                data = parse(fetch(task), type);
                if (data == null) {
                    throw new NullPointerException("The mapper function returned a null value.");
                }
            } catch (Throwable e) {
                final ApiException error = ApiException.handleException(e);
                task.post(() -> {
                    if (callBack != null) {
                        callBack.onError(error);
                    }
                });
                return;
            }
            task.post(() -> {
                if (callBack != null) {
                    callBack.onSuccess(data);
                    callBack.onCompleted();
                }
            });
        });
        return task;
    }

    private String fetch(HttpTask task) throws IOException, ApiException {
        Request request = build(b.requestUrl(url)).build();
        try (Response response = task.track(b.getOkHttpClient().newCall(request)).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), ("HTTP " + response.code() + " " + response.message()).trim());
            }
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String json, Type type) throws ApiException {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .serializeNulls().create();
        ApiResult<T> result = new ApiResult<>();
        result.setCode(-1);
        Class<?> wrapper = (Class<?>) ((ParameterizedType) type).getRawType();
        if (!ApiResult.class.isAssignableFrom(wrapper)) {
            result.setMsg("ApiResult.class.isAssignableFrom(cls) err!!");
        } else {
            Class<?> dataClass = Utils.getClass(((ParameterizedType) type).getActualTypeArguments()[0], 0);
            Class<?> rawType = Utils.getClass(type, 0);
            if (!List.class.isAssignableFrom(rawType) && dataClass.equals(String.class)) {
                result.setData((T) json);
                result.setCode(0);
            } else {
                ApiResult<T> parsed = gson.fromJson(json, type);
                if (parsed != null) {
                    result = parsed;
                } else {
                    result.setMsg("json is null");
                }
            }
        }
        if (!result.isOk()) {
            throw new ApiException(result.getCode(), result.getMsg());
        }
        return result.getData();
    }

    private boolean networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

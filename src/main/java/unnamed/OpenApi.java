/*
 * Fetches the open token through HttpHelper.fetchOpenToken with no parameters, either on the
 * calling thread or asynchronously, as the caller chooses.
 */
package unnamed;

import java.util.HashMap;

import io.reactivex.disposables.Disposable;

/**
 * The open token: fetched from getOpenTokenUrl and stored (HttpHelper.fetchOpenToken); it goes out
 * as the Authorization header of every later request.
 */
public class OpenApi {
    private static volatile OpenApi instance;

    private OpenApi() {
    }

    public static OpenApi getInstance() {
        if (instance == null) {
            synchronized (OpenApi.class) {
                if (instance == null) {
                    instance = new OpenApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Token. sync true runs the request on the calling thread (AuthInterceptor, already off the
     * main thread), and the subscriber is called there before it returns.
     */
    public Disposable getOpenToken(boolean sync, RequestSubscriber<String> subscriber) {
        // A fresh empty map is made for each call; with sync false the subscriber runs later, so
        // the caller must not expect the token once this returns.
        return HttpHelper.fetchOpenToken(ApiUrls.getOpenTokenUrl, new HashMap<>(), sync, subscriber);
    }
}

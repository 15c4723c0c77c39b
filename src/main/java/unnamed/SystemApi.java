/*
 * Holds the app version check, reached through a lazily created shared instance guarded by
 * double-checked locking. getAppVersion puts the asking app's type into a fresh map and hands it
 * to HttpHelper.request with both flags false, the same as the booth and news calls.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * 系统设置: the app version check.
 */
public class SystemApi {
    private static volatile SystemApi instance;

    private SystemApi() {
    }

    public static SystemApi getInstance() {
        if (instance == null) {
            synchronized (SystemApi.class) {
                if (instance == null) {
                    instance = new SystemApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取App版本 | 获取App更新信息; type says which app asks.
     */
    public <T> Disposable getAppVersion(Context context, int type, ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return HttpHelper.request(context, ApiUrls.getAppVersionUrl, params, false, false, callback);
    }
}

/*
 * Requests an SMS code through HttpHelper.request, passing the caller's params unchanged and
 * showing loading; the returned Disposable cancels the request.
 */
package unnamed;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * Member calls (SMS codes). Lazy singleton; requires a user token like StaffApi.
 */
public class MemberApi {
    /**
     * volatile so the double-checked lock publishes a fully built instance.
     */
    private static volatile MemberApi instance;

    private MemberApi() {
    }

    public static MemberApi getInstance() {
        if (instance == null) {
            synchronized (MemberApi.class) {
                if (instance == null) {
                    instance = new MemberApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取短信验证码 {mobile}
     */
    public <T> Disposable getSmsCode(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.getSmsCodeUrl, params, true, true, callback);
    }
}

/*
 * Binds a staff card by passing the caller's params straight to HttpHelper.request with loading
 * shown; the returned Disposable cancels the call and is null when there is no user token.
 */
package unnamed;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * Calls on the first (staff) card. Lazy singleton; requires a user token like StaffApi.
 */
public class FirstCardApi {
    /**
     * volatile for the double-checked lock in getInstance.
     */
    private static volatile FirstCardApi instance;

    private FirstCardApi() {
    }

    public static FirstCardApi getInstance() {
        if (instance == null) {
            synchronized (FirstCardApi.class) {
                if (instance == null) {
                    instance = new FirstCardApi();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定员工卡 {yzm, cardno}
     */
    public <T> Disposable bindStaffCard(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.bindStaffCardUrl, params, true, true, callback);
    }
}

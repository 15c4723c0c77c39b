/*
 * Wraps the store-account endpoints: each method hands its URL, params and callback to
 * ApiRequestHelper.request and returns the resulting Disposable so the caller can cancel the
 * request. The fifth argument is the loading flag, fixed per call except where needLoading is
 * taken from the caller.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Store-account (errand) calls, through ApiRequestHelper with the ErrandApiResult envelope. The
 * stored store token goes along as "token"; calls that need it show the store-login dialog when
 * there is none. Lazy singleton, like StaffApi.
 */
public class AccountApi {
    /**
     * volatile so that, under double-checked locking, a thread that sees the instance also sees it
     * fully constructed.
     */
    private static volatile AccountApi instance;

    private AccountApi() {
    }

    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi();
                }
            }
        }
        return instance;
    }

    /**
     * 门店账号密码登录: userName, password (encrypted).
     */
    public <T> Disposable checkLoginByPwd(Context context, Map<String, Object> params, CodeMessageCallback<T> callback) {
        // Login and logout pass false as the fourth argument, where the store calls below pass
        // true.
        return ApiRequestHelper.request(context, ApiUrls.adminLoginUrl, params, false, true, callback);
    }

    /**
     * 门店账号退出登录
     */
    public <T> Disposable loginOut(Context context, boolean needLoading, CodeMessageCallback<T> callback) {
        // Logout sends no parameters, but an empty map is still passed.
        Map<String, Object> params = new HashMap<>();
        return ApiRequestHelper.request(context, ApiUrls.adminLogoutUrl, params, false, needLoading, callback);
    }

    /**
     * 获取店铺信息
     */
    public <T> Disposable getStore(Context context, Map<String, Object> params, boolean needLoading, CodeMessageCallback<T> callback) {
        return ApiRequestHelper.request(context, ApiUrls.getStoreUrl, params, true, needLoading, callback);
    }

    /**
     * 发送配送单
     */
    public <T> Disposable callDelivery(Context context, Map<String, Object> params, CodeMessageCallback<T> callback) {
        return ApiRequestHelper.request(context, ApiUrls.callDeliveryUrl, params, true, true, callback);
    }

    /**
     * 获取配送列表: status, pageIndex, pageSize.
     */
    public <T> Disposable getDeliveryList(Context context, Map<String, Object> params, CodeMessageCallback<T> callback) {
        // The list loads without the loading indicator, unlike the other store calls.
        return ApiRequestHelper.request(context, ApiUrls.getDeliveryListUrl, params, true, false, callback);
    }

    /**
     * 取消配送单: orderCode.
     */
    public <T> Disposable cancelDelivery(Context context, Map<String, Object> params, CodeMessageCallback<T> callback) {
        return ApiRequestHelper.request(context, ApiUrls.cancelDeliveryUrl, params, true, true, callback);
    }
}

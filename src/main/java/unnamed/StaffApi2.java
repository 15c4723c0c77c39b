/*
 * Wraps each staff-account and home-content endpoint as a one-line call to HttpHelper.request.
 * Screens get a Disposable back and receive results through their ApiCallback. One shared instance
 * comes from getInstance, and the class keeps no other state. Callers build the field map for most
 * calls; the calls without parameters send an empty map, and the booth and news calls fill in
 * their single field themselves. Only the address and the two boolean flags differ between
 * methods, so those flags are what to check when a call is added or moved.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Staff account calls (login, register, passwords, lock, my info) and the home content, at the
 * ApiUrls addresses. Calls marked required need a user token: without one the login dialog shows
 * and null is returned.
 */
public class StaffApi2 {
    /**
     * Volatile, so that a thread reading a non-null value in getInstance sees a fully constructed
     * object; without it, the unlocked first check could see a partly published instance.
     */
    private static volatile StaffApi2 instance;

    private StaffApi2() {
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test, made under the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static StaffApi2 getInstance() {
        if (instance == null) {
            synchronized (StaffApi2.class) {
                if (instance == null) {
                    instance = new StaffApi2();
                }
            }
        }
        return instance;
    }

    /**
     * 员工登录 {mobile, passWord}
     */
    public <T> Disposable login(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // The third flag is false here, as for the other login, registration and password-reset
        // steps below; the fourth flag is true.
        return HttpHelper.request(context, ApiUrls.loginUrl, params, false, true, callback);
    }

    /**
     * 验证码 {identityCard, mobile}
     */
    public <T> Disposable getVerificationCode(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.getVerifyCodeUrl, params, false, true, callback);
    }

    /**
     * 注册 验证短信验证码 {identityCard, mobile, yzm}
     */
    public <T> Disposable registerNext(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.registerNextUrl, params, false, true, callback);
    }

    /**
     * 注册 设置密码 {identityCard, mobile, yzm, password}
     */
    public <T> Disposable registerEnd(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.registerEndUrl, params, false, true, callback);
    }

    /**
     * 忘记密码 验证短信验证码 {identityCard, mobile, yzm}
     */
    public <T> Disposable resetPasswordNext(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.resetPasswordNextUrl, params, false, true, callback);
    }

    /**
     * 忘记密码 设置密码 {identityCard, mobile, yzm, password}
     */
    public <T> Disposable resetPassword(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.resetPasswordUrl, params, false, true, callback);
    }

    /**
     * 解锁 {password}
     */
    public <T> Disposable unlock(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        // The first call with the third flag true. The same pair (true, true) is used by logout
        // and modifyPassword, the calls that act on the signed-in account.
        return HttpHelper.request(context, ApiUrls.unlockUrl, params, true, true, callback);
    }

    /**
     * 获取我的信息
     */
    public <T> Disposable getMyInfo(Context context, ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // An empty map is passed rather than null. This is the only account call with the fourth
        // flag false, the same as the booth and news calls below.
        return HttpHelper.request(context, ApiUrls.myInfoUrl, params, true, false, callback);
    }

    /**
     * 退出登录
     */
    public <T> Disposable logout(Context context, ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        return HttpHelper.request(context, ApiUrls.logoutUrl, params, true, true, callback);
    }

    /**
     * 修改密码 {oldPassword, password}
     */
    public <T> Disposable modifyPassword(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        return HttpHelper.request(context, ApiUrls.modifyPasswordUrl, params, true, true, callback);
    }

    /**
     * 获取展厅列表 of the given key
     */
    public <T> Disposable getBoothList(Context context, String key, ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        // The key goes in unchanged, so a null key is put into the map as a null value, which
        // HashMap allows.
        params.put("key", key);
        return HttpHelper.request(context, ApiUrls.getBoothListUrl, params, false, false, callback);
    }

    /**
     * 获取新闻资讯 详情 of the given id
     */
    public <T> Disposable getNewsDetail(Context context, int id, ApiCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return HttpHelper.request(context, ApiUrls.getNewsDetailUrl, params, false, false, callback);
    }
}

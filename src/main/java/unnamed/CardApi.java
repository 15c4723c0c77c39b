/*
 * Requests the staff consume code, and checks one, through HttpHelper, adapting HttpHelper's
 * SimpleApiCallback to the HttpCallback each caller passes. A failure reaches the caller as
 * onResponse with the server's code, message and data, then onError; a success arrives as
 * onResponse with code 0 and an empty message, then onSuccess. onFinish is forwarded as is.
 */
package unnamed;

import android.content.Context;

import com.dorvizo.employee.main.modle.bean.my.CheckConsumeCodeBean;
import com.dorvizo.employee.main.modle.bean.my.ConsumeCodeBean;

import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * Older API of the staff card's consume codes (used by PaymentCodeActivity): the same calls as
 * StaffApi's pair, answered through an HttpCallback.
 */
public class CardApi {
    /**
     * Created on the first getInstance call; volatile for the double-checked lock.
     */
    private static volatile CardApi instance;

    private CardApi() {
    }

    public static CardApi getInstance() {
        if (instance == null) {
            synchronized (CardApi.class) {
                if (instance == null) {
                    instance = new CardApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取员工消费码
     */
    public Disposable getConsumeCode(Context context, Map<String, Object> params, boolean showLoading, HttpCallback<ConsumeCodeBean> callback) {
        // The caller's showLoading goes in as the fifth argument, the loading flag.
        return HttpHelper.request(context, ApiUrls.getStaffConsumeCodeUrl, params, true, showLoading, new SimpleApiCallback<ConsumeCodeBean>() {
            @Override
            public void onFailure(int code, String msg, ConsumeCodeBean data) {
                // onResponse always comes first, so a caller can read the code and data before
                // onError runs.
                callback.onResponse(code, msg, data);
                callback.onError(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(ConsumeCodeBean data) {
                callback.onResponse(0, "", data);
                callback.onSuccess(data);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 校验消费码
     */
    public Disposable checkConsumeCode(Context context, Map<String, Object> params, HttpCallback<CheckConsumeCodeBean> callback) {
        // Checking never shows loading, because the fifth argument is fixed at false.
        return HttpHelper.request(context, ApiUrls.checkStaffConsumeCodeUrl, params, true, false, new SimpleApiCallback<CheckConsumeCodeBean>() {
            @Override
            public void onFailure(int code, String msg, CheckConsumeCodeBean data) {
                callback.onResponse(code, msg, data);
                callback.onError(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(CheckConsumeCodeBean data) {
                // Code 0 marks success, matching HttpCallback's contract.
                callback.onResponse(0, "", data);
                callback.onSuccess(data);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }
}

/*
 * Singleton client for the staff card and consume-code endpoints, built like CanteenApi: each
 * method pairs an endpoint with a parameter map and delegates to HttpHelper.request with a stored
 * user token required. Most methods take the map from the caller, so its keys must match what the
 * endpoint expects; getMyCard sends an empty map.
 */
package unnamed;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class StaffApi {
    /**
     * volatile lets the lock-free first read in getInstance see a fully constructed instance.
     */
    private static volatile StaffApi instance;

    private StaffApi() {
    }

    public static StaffApi getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (StaffApi.class) {
                if (instance == null) {
                    instance = new StaffApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取员工消费码
     */
    public <T> Disposable getConsumeCode(Context context, Map<String, Object> params, boolean showLoading, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/Getconsumecode";
        // Only this call lets the caller choose whether the loading dialog shows.
        return HttpHelper.request(context, url, params, true, showLoading, callback);
    }

    /**
     * 校验消费码
     */
    public <T> Disposable checkConsumeCode(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/Checkconsumecode";
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 绑定员工卡
     */
    public <T> Disposable bindStaffCard(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/BindStaffCard";
        // Binding and adjusting a card always show the loading dialog; the record, ticket and card
        // queries never do.
        return HttpHelper.request(context, url, params, true, true, callback);
    }

    /**
     * 查询员工卡
     */
    public <T> Disposable getMyCard(Context context, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/GetMyCard";
        Map<String, Object> params = new HashMap<>();
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 查询员工IC卡记录
     */
    public <T> Disposable getIcRecord(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/GetICRecord";
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 查询消费单据
     */
    public <T> Disposable getTicket(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/GetTicticket";
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 调整员工IC卡
     */
    public <T> Disposable adjustIcCard(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/Staff/ICrealcardadjust";
        return HttpHelper.request(context, url, params, true, true, callback);
    }
}

/*
 * Singleton client for the canteen meal-card endpoints. Each method names an endpoint, fills a
 * parameter map and hands both to HttpHelper.request with the login requirement on, so without a
 * stored user token a call only runs the callback's onFinish, shows the login dialog and returns
 * null. The map is sent as a JSON body, so an empty map goes out as an empty object.
 */
package unnamed;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class CanteenApi {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile CanteenApi instance;

    private CanteenApi() {
    }

    public static CanteenApi getInstance() {
        // Double-checked locking: the lock is taken only while instance is still null, and the
        // second check stops two threads from both creating one.
        if (instance == null) {
            synchronized (CanteenApi.class) {
                if (instance == null) {
                    instance = new CanteenApi();
                }
            }
        }
        return instance;
    }

    /**
     * 查询我的饭卡
     */
    public <T> Disposable getMyCard(Context context, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/MyCard";
        Map<String, Object> params = new HashMap<>();
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 创建饭卡
     */
    public <T> Disposable createMealCard(Context context, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/CreateMealCard";
        Map<String, Object> params = new HashMap<>();
        // Card creation and the balance refund show the loading dialog while running; the plain
        // queries pass false.
        return HttpHelper.request(context, url, params, true, true, callback);
    }

    /**
     * 创建固定消费码
     */
    public <T> Disposable createStaticConsumeCode(Context context, String cardNo, boolean showLoading, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/CreateStaticConsumecode";
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", cardNo);
        return HttpHelper.request(context, url, params, true, showLoading, callback);
    }

    /**
     * 获取消费码
     */
    public <T> Disposable getConsumeCode(Context context, String cardNo, boolean showLoading, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/GetConsumecode";
        Map<String, Object> params = new HashMap<>();
        params.put("cardno", cardNo);
        return HttpHelper.request(context, url, params, true, showLoading, callback);
    }

    /**
     * 校验消费码
     */
    public <T> Disposable checkConsumeCode(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/CheckConsumecode";
        // The caller builds the parameter map, so its keys must match what the endpoint expects.
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 获取消费记录
     */
    public <T> Disposable getConsumptionRecords(Context context, int pageIndex, int pageSize, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/GetRecordsOfconsumption";
        Map<String, Object> params = new HashMap<>();
        // The paging keys go out in lower case in the JSON body, such as
        // {"pageindex":1,"pagesize":20} for page 1 with 20 rows.
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        return HttpHelper.request(context, url, params, true, false, callback);
    }

    /**
     * 饭卡余额退款
     */
    public <T> Disposable refundBalance(Context context, Map<String, Object> params, ApiCallback<T> callback) {
        String url = "https://api.canteen-service.example/api/v1/HappyLand/CanTeen/RefundBalance";
        return HttpHelper.request(context, url, params, true, true, callback);
    }

}

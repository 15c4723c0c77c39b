/*
 * Sends an errand API request built from a parameter map and reports the reply to a
 * CodeMessageCallback, either as success data or as a failure with code, message and data. request
 * first checks the network and, when asked, a stored login token. If either check fails, it calls
 * only onFinish and returns null. Otherwise it adds the stored token, converts the map to JSON
 * with Gson and subscribes with a loading-dialog subscriber or a plain one, and both hand the
 * reply string to parseResponse. parseResponse uses the type resolved by the result callback to
 * choose between full Gson parsing and reading resultNo, data and resultRemark one at a time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvizo.employee.net.net_modle.ErrandApiResult;
import com.dorvizo.employee.utils.ActivityUtils;
import com.zhouyou.http.exception.ApiException;
import com.dorvizo.employee.utils.TypeUtils;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestHelper {
    /**
     * Wraps a plain callback in an anonymous ErrandResultTypeCallback and delegates to the
     * overload below, so both entry points share the same checks and parsing.
     */
    public static <T> Disposable request(Context context,
                                                      String url,
                                                      @NonNull Map<String, Object> params,
                                                      boolean needLogin,
                                                      boolean needProgress, CodeMessageCallback<T> callback) {
        return request(context, url, params, needLogin, needProgress, new ErrandResultTypeCallback<ErrandApiResult<T>, T>(callback) {
        });
    }

    /**
     * params must be mutable, because the token is written into the caller's own map; a null
     * return means no request was started.
     */
    public static <T> Disposable request(Context context,
                                                      String url,
                                                      @NonNull Map<String, Object> params,
                                                      boolean needLogin,
                                                      boolean needProgress, ErrandResultTypeCallback<ErrandApiResult<T>, T> resultCallback) {
        // The callback may be null; every use below checks it, so a null callback still sends the
        // request and drops the outcome.
        final CodeMessageCallback<T> callback = resultCallback.getCallback();

        if (!ActivityUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onFinish();
            }
            return null;
        }

        // onFinish runs before the dialog is shown and onStart is never called on this path, so
        // onStart and onFinish do not always come in pairs.
        if (needLogin && !SessionHelper.hasLoginToken(context)) {
            if (callback != null) {
                callback.onFinish();
            }
            SessionHelper.showStoreLoginRequiredDialog(context);
            return null;
        }

        // The token is added whenever one is stored, even when needLogin is false, and Map.put
        // replaces any "token" entry the caller supplied.
        String token = SessionHelper.getStoredToken(context);
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        // Serialization comes after the token step so the token is in the JSON; a map with page 1
        // plus a stored token becomes one object with both keys.
        String param = new Gson().toJson(params);

        if (needProgress) {
            LoadingDialogFactory loadingDialog = SessionHelper.createLoadingDialog(context);
            return com.zhouyou.http.b.d(url)
                    .b(param)
                    .a(new LoadingRequestSubscriber<String>(loadingDialog) {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }

                        @Override
                        public void onError(ApiException e) {
                            super.onError(e);
                            if (callback != null) {
                                // The numeric code becomes a string by concatenation, so code 500
                                // reaches onFailure as "500", with null data.
                                callback.onFailure(e.getCode() + "", e.getMessage(), null);

                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            // parseResponse does not return null, so isOk can be called without a
                            // check.
                            ErrandApiResult<T> result = parseResponse(resultCallback, s);
                            if (callback != null) {
                                if (result.isOk()) {
                                    callback.onSuccess(result.getData());
                                } else {
                                    callback.onFailure(result.getResultNo(), result.getResultRemark(), result.getData());
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    });
        } else {
            return com.zhouyou.http.b.d(url)
                    .b(param)
                    .a(new RequestSubscriber<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }

                        @Override
                        public void onError(ApiException e) {
                            // Unlike the loading branch, this subscriber does not call
                            // super.onError before reporting.
                            if (callback != null) {
                                callback.onFailure(e.getCode() + "", e.getMessage(), null);

                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            ErrandApiResult<T> result = parseResponse(resultCallback, s);
                            if (callback != null) {
                                if (result.isOk()) {
                                    callback.onSuccess(result.getData());
                                } else {
                                    callback.onFailure(result.getResultNo(), result.getResultRemark(), result.getData());
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    });
        }
    }

    /**
     * Gson here skips final, transient and static fields and writes nulls. The result object is
     * filled in before parsing, so early returns and caught exceptions still yield an object whose
     * remark describes the failure.
     */
    private static <T> ErrandApiResult<T> parseResponse(ErrandResultTypeCallback<ErrandApiResult<T>, T> resultCallback, String json) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers
                        (
                                Modifier.FINAL,
                                Modifier.TRANSIENT,
                                Modifier.STATIC
                        )
                .serializeNulls()
                .create();

        Type type = resultCallback.resolveType();

        ErrandApiResult result = new ErrandApiResult<>();
        result.setResultNo("");
        // A parameterized type must have ErrandApiResult or a subclass as its raw type; otherwise
        // parsing stops with an error remark.
        if (type instanceof ParameterizedType) {
            // T 的类型
            ParameterizedType p = (ParameterizedType) type;
            //ApiResult.class.isAssignableFrom判断关系
            if (!ErrandApiResult.class.isAssignableFrom((Class<?>) p.getRawType())) {
                result.setResultRemark("ApiResult.class.isAssignableFrom(cls) err!!");
                return result;
            }
            // T 范型里面的类型
            Class<?> typeParameters = TypeUtils.getRawClass(p.getActualTypeArguments()[0], 0);
            //获取p的Raw type属性值后，再次获取其定义的第一个泛型类型
            Class<?> cls = TypeUtils.getRawClass(type, 0);
            try {
                // Gson parses the whole reply unless the first type argument is String and cls is
                // not a List. In that String case, data starts as the whole reply and resultNo as
                // a fixed default, and each of resultNo, data and resultRemark found in the reply
                // replaces its value; a reply without data keeps the entire reply as data.
                if (List.class.isAssignableFrom(cls) || !typeParameters.equals(String.class)) {
                    ErrandApiResult parsed = gson.fromJson(json, type);//Gson解析json字符串,生成实体对象
                    if (parsed == null) {
                        result.setResultRemark("json is null");
                    } else {
                        result = parsed;
                    }
                } else {
                    result.setData(json);
                    result.setResultNo("00000000");
                    if (!TextUtils.isEmpty(json)) {
                        // On Android, org.json's getString converts non-string values, so an
                        // object under data is stored as its JSON text.
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("resultNo")) {
                            result.setResultNo(jsonObject.getString("resultNo"));
                        }
                        if (jsonObject.has("data")) {
                            result.setData(jsonObject.getString("data"));
                        }
                        if (jsonObject.has("resultRemark")) {
                            result.setResultRemark(jsonObject.getString("resultRemark"));
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from Gson or JSONObject land here; fields already set stay as they
                // were, and the remark becomes the exception message, which can be null.
                e.printStackTrace();
                result.setResultRemark(e.getMessage());
            }
        } else {
            // Here the reply is always read field by field first. A String target keeps data as
            // text, and any other class gets the data text parsed again by Gson. Only
            // JSONException is caught, so exceptions from Gson leave the method.
            Class<?> cls = TypeUtils.getRawClass(type, 0);
            try {
                if (cls.equals(String.class)) {
                    if (parseJsonInto(json, result) == null) {
                        result.setResultRemark("json is null");
                    }
                } else {
                    if (parseJsonInto(json, result) == null) {
                        result.setResultRemark("json is null");
                    } else {
                        // data 字段再按目标类型解析
                        if (result.getData() != null) {
                            // parseJsonInto stored data as a string, so toString gives its JSON
                            // text; data holding an object with id 5 becomes a cls instance with
                            // that id.
                            result.setData(gson.fromJson(result.getData().toString(), cls));
                        } else {
                            result.setResultRemark("ApiResult's data is null");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setResultRemark(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns null only for null or empty json; otherwise it copies the present keys into result
     * and returns that same object, leaving absent fields unchanged. Malformed text throws
     * JSONException.
     */
    private static ErrandApiResult parseJsonInto(String json, ErrandApiResult result) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("resultNo")) {
            result.setResultNo(jsonObject.getString("resultNo"));
        }
        if (jsonObject.has("data")) {
            result.setData(jsonObject.getString("data"));
        }
        if (jsonObject.has("resultRemark")) {
            result.setResultRemark(jsonObject.getString("resultRemark"));
        }

        return result;
    }


}

/*
 * Sends JSON requests and maps their outcome onto an ApiCallback. request wraps the callback in an
 * anonymous ApiResultTypeCallback so parseResult can learn the target type; requestTyped checks
 * the context and, when required, the stored user token, then posts the Gson-serialized params
 * through either a plain or a loading-dialog subscriber. Each subscriber forwards the start, turns
 * a body into onSuccess or onFailure via parseResult, and calls onFinish after an error or on
 * completion. fetchOpenToken saves a fetched open token with a timestamp before passing the raw
 * body on.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorvizo.employee.MyApplication;
import com.dorvizo.employee.net.net_modle.CommonApiResult;
import com.dorvizo.employee.net.net_modle.OpenTokenBean;
import com.dorvizo.employee.utils.ActivityUtils;
import com.dorvizo.employee.utils.PrefsUtils;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.dorvizo.employee.utils.TypeUtils;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    public static <T> Disposable request(Context context, String url, Map<String, Object> params, boolean required, boolean showLoading, ApiCallback<T> callback) {
        // The empty body makes an anonymous subclass, so CommonApiResult<T> stays readable by
        // reflection inside resolveType.
        ApiResultTypeCallback<CommonApiResult<T>, T> typeCallback = new ApiResultTypeCallback<CommonApiResult<T>, T>(callback) {
        };
        return requestTyped(context, url, params, required, showLoading, typeCallback);

    }

    public static <T> Disposable requestTyped(Context context, String url, Map<String, Object> params, boolean required, boolean showLoading, ApiResultTypeCallback<CommonApiResult<T>, T> typeCallback) {
        ApiCallback<T> callback = typeCallback.getCallback();

        // An unusable context ends the call at once: onFinish without onStart, and a null
        // Disposable that the caller must allow for.
        if (!ActivityUtils.isValidContext(context)) {
            if (callback != null) {
                callback.onFinish();
            }
            return null;
        }
        // A call that needs login but finds no user token likewise gets only onFinish, plus the
        // login dialog.
        if (required && !SessionHelper.hasUserToken(context)) {
            if (callback != null) {
                callback.onFinish();
            }
            SessionHelper.showLoginRequiredDialog(context);
            return null;
        }

        if (showLoading) {
            LoadingDialogFactory factory = SessionHelper.createLoadingDialog(context);
            // onStart, onError and onCompleted call super, so the subscriber base built from the
            // factory sees those events; onSuccess does not call super.
            return ApiRequestFactory.createJsonRequest(url).b(new Gson().toJson(params)).a(new LoadingRequestSubscriber<String>(factory) {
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
                        // Transport errors carry no payload, so data is null.
                        callback.onFailure(e.getCode(), e.getMessage(), null);
                        callback.onFinish();
                    }
                }

                @Override
                public void onSuccess(String t) {
                    ApiResult<T> result = parseResult(typeCallback, t);

                    if (callback != null) {
                        // result is never null, because parseResult starts from a fresh ApiResult
                        // and replaces it only with a non-null Gson parse.
                        if (result.isOk()) {
                            callback.onSuccess(result.getData());
                        } else {
                            callback.onFailure(result.getCode(), result.getMsg(), result.getData());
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

        // Without a loading dialog the same mapping applies; here onError does not call super,
        // unlike the loading variant.
        return ApiRequestFactory.createJsonRequest(url).b(new Gson().toJson(params)).a(new RequestSubscriber<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    callback.onFailure(e.getCode(), e.getMessage(), null);
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(String t) {
                ApiResult<T> result = parseResult(typeCallback, t);
                if (callback != null) {
                    if (result.isOk()) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onFailure(result.getCode(), result.getMsg(), result.getData());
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

    /**
     * Decodes a response body into an ApiResult whose type comes from resolveType. The result
     * starts at code -1; errors caught from org.json, and in the parameterized branch any
     * exception, leave their message in msg.
     */
    private static <T> ApiResult<T> parseResult(ApiResultTypeCallback<CommonApiResult<T>, T> typeCallback, String jsonResp) {
        // Final, transient and static fields are skipped when mapping, and null values are kept
        // when serializing.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).serializeNulls().create();
        Type type = typeCallback.resolveType();
        ApiResult result = new ApiResult();
        result.setCode(-1);
        // A plain-class target reads code, data and msg with org.json; for a class other than
        // String, the data text is then decoded by Gson, so {"code":0,"data":{"id":1}} gives data
        // decoded from {"id":1}.
        if (!(type instanceof ParameterizedType)) {
            try {
                Class rawType = TypeUtils.getRawClass(type, 0);
                if (rawType.equals(String.class)) {
                    if (parseData(jsonResp, result) == null) {
                        result.setMsg("json is null");
                    }
                } else {
                    if (parseData(jsonResp, result) == null) {
                        result.setMsg("json is null");
                    } else {
                        if (result.getData() != null) {
                            result.setData(gson.fromJson(result.getData().toString(), rawType));
                        } else {
                            result.setMsg("ApiResult's data is null");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMsg(e.getMessage());
            }
        } else {
            // A parameterized target must be an ApiResult subtype; otherwise only msg is set and
            // the code stays -1.
            if (!ApiResult.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
                result.setMsg("ApiResult.class.isAssignableFrom(cls) err!!");
            } else {
                Type tType = ((ParameterizedType) type).getActualTypeArguments()[0];
                Class tClass = TypeUtils.getRawClass(tType, 0);
                Class rawType = TypeUtils.getRawClass(type, 0);
                try {
                    // Gson decodes the whole body unless the wrapper's payload is String; in that
                    // case the raw body is kept as data with code 0, and any code, content and msg
                    // found in it override those values.
                    if (List.class.isAssignableFrom(rawType) || !tClass.equals(String.class)) {
                        // List或者JavaBean
                        ApiResult parsed = gson.fromJson(jsonResp, type);
                        if (parsed == null) {
                            result.setMsg("json is null");
                        } else {
                            result = parsed;
                        }
                    } else {//String
                        result.setData(jsonResp);
                        result.setCode(0);
                        if (!TextUtils.isEmpty(jsonResp)) {
                            // For example {"code":2,"content":"x","msg":"m"} gives code 2, data
                            // "x" and msg "m".
                            JSONObject jsonObject = new JSONObject(jsonResp);
                            if (jsonObject.has("code")) {
                                result.setCode(jsonObject.getInt("code"));
                            }
                            if (jsonObject.has("content")) {
                                result.setData(jsonObject.getString("content"));
                            }
                            if (jsonObject.has("msg")) {
                                result.setMsg(jsonObject.getString("msg"));
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setMsg(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Reads code, content and msg into result the way parseData reads code, data and msg; an empty
     * body returns null and leaves result unchanged.
     */
    private static ApiResult parseContent(String jsonResp, ApiResult result) throws JSONException {
        if (TextUtils.isEmpty(jsonResp)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonResp);
        if (jsonObject.has("code")) {
            result.setCode(jsonObject.getInt("code"));
        }
        if (jsonObject.has("content")) {
            result.setData(jsonObject.getString("content"));
        }
        if (jsonObject.has("msg")) {
            result.setMsg(jsonObject.getString("msg"));
        }
        return result;
    }

    /**
     * Used by both plain-class branches, where a null return for an empty body becomes "json is
     * null". getString turns a nested data object into its JSON text, which the later Gson step
     * decodes.
     */
    private static ApiResult parseData(String jsonResp, ApiResult result) throws JSONException {
        if (TextUtils.isEmpty(jsonResp)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonResp);
        if (jsonObject.has("code")) {
            result.setCode(jsonObject.getInt("code"));
        }
        if (jsonObject.has("data")) {
            result.setData(jsonObject.getString("data"));
        }
        if (jsonObject.has("msg")) {
            result.setMsg(jsonObject.getString("msg"));
        }
        return result;
    }

    /**
     * Fetches the open token. The given callback receives onStart, then onSuccess with the raw
     * body, or onError followed by onCompleted, and finally onCompleted. The token is saved before
     * onSuccess runs, so the stored copy is already written when that callback sees the body.
     */
    public static Disposable fetchOpenToken(String url, Map<String, Object> params, boolean cacheMode, final StringCallback<String> callback) {
        return com.zhouyou.http.b.d(url).b(new Gson().toJson(params)).d(cacheMode).a(new StringCallback<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    callback.onError(e);
                    callback.onCompleted();
                }
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    OpenTokenBean openTokenBean = gson.fromJson(t, OpenTokenBean.class);
                    // An empty body parses to null and stores nothing, as a malformed one does.
                    if (openTokenBean != null) {
                        // lastTime records when the token arrived, in epoch milliseconds.
                        openTokenBean.setLastTime(System.currentTimeMillis());
                        PrefsUtils.getInstance(MyApplication.getInstance()).saveOpenToken(gson.toJson(openTokenBean));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    try {
                        callback.onSuccess(t);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception thrown by the caller's onSuccess is wrapped by
                        // ApiException.handleException and reported through the same callback's
                        // onError.
                        callback.onError(ApiException.handleException(e));
                    }

                }
            }
        });
    }
}

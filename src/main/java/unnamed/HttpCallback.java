/*
 * onResponse and onFinish default to no-ops, so a subclass must supply only onError and onSuccess.
 */
package unnamed;

/**
 * Callback of the older card API (CardApi): onResponse gets every answer with its code, then
 * onSuccess (code 0) or onError follows; onFinish ends every call.
 */
public abstract class HttpCallback<T> {

    public abstract void onError(int code, String msg);

    public abstract void onSuccess(T data);

    public void onResponse(int code, String msg, T data) {
    }

    public void onFinish() {
    }
}

// Stand-in for RxEasyHttp's callback.CallBack<T> (library not served), under the name the callers use:
// what a request reports to, on the main thread. Success: onStart, onSuccess, onCompleted;
// failure: onStart, onError.
package unnamed;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.Utils;

import java.lang.reflect.Type;

public abstract class StringCallback<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);

    /** T as the subclass names it. */
    public Type getType() {
        return Utils.findNeedClass(getClass());
    }

    /** Raw class of T. */
    public Type getRawType() {
        return Utils.findRawType(getClass());
    }
}

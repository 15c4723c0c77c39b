// Stand-in for RxEasyHttp's callback.CallBackProxy<T extends ApiResult<R>, R> (library not served), under
// the name the callers use: with an empty anonymous subclass, names the envelope W a response for the
// wrapped callback is parsed into (W<R>, R from the callback).
package unnamed;

import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.utils.Utils;

import java.lang.reflect.Type;

public abstract class CommonResultCallback<W extends ApiResult<R>, R> {
    private final StringCallback<R> callBack;

    public CommonResultCallback(StringCallback<R> callBack) {
        this.callBack = callBack;
    }

    public StringCallback<R> getCallBack() {
        return callBack;
    }

    /** W<R>. */
    public Type getType() {
        return callBack == null ? Utils.wrapperOf(getClass(), null)
                : Utils.wrapperType(getClass(), callBack.getType(), callBack.getRawType());
    }
}

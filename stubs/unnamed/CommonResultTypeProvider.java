// Stand-in for RxEasyHttp's callback.CallClazzProxy<T extends ApiResult<R>, R> (library not served), under
// the name the callers use: with an empty anonymous subclass, names the envelope W a response of data
// type `type` is parsed into (W<type>).
package unnamed;

import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.utils.Utils;

import java.lang.reflect.Type;

public abstract class CommonResultTypeProvider<W extends ApiResult<R>, R> {
    private final Type type;

    public CommonResultTypeProvider(Type type) {
        this.type = type;
    }

    public Type getCallType() {
        return type;
    }

    /** W<type>. */
    public Type getType() {
        return Utils.wrapperOf(getClass(), type);
    }
}

/*
 * Builds the Gson type for decoding a response meant for a CodeMessageCallback, by the same steps
 * as ApiResultTypeCallback: the raw class of this subclass's first type argument, an
 * ErrandApiResult subtype, parameterized with a payload type read from the callback. A concrete
 * subclass is required so that getClass() carries that first type argument.
 */
package unnamed;

import com.google.gson.internal.$Gson$Types;
import com.dorvizo.employee.net.net_modle.ErrandApiResult;
import com.dorvizo.employee.utils.TypeUtils;
import com.zhouyou.http.cache.model.CacheResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public abstract class ErrandResultTypeCallback<T extends ErrandApiResult<R>, R> implements ApiResultConverter<T> {
    CodeMessageCallback<R> callback;

    public ErrandResultTypeCallback(CodeMessageCallback<R> callback) {
        this.callback = callback;
    }

    public CodeMessageCallback getCallback() {
        return callback;
    }

    @Override
    public Type resolveType() {
        Type type = null;
        if (callback != null) {
            // The branch depends on the callback's super generic type: a List or Map keeps the
            // full type, a CacheResult keeps its first type argument, and anything else becomes a
            // raw class.
            boolean isList = List.class.isAssignableFrom(TypeUtils.getRawClass(callback.getSuperType(), 0));
            boolean isMap = Map.class.isAssignableFrom(TypeUtils.getRawClass(callback.getSuperType(), 0));
            if (isList || isMap) {
                type = callback.getType();
            } else if (CacheResult.class.isAssignableFrom(TypeUtils.getRawClass(callback.getSuperType(), 0))) {
                type = TypeUtils.getTypeArgument(callback.getType(), 0);
            } else {
                type = TypeUtils.getRawClass(callback.getType(), 0);
            }
        }
        if (type == null) type = ResponseBody.class;
        Type wType = TypeUtils.getFirstTypeArgument(getClass());
        Type rawType = wType instanceof ParameterizedType ? ((ParameterizedType) wType).getRawType() : wType;
        return $Gson$Types.newParameterizedTypeWithOwner(null, rawType, type);
    }
}

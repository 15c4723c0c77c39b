/*
 * Works out the full Gson type for decoding a response meant for an ApiCallback: the raw class of
 * this subclass's first type argument, parameterized with a payload type read from the callback.
 * The class must be subclassed (HttpHelper.request uses an anonymous `{}` body) so that reflection
 * on getClass() can see that first type argument.
 */
package unnamed;

import com.google.gson.internal.$Gson$Types;
import com.dorvizo.employee.utils.TypeUtils;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.model.ApiResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public abstract class ApiResultTypeCallback<T extends ApiResult<R>, R> implements ApiResultConverter<T> {
    ApiCallback<R> callback;

    public ApiResultTypeCallback(ApiCallback<R> callback) {
        this.callback = callback;
    }

    public ApiCallback getCallback() {
        return callback;
    }

    @Override
    public Type resolveType() {
        Type type = null;
        if (callback != null) {
            boolean isList = List.class.isAssignableFrom(TypeUtils.getRawClass(callback.getSuperType(), 0));
            boolean isMap = Map.class.isAssignableFrom(TypeUtils.getRawClass(callback.getSuperType(), 0));
            // A List or Map payload keeps the callback's full generic type, a CacheResult keeps
            // only its first type argument, and anything else is reduced by TypeUtils to a raw
            // class; with no callback the type falls back to ResponseBody.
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

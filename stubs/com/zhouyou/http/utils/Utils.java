// Stand-in for RxEasyHttp's com.zhouyou.http.utils.Utils (library not served): reads the generic types a
// callback or proxy subclass names, to know what to parse a response into.
package com.zhouyou.http.utils;

import com.google.gson.internal.$Gson$Types;
import com.zhouyou.http.cache.model.CacheResult;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public final class Utils {
    private Utils() {
    }

    /** The first parameterized superclass of cls (an anonymous callback names its type there). */
    public static ParameterizedType genericSuperclass(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                return (ParameterizedType) c.getGenericSuperclass();
            }
        }
        return null;
    }

    /** The type argument a callback class gives its superclass: T of Callback<T>. */
    public static Type findNeedClass(Class<?> cls) {
        ParameterizedType p = genericSuperclass(cls);
        if (p == null) {
            return Object.class;
        }
        Type[] args = p.getActualTypeArguments();
        if (args.length > 1 && args[0] instanceof ParameterizedType) {
            return ((ParameterizedType) args[0]).getActualTypeArguments()[0];
        }
        return args[0];
    }

    /** The raw class of that type argument. */
    public static Type findRawType(Class<?> cls) {
        ParameterizedType p = genericSuperclass(cls);
        return p == null ? Object.class : getClass(p, 0);
    }

    /** The first type argument a proxy class gives its superclass: W<R> of Proxy<W<R>, R>. */
    public static Type findNeedType(Class<?> cls) {
        ParameterizedType p = genericSuperclass(cls);
        return p == null ? ResponseBody.class : p.getActualTypeArguments()[0];
    }

    /** Raw class of type; for a parameterized type, raw class of its i-th argument. */
    public static Class<?> getClass(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[i];
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            } else if (arg instanceof GenericArrayType) {
                return getClass(((GenericArrayType) arg).getGenericComponentType(), 0);
            } else if (arg instanceof TypeVariable) {
                return getClass(((TypeVariable<?>) arg).getBounds()[0], 0);
            }
            return getClass(arg, 0);
        } else if (type instanceof TypeVariable) {
            return getClass(((TypeVariable<?>) type).getBounds()[0], 0);
        } else if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        return (Class<?>) type;
    }

    /** The i-th type argument of a parameterized type; the type itself otherwise. */
    public static Type getParameterizedType(Type type, int i) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[i];
        } else if (type instanceof TypeVariable) {
            return getParameterizedType(((TypeVariable<?>) type).getBounds()[0], 0);
        }
        return type;
    }

    /** W<R>: W is the wrapper named by wrapperHolder's first type argument, R the callback's data type. */
    public static Type wrapperType(Class<?> wrapperHolder, Type callbackType, Type callbackRawType) {
        Type data = null;
        if (callbackType != null) {
            Class<?> raw = getClass(callbackRawType, 0);
            if (List.class.isAssignableFrom(raw) || Map.class.isAssignableFrom(raw)) {
                data = callbackType;
            } else if (CacheResult.class.isAssignableFrom(raw)) {
                data = getParameterizedType(callbackType, 0);
            } else {
                data = getClass(callbackType, 0);
            }
        }
        return wrapperOf(wrapperHolder, data);
    }

    public static Type wrapperOf(Class<?> wrapperHolder, Type data) {
        if (data == null) {
            data = ResponseBody.class;
        }
        Type w = findNeedType(wrapperHolder);
        Type raw = w instanceof ParameterizedType ? ((ParameterizedType) w).getRawType() : w;
        return $Gson$Types.newParameterizedTypeWithOwner(null, raw, data);
    }
}

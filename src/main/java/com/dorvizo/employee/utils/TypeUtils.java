package com.dorvizo.employee.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.RequestBody;

/**
 * Reads the generic types a callback subclass names (new SimpleApiCallback<User>() {} names User),
 * so responses can be parsed into them.
 */
public class TypeUtils {

    /** The first parameterized superclass of cls, or null. */
    private static ParameterizedType parameterizedSuperclass(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                return (ParameterizedType) c.getGenericSuperclass();
            }
        }
        return null;
    }

    /** T of the superclass Callback<T> (for Callback<W<T>, T> forms, the argument of W). */
    public static Type getGenericType(Class<?> cls) {
        ParameterizedType p = parameterizedSuperclass(cls);
        if (p == null) {
            return Object.class;
        }
        Type[] args = p.getActualTypeArguments();
        if (args.length > 1 && args[0] instanceof ParameterizedType) {
            return ((ParameterizedType) args[0]).getActualTypeArguments()[0];
        }
        return args[0];
    }

    /** Raw class of T of the superclass Callback<T>: List for List<User>. */
    public static Type getSuperGenericType(Class<?> cls) {
        ParameterizedType p = parameterizedSuperclass(cls);
        return p == null ? Object.class : getRawClass(p, 0);
    }

    /** Raw class of type; for a parameterized type, the raw class of its i-th argument. */
    public static Class getRawClass(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[i];
            if (arg instanceof ParameterizedType) {
                return (Class) ((ParameterizedType) arg).getRawType();
            } else if (arg instanceof GenericArrayType) {
                return getRawClass(((GenericArrayType) arg).getGenericComponentType(), 0);
            }
            return getRawClass(arg, 0);
        } else if (type instanceof TypeVariable) {
            return getRawClass(((TypeVariable<?>) type).getBounds()[0], 0);
        } else if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        return (Class) type;
    }

    /** The i-th type argument of a parameterized type; the type itself otherwise. */
    public static Type getTypeArgument(Type type, int i) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[i];
        } else if (type instanceof TypeVariable) {
            return getTypeArgument(((TypeVariable<?>) type).getBounds()[0], 0);
        }
        return type;
    }

    /** The first type argument the superclass of cls is given (W<T> of Converter<W<T>, T>). */
    public static Type getFirstTypeArgument(Class<?> cls) {
        ParameterizedType p = parameterizedSuperclass(cls);
        return p == null ? RequestBody.class : p.getActualTypeArguments()[0];
    }
}

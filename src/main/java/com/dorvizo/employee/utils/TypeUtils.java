/*
 * Forwards each call unchanged to one static method of the HTTP library's Utils and returns its
 * result, holding no state. Behaviour for classes without a generic superclass is that library's.
 * Because of the single-type import, Utils in this file means the library class, not this
 * package's own Utils.
 */
package com.dorvizo.employee.utils;

import com.zhouyou.http.utils.Utils;

import java.lang.reflect.Type;

/**
 * Reads the generic types a callback subclass names (new SimpleApiCallback<User>() {} names User),
 * so responses can be parsed into them; the HTTP library's Utils does the reading.
 */
public class TypeUtils {

    /** T of the superclass Callback<T> (for Callback<W<T>, T> forms, the argument of W). */
    public static Type getGenericType(Class<?> cls) {
        return Utils.findNeedClass(cls);
    }

    /** Raw class of T of the superclass Callback<T>: List for List<User>. */
    public static Type getSuperGenericType(Class<?> cls) {
        return Utils.findRawType(cls);
    }

    /** Raw class of type; for a parameterized type, the raw class of its i-th argument. */
    public static Class getRawClass(Type type, int i) {
        return Utils.getClass(type, i);
    }

    /** The i-th type argument of a parameterized type; the type itself otherwise. */
    public static Type getTypeArgument(Type type, int i) {
        return Utils.getParameterizedType(type, i);
    }

    /** The first type argument the superclass of cls is given (W<T> of Converter<W<T>, T>). */
    public static Type getFirstTypeArgument(Class<?> cls) {
        return Utils.findNeedType(cls);
    }
}

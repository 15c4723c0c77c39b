/*
 * Returns a Type rather than a Class, so it can carry generic arguments.
 */
package unnamed;

import java.lang.reflect.Type;

/**
 * Names the type a response body is parsed into: the envelope T with the callback's data type in it.
 */
public interface ApiResultConverter<T> {
    Type resolveType();
}

/*
 * Supplies the reflected Type that callbacks derive from their own subclass.
 */
package unnamed;

import java.lang.reflect.Type;

public interface TypeProvider<T> {
    Type getType();
}

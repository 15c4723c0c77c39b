/*
 * Base listener that HttpHelper drives: onStart, then onSuccess or onFailure (which defaults to
 * onError), then onFinish. Both type getters reflect on the concrete subclass, which must fix T.
 */
package unnamed;

import com.dorvizo.employee.utils.TypeUtils;

import java.lang.reflect.Type;

public abstract class ApiCallback<T> implements TypeProvider<T> {

    public abstract void onStart();

    public abstract void onError(int code, String msg);

    public void onFailure(int code, String msg, T data) {
        onError(code, msg);
    }

    public abstract void onSuccess(T data);

    public abstract void onFinish();

    @Override
    public Type getType() {
        return TypeUtils.getGenericType(getClass());
    }

    public Type getSuperType() {
        return TypeUtils.getSuperGenericType(getClass());
    }
}

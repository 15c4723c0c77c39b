/*
 * Same listener contract as ApiCallback except that error codes are Strings: onFailure defaults to
 * onError, and both type getters reflect on the concrete subclass, which must fix T.
 */
package unnamed;

import com.dorvizo.employee.utils.TypeUtils;

import java.lang.reflect.Type;

public abstract class CodeMessageCallback<T> implements TypeProvider<T> {

    public abstract void onStart();

    public abstract void onError(String code, String msg);

    public void onFailure(String code, String msg, T data) {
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

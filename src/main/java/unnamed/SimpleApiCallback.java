/*
 * Gives ApiCallback no-op onStart and onFinish; subclasses supply onError and onSuccess.
 */
package unnamed;

public abstract class SimpleApiCallback<T> extends ApiCallback<T> {
    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}

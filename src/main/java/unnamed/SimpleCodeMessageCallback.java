/*
 * CodeMessageCallback with no-op onStart and onFinish; subclasses supply onError and onSuccess.
 */
package unnamed;

public abstract class SimpleCodeMessageCallback<T> extends CodeMessageCallback<T> {
    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}

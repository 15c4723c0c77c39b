package unnamed;

/**
 * Callback of store (errand) calls: only onError and onSuccess to write; onStart and onFinish do
 * nothing.
 */
public abstract class StoreApiCallback<T> extends SimpleCodeMessageCallback<T> {
}

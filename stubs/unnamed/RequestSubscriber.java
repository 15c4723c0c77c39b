// Stand-in for RxEasyHttp's callback.SimpleCallBack<T> (library not served), under the name the callers
// use: a callback whose onStart and onCompleted do nothing.
package unnamed;

public abstract class RequestSubscriber<T> extends StringCallback<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}

/*
 * Extends com.zhouyou.http.request.f and overrides its three a methods. Each one first wraps the
 * given Type, Class or StringCallback in an anonymous CommonResultTypeProvider or
 * CommonResultCallback over CommonApiResult<T>, then passes it to the superclass method.
 */
package unnamed;

import com.dorvizo.employee.net.net_modle.CommonApiResult;

import java.lang.reflect.Type;

public class CommonApiJsonRequest extends com.zhouyou.http.request.f {

    public CommonApiJsonRequest(String url) {
        super(url);
    }

    @Override
    public <T> io.reactivex.Observable<T> a(Type type) {
        return super.a(new CommonResultTypeProvider<CommonApiResult<T>, T>(type) {
        });
    }

    @Override
    public <T> io.reactivex.Observable<T> a(Class<T> cls) {
        return super.a(new CommonResultTypeProvider<CommonApiResult<T>, T>(cls) {
        });
    }

    @Override
    public <T> io.reactivex.disposables.Disposable a(StringCallback<T> callBack) {
        return super.a(new CommonResultCallback<CommonApiResult<T>, T>(callBack) {
        });
    }
}

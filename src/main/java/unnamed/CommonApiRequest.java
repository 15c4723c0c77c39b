/*
 * Extends com.zhouyou.http.request.e with the same three a overrides as the JSON request. Each
 * wraps its Type, Class or StringCallback argument in an anonymous CommonResultTypeProvider or
 * CommonResultCallback over CommonApiResult<T> before delegating to super.
 */
package unnamed;

import com.dorvizo.employee.net.net_modle.CommonApiResult;

import java.lang.reflect.Type;

public class CommonApiRequest extends com.zhouyou.http.request.e {
    public CommonApiRequest(String url) {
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

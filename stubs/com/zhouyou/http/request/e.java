// Stand-in for RxEasyHttp's request.GetRequest (library not served), under the name the callers use:
// ctor(url) and the execute overloads of BaseRequest; a plain GET of the URL.
package com.zhouyou.http.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class e extends BaseRequest {
    public e(String url) {
        super(url);
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        return new Request.Builder().url(url).get();
    }
}

// Stand-in for RxEasyHttp's request.PostRequest (library not served), under the names the callers use:
// ctor(url), b(json) = upJson (body application/json), d(flag) = syncRequest (run on the caller's
// thread, callbacks too, before it returns).
package com.zhouyou.http.request;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class f extends BaseRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String json;

    public f(String url) {
        super(url);
    }

    /** upJson */
    public f b(String json) {
        this.json = json;
        return this;
    }

    /** syncRequest */
    public f d(boolean syncRequest) {
        this.syncRequest = syncRequest;
        return this;
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        RequestBody body = json == null ? RequestBody.create(null, new byte[0]) : RequestBody.create(JSON, json);
        return new Request.Builder().url(url).post(body);
    }
}

// Stand-in for RxEasyHttp's com.zhouyou.http.cache.model.CacheResult (library not served): the
// "result from cache" wrapper; the app only tests types against it (isAssignableFrom), no cache here.
package com.zhouyou.http.cache.model;

public class CacheResult<T> {
    public boolean isFromCache;
    public T data;
}

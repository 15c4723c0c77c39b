/*
 * Overrides the inherited data accessors to use the content field, so callers of ApiResult's
 * getData and setData work with the payload held under that key.
 */
package com.dorvizo.employee.net.net_modle;

import com.zhouyou.http.model.ApiResult;

/**
 * The staff/canteen envelope {code, msg, content}: code 0 is success and the payload comes under
 * "content", which getData() returns.
 */
public class CommonApiResult<T> extends ApiResult<T> {
    private T content;

    @Override
    public T getData() {
        return content;
    }

    @Override
    public void setData(T data) {
        this.content = data;
    }
}

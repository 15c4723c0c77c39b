/*
 * Standalone envelope, not an ApiResult subclass: success is judged only by isOk, which compares
 * resultNo with the success code.
 */
package com.dorvizo.employee.net.net_modle;

/**
 * The store envelope {resultNo, resultRemark, data}: resultNo "00000000" is success.
 */
public class ErrandApiResult<T> {
    private String resultNo;
    private String resultRemark;
    private T data;

    public String getResultNo() {
        return resultNo;
    }

    public void setResultNo(String resultNo) {
        this.resultNo = resultNo;
    }

    public String getResultRemark() {
        return resultRemark;
    }

    public void setResultRemark(String resultRemark) {
        this.resultRemark = resultRemark;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isOk() {
        // The literal comes first, so a missing resultNo (null) gives false instead of throwing.
        return "00000000".equals(resultNo);
    }
}

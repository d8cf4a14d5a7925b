package com.melsarel.base.utils.restful.http;

import com.melsarel.base.utils.restful.network.NetworkError;

/**
 * Every callback is an empty no-op, so subclasses override only those they need; T is the success
 * body type.
 */
public class ResponseHandler<T> {

    /**
     * 请求成功
     * 
     * @param body
     *            响应内容
     * @param response
     *            响应内容
     */
    public void success(T body, HttpResponse response) {
    }

    /**
     * 请求失败（返回错误码）
     * 
     * @param message
     *            错误消息
     * @param response
     *            响应内容
     */
    public void error(String message, HttpResponse response) {
    }

    /**
     * 请求失败（网络问题）
     * 
     * @param error
     *            错误异常
     */
    public void failure(NetworkError error) {
    }

    /**
     * 请求结束
     */
    public void complete() {
    }

}

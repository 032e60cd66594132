package com.jalredex.education.weex.http.api;

/**
 * http连接状态通知
 */
public abstract class HttpConnectListener<T> {

    /**
     * 请求结束后调用，返回 true 时拦截请求结果，此时回调不被调用；默认返回 false
     * @param response 请求结果，不为 null
     * @return 是否拦截请求结果的后续处理，即回调方法是否被调用，被拦截则回调不被调用，返回 true
     */
    public boolean onRequestIntercept(HttpResponse<T> response){
        // Interception runs before any status check, so returning true also hides transport and
        // parse failures from both callbacks.
        return false;
    }

    /**
     * 请求成功, 发生于请求发送成功
     */
    public void onRequestSucceed(HttpResponse<T> response){

    }

    /**
     * 请求失败, 发生于请求发送失败或服务器返回错误
     */
    public void onRequestFailure(HttpResponse<T> response){
    }
}

/*
 * Shared result codes and messages for HttpRequest and HttpResponse. 200 marks a local success,
 * and the 1000x codes mark local failures.
 */
package com.jalredex.education.weex.http.api;

/**
 * 基础配置类
 */
public interface HttpBaseConfig {

    int ERROR_NONE = 200;

    int ERROR_CODE_PARAMETERS = 10001;
    int ERROR_CODE_REQUEST = 10002;
    int ERROR_CODE_PARSE = 10003;
    int ERROR_CODE_CONSUME = 10004;

    String ERROR_MES_PARSE = "数据解析错误";
    String ERROR_MES_NONE = "成功";
    String ERROR_MES_PARAMETERS = "构建请求参数错误";
    String ERROR_MES_REQUEST = "请求服务器失败";
    String ERROR_MES_CONSUME = "内部错误";
    String ERROR_MES_SERVICE = "服务器错误，状态码：";
}

/*
 * Holds both the local result fields set by HttpRequest and the server fields Gson reads from the
 * body. Gson first parses into the raw class, leaving data untyped. parsingData then converts it
 * to the listener's type.
 */
package com.jalredex.education.weex.http.api;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 基础接收类
 */
public class HttpResponse<T> implements HttpBaseConfig{

    /**
     * Holds 200 or a local error code from HttpRequest until interceptRequestResults overwrites it
     * with status.
     */
    protected int requestCode;  // 请求码，由功能服务器端反馈

    protected String requestMsg;  // 请求信息，由功能服务器端反馈

    protected int requestMark; // 请求标记，由请求方自己定义

    protected String requestType; // 请求类型，一般请求的服务器接口名

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public int getRequestMark() {
        return requestMark;
    }

    public void setRequestMark(int requestMark) {
        this.requestMark = requestMark;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }


    /**
     * Filled by Gson from the body's status, message and data keys. interceptRequestResults treats
     * a status of 0 as success.
     */
    protected int status;
    protected String message;
    protected T data;

    public int getCode() {
        return status;
    }

    public String getInfo() {
        return message;
    }

    protected String responseJson;

    public void setResponseJson(String json){
        this.responseJson = json;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public void parsingData(Type type){
        if (data != null){
            // Converts the untyped value by serialising it back to JSON and parsing that with the
            // target type. Null data is left as is.
            data = new Gson().fromJson(new Gson().toJson(data), type);
        }
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "requestCode=" + requestCode +
                ", requestMsg='" + requestMsg + '\'' +
                ", requestMark=" + requestMark +
                ", requestType='" + requestType + '\'' +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}

/*
 * Sends one POST built from a form list, a JSON string or a multipart map and file list; the
 * chosen constructor decides which. executeHttpRequest finds the listener's type argument and
 * passes this request, the method name and that type to ThreadPool. The callback then tags the
 * response and routes it through interceptRequestResults. executeHttpRequestAsynchronous builds
 * the body, sends it with a new client and parses the reply with Gson. Local failures become
 * HttpResponse codes 10001 to 10003 instead of exceptions. A response whose requestCode is 200
 * then takes the server's own status, where 0 means success.
 */
package com.jalredex.education.weex.http.api;

import com.google.gson.Gson;
import com.jalredex.education.weex.util.Logger;
import com.jalredex.education.weex.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 请求类
 * post请求
 */
public class HttpRequest extends HttpPost implements HttpBaseConfig {
    /**
     * Set once by the constructor. setEntityData uses it to pick the body builder, and
     * executeHttpRequestAsynchronous uses it to pick the read timeout.
     */
    private static final int REQUEST_TYPE_PARAMETER = 0; //参数类型请求
    private static final int REQUEST_TYPE_JSON = 1; //json类型请求
    private static final int REQUEST_TYPE_FILE = 2; //文件类型请求

    private static final int CONNECTION_TIMEOUT = 5 * 1000; // 请求超时5s
    private static final int SO_TIMEOUT = 5 * 1000; // 响应超时5s

    private int requestType = REQUEST_TYPE_PARAMETER;

    private List<BasicNameValuePair> parameters; //常用键值对类型参数
    private String requestJson; //json参数
    private Map<String,String> parametersMap;
    private List<File> files;

    private String url;
    /***
     * 网络请求码
     */
    private int requestCode;
    /***
     * 网络请求信息
     */
    private String requestMsg;

    /**
     * Raw body of the last reply. It is set by executeHttpRequestAsynchronous and read by
     * getHttpResponseFromJson.
     */
    protected String responseJson;

    public HttpRequest(String url, String json) {
        if (url == null || url.trim().length() == 0) {
            throw new RuntimeException("url can not null !");
        }
        // Blank or whitespace-only JSON is rejected up front. The body is sent as application/json
        // in UTF-8.
        if(json == null || json.trim().length() == 0){
            throw new RuntimeException("json can not null !");
        }
        requestType = REQUEST_TYPE_JSON;

        this.requestJson = json;
        setUrl(url);
        setHeaderData();
    }

    public HttpRequest(String url,List<BasicNameValuePair> parameters) {
        if (url == null || url.trim().length() == 0) {
            throw new RuntimeException("url can not null !");
        }
        // Only null is rejected, so an empty list still sends an empty form body.
        if(parameters == null){
            throw new RuntimeException("parameters object can not null !");
        }
        this.requestType = REQUEST_TYPE_PARAMETER;

        this.parameters = parameters;
        setUrl(url);
        setHeaderData();
    }

    public HttpRequest(String url, Map<String,String> param, List<File> files) {
        if (url == null || url.trim().length() == 0) {
            throw new RuntimeException("url can not null !");
        }
        // Either the map or the file list may be null, but not both. HttpApi passes a null map
        // with one file.
        if(param == null && files == null){
            throw new RuntimeException("parameters and files can not all be null !");
        }
        requestType = REQUEST_TYPE_FILE;
        this.parametersMap = param;
        this.files = files;
        setUrl(url);
        setHeaderData();
    }
    private void setUrl(String url){
        this.url = url;
        // URI.create throws IllegalArgumentException on a malformed URL, so a bad URL fails in the
        // constructor, not at send time.
        setURI(URI.create(url)); // 设置请求路径
    }

    /**
     * 添加header数据，子类扩充字段时，可以重写此办法，但记得调用super.setHeaderData()
     */
    protected void setHeaderData() {
        // Runs from every constructor, so an override runs before the subclass's own field
        // initialisers.
        this.addHeader("device-type","Android");
    }

    public HttpRequest addHeaderThis(String name, String value) {
        super.addHeader(name, value);
        return this;
    }

    /**
     * 发送异步网络请求
     *
     * @param connectListener 连接状态监听
     */
    public <T> void  executeHttpRequest(HttpConnectListener<T> connectListener) {
        executeHttpRequest(0,connectListener);
    }

    /**
     * 发送异步网络请求
     *
     * @param requestMark 请求标记，请求方需自己定义
     * @param connectListener 连接状态监听
     */
    public <T> void  executeHttpRequest(final int requestMark, final HttpConnectListener<T> connectListener) {
        Type type = null;

        if (connectListener != null){
            // Needs a listener whose direct superclass is parameterised, such as an anonymous new
            // HttpConnectListener<Foo>(){}; otherwise this cast throws ClassCastException.
            // types[0] is Foo, which later drives parsingData.
            ParameterizedType t = (ParameterizedType) connectListener.getClass().getGenericSuperclass();
            Type[] types = t.getActualTypeArguments();
            if (types != null && types.length > 0){
                type = types[0];
            }
        }

        ThreadPool.executeMethod(new ThreadPool.ThreadPoolMethodCallBack() {
            @Override
            public void callBack(String methodName, Object methodResult) {
                if (methodResult != null && methodResult instanceof HttpResponse) {
                    HttpResponse<T> response = (HttpResponse<T>) methodResult;
                    // The url field is stored in requestType, so the response carries the endpoint
                    // that was called.
                    response.setRequestMark(requestMark);
                    response.setRequestType(url);

                    interceptRequestResults(response,connectListener);
                }
            }

        }, this, "executeHttpRequestAsynchronous", type);
    }

    /**
     * 设置参数体
     */
    private void setEntityData() throws UnsupportedEncodingException {
        this.log(url);

        HttpEntity entity = null;

        // requestType holds one value, so at most one of these three branches sets the entity.
        if (requestType == REQUEST_TYPE_PARAMETER && parameters != null) {

            entity = setEntityDataNormalParameter(parameters);
        }

        if (requestType == REQUEST_TYPE_JSON && requestJson != null) {

            entity = setEntityDataJsonParameter(requestJson);
        }

        if (requestType == REQUEST_TYPE_FILE && (parametersMap != null || files != null)) {
            entity = setEntityDataFileParameter(parametersMap, files);

        }

        if (entity == null) {

            // A missing body is reported as an encoding failure, which the caller maps to
            // ERROR_CODE_PARAMETERS.
            throw new UnsupportedEncodingException("entity is null");
        }

        this.setEntity(entity);
    }

    protected HttpEntity setEntityDataNormalParameter(List<BasicNameValuePair> parameters)
            throws UnsupportedEncodingException {
        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
                parameters, HTTP.UTF_8);

        for (BasicNameValuePair b : parameters){
            // Every parameter value is written to the log in plain text.
            log(b.getName() + ":" + b.getValue());
        }

        return urlEncodedFormEntity;
    }

    protected HttpEntity setEntityDataJsonParameter(String json)
            throws UnsupportedEncodingException {
        StringEntity stringEntity = new StringEntity(json, HTTP.UTF_8);
        stringEntity.setContentType("application/json");

        log("json:" + json);

        return stringEntity;
    }

    protected HttpEntity setEntityDataFileParameter(Map<String,String> param, List<File> files)
            throws UnsupportedEncodingException {

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        if(param != null){
            for (String key : param.keySet()){
                // Each map entry becomes its own UTF-8 text part, named by its key.
                StringBody sb = new StringBody(param.get(key), Charset.forName(HTTP.UTF_8));
                multipartEntity.addPart(key, sb);

                log(key + ":" + param.get(key));
            }
        }

        if(files != null){
            for(File f : files){
                FileBody fileBody = new FileBody(f);
                // Every file goes under the same part name "files", so several files repeat that
                // name.
                multipartEntity.addPart("files", fileBody);

                log("files:" + f.getAbsolutePath());
            }
        }
        return multipartEntity;
    }

    /**
     * 发送同步网络请求
     */
    protected HttpResponse<?> executeHttpRequestAsynchronous(Type type) {
        // A new client per call; connect timeout is 5000 ms.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        if(requestType == REQUEST_TYPE_FILE){
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    1000 * 60 * 10); // 文件上传超时长一些
        }else{
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    SO_TIMEOUT);
        }
        HttpResponse<?> resBean = null;
        org.apache.http.HttpResponse httpResponse = null;
        try {
            setEntityData();
            httpResponse = httpClient.execute(this);

            this.requestCode = httpResponse.getStatusLine().getStatusCode();

            this.responseJson = EntityUtils.toString(
                    httpResponse.getEntity(), HTTP.UTF_8);
            // The HTTP status is not checked here: any non-empty body that Gson parses gets
            // ERROR_NONE, even with a 500 status.
            if (responseJson != null && responseJson.length() != 0) {

                log(url);
                log(responseJson);
                resBean = this.getHttpResponseFromJson(type);
                if (resBean != null) {
                    // 200 here only means the body was received and parsed;
                    // interceptRequestResults later replaces it with the server's status field.
                    resBean.setRequestCode(HttpBaseConfig.ERROR_NONE);
                    resBean.setRequestMsg(ERROR_MES_NONE);
                }else{
                    // 设置为数据解析异常
                    this.requestCode = ERROR_CODE_PARSE;
                    this.requestMsg = ERROR_MES_PARSE;
                    // A parse failure still returns the raw body, so a listener can inspect it
                    // through getResponseJson.
                    resBean = new HttpResponse();
                    resBean.setRequestCode(this.requestCode);
                    resBean.setRequestMsg(this.requestMsg);
                    resBean.setResponseJson(responseJson);
                }

            } else {
                // An empty body leaves requestCode at the HTTP status, for example 404, and
                // appends it to the message.
                this.requestMsg = ERROR_MES_SERVICE + this.requestCode;
                log(url);
                log("StatusCode:" + this.requestCode + "; ResponseResult:"
                        + responseJson);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Exceptions are not rethrown. Encoding problems, including a missing body, give
            // 10001; protocol and I/O failures give 10002.
            this.requestCode = ERROR_CODE_PARAMETERS;
            this.requestMsg = HttpBaseConfig.ERROR_MES_PARAMETERS; // 构建请求参数失败
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            this.requestCode = ERROR_CODE_REQUEST;
            this.requestMsg = HttpBaseConfig.ERROR_MES_REQUEST; // 请求服务器失败
        } catch (IOException e) {
            e.printStackTrace();
            this.requestCode = ERROR_CODE_REQUEST;
            this.requestMsg = HttpBaseConfig.ERROR_MES_REQUEST; // 请求服务器失败
        } finally{
            if(httpClient != null){
                // Aborts this request after every attempt, on success or failure.
                this.abort();
            }
        }

        // 不正常状态码的统一处理
        if (resBean==null) {
            resBean = new HttpResponse();
            resBean.setRequestCode(this.requestCode);
            resBean.setRequestMsg(this.requestMsg);
        }

        return resBean;
    }

    /**
     * 根据网络状态码判断异常网络
     *
     * @return 状态码不为 ERROR_NONE 时返回 true
     */
    private boolean isServiceError() {
        // Any value other than 200 counts, including an HTTP status left by an empty body.
        return requestCode != ERROR_NONE;
    }

    /**
     * 根据服务器返回的json字符串获取对象
     */
    protected HttpResponse<?> getHttpResponseFromJson(Type type) {

        if (responseJson == null)
            return null;
        HttpResponse<?> baseHttpRes = null;
        try {
            Gson g = new Gson();
            // Parsed first as a raw HttpResponse, so data comes in untyped. With a null type,
            // parsingData is skipped and responseJson is not attached. Any Gson exception returns
            // null, which the caller treats as a parse error.
            baseHttpRes = g.fromJson(responseJson, HttpResponse.class);
            if(baseHttpRes != null && type != null){
                baseHttpRes.parsingData(type);
                baseHttpRes.setResponseJson(responseJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return baseHttpRes;
    }

    /**
     * 判断请求结果是否是正确返回的后续处理
     * @param response 请求结果
     * @param connectListener 连接状态监听
     */
    protected <T> void interceptRequestResults(HttpResponse<T> response, HttpConnectListener<T> connectListener){

        // A listener that returns true from onRequestIntercept gets neither onRequestSucceed nor
        // onRequestFailure.
        if (connectListener == null
                || connectListener.onRequestIntercept(response)) {
            // 无监听或请求结果被拦截的情况

        } else {
            // 请求结果未被拦截的情况

            if (response.getRequestCode() == ERROR_NONE){
                // The server's status and message replace the local code. For example, a body with
                // "status":0 goes to onRequestSucceed, and "status":5 goes to onRequestFailure
                // with the server's message.
                response.setRequestCode(response.getCode());
                response.setRequestMsg(response.getInfo());

                if(response.getRequestCode() == 0){
                    connectListener.onRequestSucceed(response);
                }else {
                    connectListener.onRequestFailure(response);
                }
            }else{
                connectListener.onRequestFailure(response);
            }
        }
    }
    private void log(String text){
        if(text==null)
            return;

        int length = text.length();
        // Splits long text into 3000-character pieces; for example 7000 characters log as 0–3000,
        // 3000–6000 and 6000–7000.
        if(length > 3000){
            int loc = 0;
            while (loc < length){
                int endIndex = loc + 3000;
                if(endIndex > length)
                    Logger.i(this,text.substring(loc, length));
                else
                    Logger.i(this,text.substring(loc, loc+3000));
                loc+=3000;
            }
        }else{
            Logger.i(this,text);
        }
    }
}

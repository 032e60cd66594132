/*
 * Exposes native app features to Weex page scripts: each method marked @JSMethod can be called
 * from JavaScript. Nearly all of them pass the calling page's mWXSDKInstance, followed by the
 * script's arguments unchanged, to the method of the same name on AppModuleLogic. Options arrive
 * as Map<String, Object>. Methods that produce a result take a JSCallback and return nothing, so
 * any value reaches the script only through that callback. log and initAfterAgreement are the two
 * that do not pass the instance, and log handles its argument itself. The class declares no fields
 * of its own.
 */
package com.jalredex.education.weex.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

/**
 * 应用拓展模块
 */
public class AppModule  extends WXModule {

    @JSMethod
    public void openPage(String url, Map<String, Object> options) {
        // url and options are forwarded as received, with the page instance placed first, as in
        // the other delegating methods.
        AppModuleLogic.openPage(mWXSDKInstance, url, options);
    }

    @JSMethod
    public void toBack(Map<String, Object> options) {
        AppModuleLogic.toBack(mWXSDKInstance, options);
    }

    @JSMethod
    public void phoneCall(Map<String, Object> options) {
        AppModuleLogic.phoneCall(mWXSDKInstance, options);
    }

    @JSMethod
    public void sendSms(Map<String, Object> options) {
        AppModuleLogic.sendSms(mWXSDKInstance, options);
    }

    @JSMethod
    public void startWaitting(String txt) {
        // txt is the only script argument; stopWaitting below is the matching call and passes
        // nothing besides the instance.
        AppModuleLogic.startWaitting(mWXSDKInstance, txt);
    }

    @JSMethod
    public void stopWaitting() {
        AppModuleLogic.stopWaitting(mWXSDKInstance);
    }

    @JSMethod
    public void setKeyValue(String key, Map<String, Object> value) {
        // The value is taken as a Map and nothing is returned; getKeyValue below takes only the
        // key and has its JSCallback as the one way to hand anything back.
        AppModuleLogic.setKeyValue(mWXSDKInstance, key, value);
    }

    @JSMethod
    public void getKeyValue(String key, JSCallback callback) {
        AppModuleLogic.getKeyValue(mWXSDKInstance, key, callback);
    }

    @JSMethod
    public void pickDate(Map<String, Object> options, JSCallback callback) {
        AppModuleLogic.pickDate(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void pickList(Map<String, Object> options, JSCallback callback) {
        AppModuleLogic.pickList(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void pickImage(Map<String, Object> options, JSCallback callback) {
        AppModuleLogic.pickImage(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void pickVideo(Map<String, Object> options, JSCallback callback) {
        AppModuleLogic.pickVideo(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void pickAudio(Map<String, Object> options, JSCallback callback) {
        AppModuleLogic.pickAudio(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void uploadFiles(Map<String, Object> options, JSCallback callback) {
        AppModuleLogic.uploadFiles(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void requestLocation(JSCallback callback) {
        // Only the callback is forwarded, since this request takes no options.
        AppModuleLogic.requestLocation(mWXSDKInstance, callback);
    }

    @JSMethod
    public void log(String content) {
        // Prints straight to standard output instead of going through AppModuleLogic, so it needs
        // no page instance.
        System.out.println(content);
    }

    @JSMethod
    public void setStatusBarColor(Map<String,Object> options) {
        AppModuleLogic.setStatusBarColor(mWXSDKInstance, options);
    }

    @JSMethod
    public void setInterceptBack() {
        // There are no script arguments; only the page instance is passed.
        AppModuleLogic.setInterceptBack(mWXSDKInstance);
    }

    @JSMethod
    public void versionUpgrade(Map<String,Object> options) {
        AppModuleLogic.versionUpgrade(mWXSDKInstance, options);
    }

    @JSMethod
    public void socialShare(Map<String,Object> options,JSCallback callback) {
        AppModuleLogic.socialShare(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void socialAuth(Map<String,Object> options,JSCallback callback) {
        AppModuleLogic.socialAuth(mWXSDKInstance, options, callback);
    }

    @JSMethod
    public void fireGlobalEvent(String name, Map<String,Object> params) {
        // The event name and params are forwarded, and no callback is taken, so the script gets no
        // reply from this call.
        AppModuleLogic.fireGlobalEvent(mWXSDKInstance, name, params);
    }

    @JSMethod
    public void qrCodeScan(Map<String,Object> options,JSCallback callback) {
        AppModuleLogic.qrCodeScan(mWXSDKInstance, options, callback);
    }

    /**
     * Like log, this bridge call is made without the page instance.
     */
    @JSMethod
    public void initAfterAgreement() {
        AppModuleLogic.initAfterAgreement();
    }

    @JSMethod
    public void getDeviceId(JSCallback callback) {
        AppModuleLogic.getDeviceId(mWXSDKInstance, callback);
    }

    @JSMethod
    public void checkWriteStoragePermission(JSCallback callback) {
        AppModuleLogic.checkWriteStoragePermission(mWXSDKInstance, callback);
    }

    @JSMethod
    public void checkLocation(Map<String,Object> options,JSCallback callback) {
        AppModuleLogic.checkLocation(mWXSDKInstance, options, callback);
    }

}

/*
 * Handles callbacks from the Alibaba push SDK. Every overridden callback writes its arguments to
 * Logger.e under REC_TAG, and the two that fire when the user taps a notification also call
 * startPage. startPage turns the notification's extra JSON into a launch of WeexActivity. It takes
 * the "param" entry, wraps it in a noticeAction object and passes that in the activity's data
 * extra.
 */
package com.jalredex.education.weex.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.weex.module.AppModuleLogic;
import com.jalredex.education.weex.util.Logger;

import java.util.Map;

/**
 * 云推送的消息接收器。
 */
public class CSchoolMessageReceiver extends MessageReceiver {

    /**
     * Shared log tag for every callback in this class.
     */
    public static final String REC_TAG = "CSchool_Message_Receiver";

    /**
     * 推送通知的回调方法
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Logger.e(REC_TAG,"接收到通知, 标题: " + title + ", 内容: " + summary + ", 参数: " + extraMap);
    }

    /**
     * 推送消息的回调方法
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Logger.e(REC_TAG, "接收到消息, 消息ID: " + cPushMessage.getMessageId()
                + ", 标题: " + cPushMessage.getTitle()
                + ", 内容:" + cPushMessage.getContent());
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Logger.e(REC_TAG, "通知被打开, 标题: " + title + ", 内容: " + summary + ", 参数:" + extraMap);
        // Opening a notification from the tray leads to the same page launch as a tap with no
        // action below.
        startPage(context, extraMap);
    }

    /**
     * 无跳转逻辑时 点击通知 回调提供用户自己处理的方法
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Logger.e(REC_TAG, "无跳转逻辑通知打开, 标题: " + title + ", 内容: " + summary + ", 参数:" + extraMap);
        startPage(context, extraMap);
    }

    /**
     * 应用在前台，收到通知时调用。
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // openType, openActivity and openUrl are only logged, and this callback opens nothing.
        Logger.e(REC_TAG, "应用内到接收到通知, 标题: " + title + ", 内容: " + summary
                + ", 参数:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * 通知被删除时的回调方法
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // messageId is received but not logged.
        Logger.e(REC_TAG, "通知删除");
    }

    /**
     * 打开页面
     */
    public static void startPage(Context context, String extraMap) {
        // Fallback used when extraMap cannot be parsed, so the activity still receives an empty
        // noticeAction.
        String params = "{}";
        // Any exception here, such as malformed JSON, is swallowed, and params keeps "{}".
        try {
            Map jsonMap = new Gson().fromJson(extraMap, Map.class);
            // Reads the "param" entry, passing "{}" as the default argument.
            params = AppModuleLogic.getMapValue(jsonMap, "param", "{}");
        } catch (Exception e){
        }
        Intent intent = new Intent(context, WeexActivity.class);
        // NEW_TASK is required when context is not an Activity. CLEAR_TASK removes the task's
        // existing activities, so WeexActivity starts as the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // params is inserted as raw text, not quoted, so it must itself be JSON; with the fallback
        // the extra is {"noticeAction":{}}.
        intent.putExtra(WeexActivity.Companion.getDATA(), "{\"noticeAction\":" + params + "}");
        context.startActivity(intent);
    }
}

/*
 * Wraps the ShareSDK library for two flows: showShare fills a OnekeyShare dialog with title, text,
 * image and link and shows it, and thirdPartyLogin authorizes a user through QQ or WeChat.
 * Outcomes of both reach the caller only through the supplied PlatformActionListener.
 */
package com.jalredex.education.weex.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.bugly.R;

public class ShareSdkUtil
{
    public static void showShare(Context context, String title, String text, String imageUrl, String url, String shareTypes, PlatformActionListener callback)
    {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用，否则可以不提供
        oks.setTitle(title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(text);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(imageUrl);
        // url在微信、Facebook等平台中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        String appName = context.getString(R.string.app_name);
        // The site name is read from the app_name string resource of the imported R class.
        oks.setSite(appName);
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);

        // With a null shareTypes no platform is set on the share.
        if (shareTypes != null)
        {
            oks.setPlatform(shareTypes);
        }


        if (callback != null)
        {
            oks.setCallback(callback);
        }

        // The customize callback is empty, so each platform receives the parameters set above
        // unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare)
            {

            }
        });

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 第三方登录
     * @param context
     * @param type 登录类型（2:QQ 3:微信）
     * @param isSSO 是否使用sso对接授权
     * @param callback 登录回调
     */
    public static void thirdPartyLogin(Context context, int type, boolean isSSO,
                                       PlatformActionListener callback)
    {
        // isLogin is 1 for a recognized type and -1 otherwise; for example type 3 selects
        // Wechat.NAME, while type 5 takes the error branch.
        int isLogin = 1;
        String platformName = null;
        if (type == 2)
        {
            platformName = QQ.NAME;
        } else if (type == 3)
        {
            platformName = Wechat.NAME;
        } else
        {
            isLogin = -1;
        }

        if (isLogin == 1)
        {
            Platform platform = ShareSDK.getPlatform(platformName);
            /**
             * true:使用sso对接授权
             * false:不使用sso：获取不到openid，只适用于使用自己的授权接口(统一登录)
             */
            platform.SSOSetting(isSSO);
            //设置回调接口
            platform.setPlatformActionListener(callback);
            //清除缓存
            platform.removeAccount(true);
            // removeAccount(true) above drops the stored account, so this request does not reuse
            // an earlier login; its outcome goes to the listener.
            platform.showUser(null);
        } else
        {
            // Unknown types are reported through onError with a null platform and action 0; with
            // no callback the call does nothing.
            if (callback != null)
                callback.onError(null, 0, new RuntimeException("无法识别的登录类型"));
        }
    }


}

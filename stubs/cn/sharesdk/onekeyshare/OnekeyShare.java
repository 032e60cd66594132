// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. The one-key share panel: it collects the content and logs what would
// be shared. With no platform fixed, the panel offers nothing to pick and reports a cancel; with a
// platform fixed, that platform's share cannot happen and reports an error.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Map<String, Object> content = new LinkedHashMap<>();
    private String platform;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
        content.put("disableSSO", true);
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Stored but never called here, whereas OnekeyShare calls onShare with the chosen platform
     * before sharing, so the content can be changed.
     */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /**
     * The context is unused: no panel is shown, unlike OnekeyShare, which opens its share panel in
     * it.
     */
    public void show(Context context) {
        Log.i("ShareSDK", "share to " + (platform == null ? "(panel)" : platform) + ": " + content);
        if (callback == null) {
            return;
        }
        if (platform == null) {
            callback.onCancel(null, Platform.ACTION_SHARE);
        } else {
            callback.onError(ShareSDK.getPlatform(platform), Platform.ACTION_SHARE,
                    new Throwable("No " + platform + " share service is available on this host"));
        }
    }
}

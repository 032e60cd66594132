// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. Lets the caller adjust the content for the chosen platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}

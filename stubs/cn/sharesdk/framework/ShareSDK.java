// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. Looks up the platforms by name.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    /** A new platform for the name, or null for a name that is not known. */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        // Only QQ and Wechat are known here; ShareSDK also resolves the other platforms bundled
        // with an app.
        return null;
    }
}

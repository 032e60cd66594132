// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. The WeChat (friends) platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}

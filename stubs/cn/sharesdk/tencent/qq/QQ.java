// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. The QQ platform.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}

// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. An app payload carrying the extra info the app put in a share.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    /**
     * Only extInfo; WeChat's object also has filePath and fileData.
     */
    public String extInfo;

    public WXAppExtendObject(String extInfo) {
        this.extInfo = extInfo;
    }
}

// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. A message WeChat hands to the app; mediaObject holds its payload.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    /**
     * Only the payload; WeChat's message also has title, description and thumbData.
     */
    public Object mediaObject;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}

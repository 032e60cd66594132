// Stand-in for the ShareSDK social share/sign-in service, which no registry serves and which has no
// service to reach here. The activity WeChat starts with a request: it turns the intent's
// extras (command type, extInfo) into onGetMessageFromWXReq / onShowMessageFromWXReq with a
// WXMediaMessage carrying a WXAppExtendObject, then finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class WechatHandlerActivity extends Activity {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxobject_extinfo";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_COMMAND_TYPE, 0);
        // Only extInfo is read here; the WeChat SDK rebuilds the whole message, with title,
        // description and thumbnail, from the intent's extras.
        WXMediaMessage msg = new WXMediaMessage(
                new WXAppExtendObject(getIntent().getStringExtra(EXTRA_EXT_INFO)));
        if (type == COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(msg);
        } else if (type == COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(msg);
        } else {
            Log.w("ShareSDK", "unknown WeChat request type " + type);
        }
        finish();
    }

    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}

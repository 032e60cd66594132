// Stand-in for the Weex page engine's render listener (Weex is not served here): what a host screen
// hears about a page render started through WXSDKInstance.renderByUrl.
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}

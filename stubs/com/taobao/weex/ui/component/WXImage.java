// Stand-in for the Weex page engine's plain image component (Weex is not served here): an ImageView
// host; its attributes (getAttrs().getImageSrc()) are what another image component refreshes from.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public class WXImage extends WXComponent<ImageView> {

    public WXImage(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        return new ImageView(context);
    }
}

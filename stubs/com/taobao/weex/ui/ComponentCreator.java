// Stand-in for the Weex page engine's component factory (Weex is not served here).
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public interface ComponentCreator {

    WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData);
}

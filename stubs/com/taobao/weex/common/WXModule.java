// Stand-in for the Weex page engine's module base (Weex is not served here): a module's methods
// reach the page instance that called them through mWXSDKInstance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Lacks Weex's lifecycle hooks.
 */
public class WXModule {

    public WXSDKInstance mWXSDKInstance;
}

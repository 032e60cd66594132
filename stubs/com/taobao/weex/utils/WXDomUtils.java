// Stand-in for the Weex page engine's layout helpers (Weex is not served here): a component's content
// box, its host view's laid-out size less padding (0 before layout).
package com.taobao.weex.utils;

import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

public class WXDomUtils {

    public static float getContentWidth(WXComponent component) {
        View view = component.getHostView();
        return Math.max(0, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
    }

    public static float getContentHeight(WXComponent component) {
        View view = component.getHostView();
        return Math.max(0, view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
    }
}

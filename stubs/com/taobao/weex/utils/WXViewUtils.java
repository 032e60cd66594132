// Stand-in for the Weex page engine's view helpers (Weex is not served here): page px (the screen is
// 750 wide) to real px, and a view's border drawable.
package com.taobao.weex.utils;

import android.content.res.Resources;
import android.view.View;

import com.taobao.weex.ui.view.border.BorderDrawable;

public class WXViewUtils {

    public static float getRealPxByWidth(float pxValue) {
        return pxValue * Resources.getSystem().getDisplayMetrics().widthPixels / 750f;
    }

    /** The view's background when it is a BorderDrawable, else null. */
    public static BorderDrawable getBorderDrawable(View view) {
        return view.getBackground() instanceof BorderDrawable ? (BorderDrawable) view.getBackground() : null;
    }
}

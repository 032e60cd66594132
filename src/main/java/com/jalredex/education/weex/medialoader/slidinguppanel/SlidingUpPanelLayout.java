/*
 * The helper is set in the only constructor, so every panel inflated from XML uses it before its
 * first layout or touch.
 */
package com.jalredex.education.weex.medialoader.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 上拉面板：com.sothree.slidinguppanel 的面板，使用本项目的 ScrollableViewHelper 计算面板内列表的滚动距离
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollableViewHelper(new ScrollableViewHelper());
    }
}

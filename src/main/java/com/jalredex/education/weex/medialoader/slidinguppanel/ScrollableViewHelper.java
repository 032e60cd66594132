/*
 * Measures how far the content of a ScrollView, ListView or RecyclerView has moved from its top
 * edge when isSlidingUp is true, or how far it still is from its bottom edge otherwise, replacing
 * the sliding-up-panel library's base helper. List offsets are estimated by treating every
 * off-screen item as the height of the first or last visible child, so they are exact only when
 * items have equal height. A null view, an unknown view type, an empty list or a list without an
 * adapter gives 0.
 */
package com.jalredex.education.weex.medialoader.slidinguppanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 获取列表的具体滚动距离
 * <p>
 * Class to get the scroll position of the underlying scrollable view (ListView, ScrollView,
 * RecyclerView)
 */

public class ScrollableViewHelper extends com.sothree.slidinguppanel.ScrollableViewHelper {

    /**
     * Returns a pixel distance: scrolled past the top when isSlidingUp, otherwise remaining below
     * the viewport, so 0 means the content sits at that edge.
     */
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) {
            return 0;
        }
        if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView sv = (ScrollView) scrollableView;
                View child = sv.getChildAt(0);
                // Distance still hidden below the viewport, e.g. child bottom 2000, view height
                // 800, scrollY 900 gives 2000 - 1700 = 300.
                return (child.getBottom() - (sv.getHeight() + sv.getScrollY()));
            }
        } else if (scrollableView instanceof ListView) {
            ListView lw = (ListView) scrollableView;
            // With no laid-out children this branch is skipped and the method ends at the final
            // return 0.
            if (lw.getChildCount() > 0) {
                if (lw.getAdapter() == null) {
                    return 0;
                }
                if (isSlidingUp) {
                    int firstVisibleItemTop = lw.getChildAt(0).getTop();
                    int firstVisiblePos = lw.getFirstVisiblePosition();
                    int childHeight = lw.getChildAt(0).getHeight();
                    // Worked example: first visible position 3, child height 100, its top at -40
                    // gives 300 + 40 = 340 px scrolled.
                    return (childHeight * firstVisiblePos) - firstVisibleItemTop;
                } else {
                    int lastVisibleChildBottom = lw.getChildAt(lw.getChildCount() - 1).getBottom();
                    int lastChildHeight = lw.getChildAt(lw.getChildCount() - 1).getHeight();
                    int adapterCount = lw.getAdapter().getCount();
                    int lastVisiblePos = lw.getLastVisiblePosition();
                    // Worked example: 10 items, last visible position 7, its bottom 950 and height
                    // 100, list bottom 900 gives 950 + 200 - 900 = 250.
                    return lastVisibleChildBottom + (lastChildHeight * (adapterCount - lastVisiblePos - 1)) - lw.getBottom();
                }
            }
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }
                if (isSlidingUp) {
                    View firstChild = recyclerView.getChildAt(0);
                    // Decorated height includes item-decoration insets, so the estimate covers
                    // dividers and spacing too.
                    int childHeight = layoutManager.getDecoratedMeasuredHeight(firstChild);
                    // Uses the adapter position of the first child, e.g. position 4, height 120,
                    // decorated top -30 gives 480 + 30 = 510.
                    return recyclerView.getChildLayoutPosition(firstChild) * childHeight - layoutManager.getDecoratedTop(firstChild);
                } else {
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastChildBottom = layoutManager.getDecoratedBottom(lastChild);
                    int lastChildHeight = layoutManager.getDecoratedMeasuredHeight(lastChild);
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    // Items after the last visible one are estimated at its height.
                    return lastChildBottom + (lastChildHeight * (itemCount - recyclerView.getChildLayoutPosition(lastChild) - 1)) - recyclerView.getBottom();
                }
            }
        }
        // Reached for other view types and for lists with no children.
        return 0;
    }
}

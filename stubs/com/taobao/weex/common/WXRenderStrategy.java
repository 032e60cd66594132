// Stand-in for the Weex page engine's render strategies (Weex is not served here): how a page's
// view is built; the text page of this stand-in is built at once whatever is asked.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    /**
     * Weex's other strategies are absent.
     */
    APPEND_ASYNC
}

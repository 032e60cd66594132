// Stand-in for the Weex page engine's description of a component on a page (Weex is not served
// here): its ref, and the attributes, styles and bound event names the page gave it.
package com.taobao.weex.ui.action;

import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.dom.WXStyle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BasicComponentData {

    private final String mRef;
    private final WXAttr mAttrs;
    private final WXStyle mStyles;
    private final Set<String> mEvents;

    /**
     * Weex takes ref, type and parent ref; this stub takes attributes, styles and events instead.
     */
    public BasicComponentData(String ref, Map<String, Object> attrs, Map<String, Object> styles,
                              Set<String> events) {
        mRef = ref;
        mAttrs = new WXAttr(attrs);
        mStyles = new WXStyle(styles);
        mEvents = new HashSet<>(events);
    }

    public String getRef() {
        return mRef;
    }

    public WXAttr getAttrs() {
        return mAttrs;
    }

    public WXStyle getStyles() {
        return mStyles;
    }

    public Set<String> getEvents() {
        return mEvents;
    }
}

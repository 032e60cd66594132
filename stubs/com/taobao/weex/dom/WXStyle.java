// Stand-in for the Weex page engine's component styles (Weex is not served here): a map, with the
// `filter` style read as the image component's blur.
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class WXStyle extends HashMap<String, Object> {

    public WXStyle(Map<String, Object> styles) {
        super(styles);
    }

    /** The `filter` style, e.g. "blur(5px)", or null. */
    public String getBlur() {
        return WXUtils.getString(get("filter"), null);
    }
}

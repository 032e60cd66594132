// Stand-in for the Weex page engine's component attributes (Weex is not served here): a map, with
// the image attributes read as the image component needs them.
package com.taobao.weex.dom;

import com.taobao.weex.common.WXImageQuality;
import com.taobao.weex.common.WXImageSharpen;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class WXAttr extends HashMap<String, Object> {

    public WXAttr(Map<String, Object> attrs) {
        super(attrs);
    }

    public String getImageSrc() {
        return WXUtils.getString(get("src"), null);
    }

    /** `sharpen="sharpen"` sharpens; anything else does not. */
    public WXImageSharpen getImageSharpen() {
        return "sharpen".equals(get("sharpen")) ? WXImageSharpen.SHARPEN : WXImageSharpen.UNSHARPEN;
    }

    /** `imageQuality` is low, normal, high or original; absent or unknown is normal. */
    public WXImageQuality getImageQuality() {
        String quality = WXUtils.getString(get("imageQuality"), "");
        for (WXImageQuality q : WXImageQuality.values()) {
            if (q.name().equalsIgnoreCase(quality)) {
                return q;
            }
        }
        return WXImageQuality.NORMAL;
    }
}

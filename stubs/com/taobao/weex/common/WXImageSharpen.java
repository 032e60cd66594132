// Stand-in for the Weex page engine's image sharpen setting (Weex is not served here): the image
// component's `sharpen` attribute.
package com.taobao.weex.common;

public enum WXImageSharpen {
    UNSHARPEN,
    SHARPEN
}

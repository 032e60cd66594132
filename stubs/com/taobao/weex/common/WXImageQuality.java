// Stand-in for the Weex page engine's image quality setting (Weex is not served here): the image
// component's `imageQuality` attribute, handed to the image adapter.
package com.taobao.weex.common;

public enum WXImageQuality {
    LOW,
    NORMAL,
    HIGH,
    ORIGINAL
}

// Stand-in for the Weex page engine's image loader hook (Weex is not served here): the application
// supplies it through InitConfig, and the image component loads remote images through it.
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageQuality;
import com.taobao.weex.common.WXImageStrategy;

public interface IWXImgLoaderAdapter {

    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}

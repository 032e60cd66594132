// Stand-in for the Weex page engine's image load settings (Weex is not served here): what the image
// component asks of the image adapter, and the listener the adapter reports the load to.
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {

    public boolean isClipping;
    public boolean isSharpen;
    public int blurRadius;
    public String placeHolder;
    private ImageListener mImageListener;

    public void setImageListener(ImageListener imageListener) {
        mImageListener = imageListener;
    }

    public ImageListener getImageListener() {
        return mImageListener;
    }

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }
}

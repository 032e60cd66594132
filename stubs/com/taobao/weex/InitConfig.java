// Stand-in for the Weex page engine's start-up settings (Weex is not served here): carries the image
// adapter the application hands to WXSDKEngine.initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {

    private final IWXImgLoaderAdapter mImgAdapter;

    private InitConfig(IWXImgLoaderAdapter imgAdapter) {
        mImgAdapter = imgAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return mImgAdapter;
    }

    /**
     * Weex's Builder also takes http, storage and other adapters; only images here.
     */
    public static class Builder {
        private IWXImgLoaderAdapter mImgAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            mImgAdapter = imgAdapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(mImgAdapter);
        }
    }
}

/*
 * Keeps WeexWebView's layout and callbacks. Progress is delivered only when the listener is
 * WeexWebReset's own OnPageListener type, instead of WeexWeb's.
 */
package com.jalredex.education.weex.view;

import android.content.Context;
import android.webkit.WebView;

import com.jalredex.education.weex.component.WeexWebReset;

/**
 * The web view WeexWebReset drives: the same view, with progress going to WeexWebReset's listener.
 */
public class WeexWebViewReset extends WeexWebView {

    public WeexWebViewReset(Context context) {
        super(context);
    }

    @Override
    protected void onProgressChanged(WebView view, int newProgress) {
        if (mOnPageListener instanceof WeexWebReset.OnPageListener) {
            ((WeexWebReset.OnPageListener) mOnPageListener).onProgressChanged(view, newProgress);
        }
    }
}

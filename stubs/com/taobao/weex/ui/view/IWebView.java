// Stand-in for the page engine's (Weex) web view interface, which no registry here serves: what a
// web component drives on its web view and the listeners the view reports to.
package com.taobao.weex.ui.view;

import android.view.View;
import android.webkit.WebView;

public interface IWebView {

    View getView();

    WebView getWebView();

    void loadUrl(String url);

    void reload();

    void goBack();

    void goForward();

    void destroy();

    void setShowLoading(boolean showLoading);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPageListener(OnPageListener listener);

    interface OnErrorListener {
        void onError(String type, Object message);
    }

    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }
}

/*
 * Puts a JavaScript-enabled WebView and a centred ProgressBar in a FrameLayout, which getView
 * hands to the Weex web component. A WebViewClient shows the bar at page start when loading
 * display is on and hides it at finish. It also forwards page start, page finish with back and
 * forward availability, and errors to the listeners. A WebChromeClient forwards titles and routes
 * progress through the overridable onProgressChanged. Listeners may be set or replaced at any
 * time, because each callback reads its field when it fires.
 */
package com.jalredex.education.weex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalredex.education.weex.component.WeexWeb;
import com.taobao.weex.ui.view.IWebView;

/**
 * The web view WeexWeb drives: a WebView with a loading indicator over it, reporting page start,
 * finish, title, progress and errors to the component's listeners.
 */
public class WeexWebView implements IWebView {

    private final FrameLayout mRootView;
    private final WebView mWebView;
    private final ProgressBar mProgressBar;
    /**
     * True by default, so the indicator shows on the first load unless setShowLoading(false) is
     * called before it.
     */
    private boolean mShowLoading = true;
    private OnErrorListener mOnErrorListener;
    /**
     * Protected so that a subclass can test which listener type it holds when routing progress.
     */
    protected OnPageListener mOnPageListener;

    public WeexWebView(Context context) {
        mRootView = new FrameLayout(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Added first, so the progress bar added after it draws on top; FrameLayout draws its
        // children in order.
        mRootView.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        // Hidden until a page starts loading.
        mProgressBar.setVisibility(View.GONE);
        mRootView.addView(mProgressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The indicator shows only while a page loads and show-loading is on.
                mProgressBar.setVisibility(mShowLoading ? View.VISIBLE : View.GONE);
                if (mOnPageListener != null) {
                    mOnPageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                if (mOnPageListener != null) {
                    // Back and forward availability is reported after each finish, so the
                    // component can follow the navigation state.
                    mOnPageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the overload taking a WebResourceRequest is overridden; WebView calls it
                // from Android 6.0 on, and for subresource failures as well as the main page.
                super.onReceivedError(view, request, error);
                if (mOnErrorListener != null) {
                    // getDescription returns a CharSequence; String.valueOf turns it into text.
                    mOnErrorListener.onError("error", String.valueOf(error.getDescription()));
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mOnPageListener != null) {
                    mOnPageListener.onReceivedTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The outer-class qualifier calls WeexWebView's own overridable method rather than
                // recursing into this callback.
                WeexWebView.this.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Progress goes to the component's own listener type, the only one that takes it.
     */
    protected void onProgressChanged(WebView view, int newProgress) {
        // With any other listener type, progress is dropped.
        if (mOnPageListener instanceof WeexWeb.OnPageListener) {
            ((WeexWeb.OnPageListener) mOnPageListener).onProgressChanged(view, newProgress);
        }
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    @Override
    public void destroy() {
        // Detaches the WebView from the layout before destroying it.
        mRootView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
        if (!showLoading) {
            // Hides a bar that is already showing. Turning loading back on shows the bar only from
            // the next page start.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        mOnPageListener = listener;
    }
}

/*
 * Wraps a WeexWebView as a Weex component that loads either a URL or an inline HTML string, runs
 * back, forward and reload commands from script, and reports page events back to script. The
 * constructor builds the web view. initComponentHostView then attaches error and page listeners;
 * these fire "error", "receivedtitle", "pagestart" and "pagefinish" only when script has
 * registered the matching event. When a page finishes, and on each later progress report of 100,
 * updateWebHeight measures the rendered content and fires "contentheight". The isFinish flag is
 * shared between loading and measuring: each new load clears it and onPageFinish sets it.
 */
package com.jalredex.education.weex.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.jalredex.education.weex.view.WeexWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

@Component(lazyload = false)
public class WeexWeb extends WXComponent {

    /**
     * Action names matched by setAction with case-sensitive equals; any other string is ignored.
     */
    public static final String RELOAD = "reload";
    public static final String GO_FORWARD = "goForward";
    public static final String GO_BACK = "goBack";

    /**
     * Gates progress-based measurement, so a progress report of 100 from a new load cannot trigger
     * a measurement before that load has reported finish.
     */
    public boolean isFinish = false;
    protected WeexWebView mWebView;


    public WeexWeb(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        createWebView();
    }


    /**
     * Must run before initComponentHostView, which dereferences mWebView to attach its listeners
     * and return its view.
     */
    protected void createWebView() {
        mWebView = new WeexWebView(getContext());
    }

    @Override
    protected View initComponentHostView(Context context) {

        // Errors go to the private two-argument fireEvent overload, which repackages the code and
        // message as an "error" event.
        mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
            @Override
            public void onError(String errorCode, Object errorMsg) {
                fireEvent(errorCode, errorMsg);
            }
        });

        mWebView.setOnPageListener(new OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (WeexWeb.this.getEvents().contains("receivedtitle")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", title);
                    WeexWeb.this.fireEvent("receivedtitle", params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (WeexWeb.this.getEvents().contains("pagestart")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    WeexWeb.this.fireEvent("pagestart", params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {

                if (WeexWeb.this.getEvents().contains("pagefinish")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("canGoBack", canGoBack);
                    params.put("canGoForward", canGoForward);
                    WeexWeb.this.fireEvent("pagefinish", params);
                }

                // The flag is set after pagefinish is dispatched, and the first measurement is
                // scheduled right away; later full-progress reports remeasure the same page.
                isFinish = true;
                updateWebHeight();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Both conditions are required, so partial progress and progress from a load that
                // has not finished yet are ignored.
                if (isFinish) {
                    if (newProgress == 100) {
                        updateWebHeight();
                    }
                }
            }

        });
        // The component's host view is the container returned by getView, while measurement below
        // reads the inner WebView from getWebView.
        return mWebView.getView();
    }

    public void updateWebHeight() {
        // Runs 100 ms later through the web view's message queue, so it reads the content size
        // some time after the callback that scheduled it.
        mWebView.getWebView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: content height 2000, scale 2.0, screen 1080 px wide gives 2000 × 2.0 ×
                // 750 / 1080 ≈ 2777.8.
                float height = 0;
                try {
                    DisplayMetrics dm = mWebView.getWebView().getResources().getDisplayMetrics();
                    // content height scaled to the 750-wide Weex viewport
                    height = mWebView.getWebView().getContentHeight() * mWebView.getWebView().getScale() * (750f / dm.widthPixels);
                } catch (Exception e) {
                }

                // If measuring throws or the content has no height yet, height stays 0 and no
                // event is sent.
                if (height > 0) {
                    try {
                        Map<String, Object> event = new HashMap<>();
                        event.put("height", height);
                        WeexWeb.this.fireEvent("contentheight", event);
                    } catch (Exception e) {
                    }
                }

            }
        }, 100);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The parent component is torn down first, then the web view is destroyed.
        getWebView().destroy();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Both known keys return true even when the value cannot be converted, so they never fall
        // through to the superclass; every other key does.
        switch (key) {
            case "show-loading":
                Boolean show = WXUtils.getBoolean(param, null);
                if (show != null) {
                    setShowLoading(show);
                }
                return true;
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setUrl(src);
                }
                return true;
            default:
                return super.setProperty(key, param);
        }
    }

    @WXComponentProp(name = "show-loading")
    public void setShowLoading(boolean showLoading) {
        getWebView().setShowLoading(showLoading);
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        // If the host view does not exist yet, the URL is dropped, not queued for later.
        if (TextUtils.isEmpty(url) || getHostView() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) return;
        isFinish = false;
        Uri parsed = Uri.parse(url);
        // The URL is passed through the instance's URI rewriting with the "web" type before
        // loading.
        parsed = getInstance().rewriteUri(parsed, "web");
        loadUrl(parsed.toString());
    }


    @WXComponentProp(name = "value")
    public void setValue(String html) {
        if (TextUtils.isEmpty(html) || getHostView() == null) {
            return;
        }

        // Clearing the flag makes progress reports from this load wait for its own onPageFinish.
        isFinish = false;

        // Only a string that both starts with "<html>" and ends with "</html>" is loaded
        // unchanged; a fragment is wrapped in a page whose styles remove margins and fit images to
        // the width.
        if (html.startsWith("<html>") && html.endsWith("</html>")) {
            mWebView.getWebView().loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
        } else {
            String htmls = "<html><head><style type='text/css'> *{margin: 0;padding: 0;-webkit-text-size-adjust: 100%;}"
                    + " img{max-width: 100%;width: 100%;height: auto;}</style></head><body>" + html
                    + "</body></html>";
            mWebView.getWebView().loadDataWithBaseURL(null, htmls, "text/html; charset=UTF-8", null, null);
        }
    }

    /**
     * Callable from script; a null, empty or unrecognized action does nothing.
     */
    @JSMethod
    public void setAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(GO_BACK)) {
            goBack();
        } else if (action.equals(GO_FORWARD)) {
            goForward();
        } else if (action.equals(RELOAD)) {
            reload();
        }
    }


    /**
     * Builds the "error" payload with the keys "type" and "errorMsg", and fires only when script
     * listens for "error".
     */
    private void fireEvent(String errorCode, Object errorMsg) {
        if (getEvents().contains("error")) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", errorCode);
            params.put("errorMsg", errorMsg);
            fireEvent("error", params);
        }
    }


    private void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    private void reload() {
        getWebView().reload();
    }

    private void goForward() {
        getWebView().goForward();
    }

    private void goBack() {
        getWebView().goBack();
    }

    private IWebView getWebView() {
        return mWebView;
    }


    /**
     * No-op base for the page listener that also adds onProgressChanged, so the anonymous listener
     * above overrides only the callbacks it needs.
     */
    public static class OnPageListener implements IWebView.OnPageListener {
        @Override
        public void onReceivedTitle(String title) {

        }

        @Override
        public void onPageStart(String url) {

        }

        @Override
        public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {

        }

        public void onProgressChanged(WebView view, int newProgress) {
        }
    }
}

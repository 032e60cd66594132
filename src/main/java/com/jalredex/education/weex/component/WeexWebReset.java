/*
 * Hosts a WeexWebViewReset as a Weex component that loads a URL or an inline HTML string, runs
 * back, forward and reload commands from script, and forwards error, title, page-start and
 * page-finish events to script when they are registered. After a page finishes, and on each later
 * progress report of 100, updateWebViewHeight can resize the component's host view to the height
 * of the rendered content. Resizing happens only while the autoHeight property is true. The
 * isFinish flag is cleared by each new load and set by onPageFinish, which keeps progress reports
 * from triggering a resize before the current load has finished.
 */
package com.jalredex.education.weex.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalredex.education.weex.view.WeexWebViewReset;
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
public class WeexWebReset extends WXComponent {

    /**
     * Case-sensitive action names accepted by setAction; other strings do nothing.
     */
    public static final String RELOAD = "reload";
    public static final String GO_FORWARD = "goForward";
    public static final String GO_BACK = "goBack";

    public boolean isFinish = false;
    /**
     * Starts false, so no resizing takes place until script sets the autoHeight property.
     */
    public boolean autoHeight = false;
    protected WeexWebViewReset mWebView;


    public WeexWebReset(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        createWebView();
    }


    /**
     * Runs in the constructor because initComponentHostView dereferences mWebView straight away.
     */
    protected void createWebView() {
        mWebView = new WeexWebViewReset(getContext());
    }

    @Override
    protected View initComponentHostView(Context context) {

        // Errors are repackaged as an "error" event by the private fireEvent overload.
        mWebView.setOnErrorListener(new IWebView.OnErrorListener() {
            @Override
            public void onError(String errorCode, Object errorMsg) {
                fireEvent(errorCode, errorMsg);
            }
        });

        mWebView.setOnPageListener(new OnPageListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (WeexWebReset.this.getEvents().contains("receivedtitle")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", title);
                    WeexWebReset.this.fireEvent("receivedtitle", params);
                }
            }

            @Override
            public void onPageStart(String url) {
                if (WeexWebReset.this.getEvents().contains("pagestart")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    WeexWebReset.this.fireEvent("pagestart", params);
                }
            }

            @Override
            public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {

                if (WeexWebReset.this.getEvents().contains("pagefinish")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    params.put("canGoBack", canGoBack);
                    params.put("canGoForward", canGoForward);
                    WeexWebReset.this.fireEvent("pagefinish", params);
                }

                // Setting the flag here lets later progress reports of 100 trigger another resize
                // of this page.
                isFinish = true;
                updateWebViewHeight();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Partial progress and progress from a load that has not finished yet cause no
                // resize.
                if (isFinish) {
                    if (newProgress == 100) {
                        updateWebViewHeight();
                    }
                }
            }

        });
        return mWebView.getView();
    }


    @Override
    public void destroy() {
        super.destroy();
        // The web view is destroyed after the superclass teardown.
        getWebView().destroy();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Known keys return true even when their value cannot be converted; unknown keys go to the
        // superclass.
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
        // Without a host view the URL is ignored and is not stored for later.
        if (TextUtils.isEmpty(url) || getHostView() == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) return;
        isFinish = false;
        Uri parsed = Uri.parse(url);
        // URI rewriting with the "web" type is applied before the load.
        parsed = getInstance().rewriteUri(parsed, "web");
        loadUrl(parsed.toString());
    }


    @WXComponentProp(name = "value")
    public void setValue(String html) {
        if (TextUtils.isEmpty(html) || getHostView() == null) {
            return;
        }

        isFinish = false;

        // A full document is loaded unchanged; a fragment is wrapped with styles that remove
        // margins and fit images to the width.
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
     * This only records the flag; the view is not resized until the next page finish or progress
     * report of 100.
     */
    @WXComponentProp(name = "autoHeight")
    public void autoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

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
     * Sends the error code as "type" and the message as "errorMsg", and only when "error" is
     * registered.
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
     * No-op base listener that also adds onProgressChanged for the anonymous listener to override.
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

    public void updateWebViewHeight() {
        // When autoHeight is false the layout height is left untouched.
        if (!autoHeight) {
            return;
        }
        // The resize runs 100 ms later through the web view's message queue.
        mWebView.getWebView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // the view takes the content's height in pixels: content height x scale
                    ViewGroup.LayoutParams params = getHostView().getLayoutParams();
                    // Example: content height 1500 at scale 1.75 gives 2625 px; the int cast drops
                    // any fraction. If there is no host view or it has no layout params, the
                    // exception is swallowed and the size stays as it was.
                    params.height = (int) (mWebView.getWebView().getContentHeight() * mWebView.getWebView().getScale());
                    getHostView().setLayoutParams(params);
                } catch (Exception e) {
                }
            }
        }, 100);
    }
}

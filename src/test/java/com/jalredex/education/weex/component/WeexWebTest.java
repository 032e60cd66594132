/*
 * Tests the two web components, WeexWeb and WeexWebReset, through Robolectric's WebView shadow. It
 * covers how value and src are loaded, the goBack action, the loading indicator, auto height, and
 * the events they fire. A component's host view is a ViewGroup holding the WebView at index 0 and
 * the loading view at index 1. The anonymous WXSDKInstance is built on a real activity, so views
 * have a context, and records every fired event as "type params". Since the shadow loads nothing,
 * page callbacks are driven by calling the WebViewClient and WebChromeClient the component
 * installed.
 */
package com.jalredex.education.weex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeexWebTest {

    /** The engine's side: every event a component sends to the page, as "type params". */
    private final List<String> events = new ArrayList<>();
    private final WXSDKInstance instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()) {
        @Override
        public void fireEvent(String ref, String type, Map<String, Object> data) {
            events.add(type + " " + data);
        }
    };

    /**
     * Ref "w1" with no attributes or styles; the given names become the bound events, and with
     * none the component is expected to fire nothing.
     */
    private BasicComponentData data(String... events) {
        return new BasicComponentData("w1", Collections.emptyMap(), Collections.emptyMap(),
                new HashSet<>(Arrays.asList(events)));
    }

    private static WebView webView(WXComponent<?> web) {
        // Assumes the WebView is the host view's first child.
        return (WebView) ((ViewGroup) web.getHostView()).getChildAt(0);
    }

    @Test
    public void loadsValueHtmlAndSrcAndShowsLoading() throws Exception {
        WeexWeb web = new WeexWeb(instance, null, data());
        WebView view = webView(web);
        web.updateProperties(Collections.singletonMap("value", "<p>hi</p>"));
        // An HTML fragment is wrapped into a full document with a style head and a body, as the
        // prefix and suffix checks show.
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html><head><style") && html.endsWith("<body><p>hi</p></body></html>"));
        web.updateProperties(Collections.singletonMap("value", "<html><b>x</b></html>"));
        // A value that already starts with <html> is loaded as it is, with no wrapping.
        assertEquals("<html><b>x</b></html>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        web.updateProperties(Collections.singletonMap("src", "https://school.test/a.html"));
        assertEquals("https://school.test/a.html", shadowOf(view).getLastLoadedUrl());
        // The shadow does not record history when a URL is loaded, so entries are pushed by hand
        // to give goBack something to return to.
        shadowOf(view).pushEntryToHistory("https://school.test/a.html"); // the browser records each load
        web.updateProperties(Collections.singletonMap("src", "https://school.test/b.html"));
        shadowOf(view).pushEntryToHistory("https://school.test/b.html");
        Method action = WeexWeb.class.getMethod("setAction", String.class); // as the page engine finds it
        assertNotNull(action.getAnnotation(JSMethod.class));
        // With a.html and b.html in history, goBack leaves the view on a.html.
        action.invoke(web, "goBack");
        assertEquals("https://school.test/a.html", view.getUrl());

        View loading = ((ViewGroup) web.getHostView()).getChildAt(1);
        // The loading view is shown when a page starts and hidden when it finishes; once
        // show-loading is "false", it stays hidden when the next page starts.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://school.test/a.html", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://school.test/a.html");
        assertEquals(View.GONE, loading.getVisibility());
        web.updateProperties(Collections.singletonMap("show-loading", "false"));
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://school.test/b.html", null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void autoHeightGivesTheViewTheContentHeightOnceThePageFinishes() {
        // WeexWebReset is the component that handles autoHeight here.
        WeexWebReset web = new WeexWebReset(instance, null, data());
        ((Activity) instance.getContext()).setContentView(web.getHostView()); // the page holds the view
        web.updateProperties(Collections.singletonMap("autoHeight", true));
        WebView view = webView(web);
        // The page's content: 400 high at scale 1.5.
        Object provider = ReflectionHelpers.getField(view, "mProvider");
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> method.getName().equals("getContentHeight") ? 400
                        : method.getName().equals("getScale") ? 1.5f : method.invoke(provider, args)));
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://school.test/a.html");
        // The height is checked only after 100 ms of virtual time have passed following
        // onPageFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(600, web.getHostView().getLayoutParams().height);
    }

    @Test
    public void firesTheBoundEventsOfBothWebComponents() {
        // A stub error with code -2 and a name-resolution description; the error event is expected
        // to carry that description as errorMsg.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The request proxy answers getUrl with a.html and returns true for every other method it
        // is asked.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://school.test/a.html") : true);
        String[] bound = {"pagestart", "pagefinish", "receivedtitle", "error"};
        // Both components with all four events bound, plus a WeexWeb with none bound, go through
        // the same callbacks.
        for (WXComponent<?> web : new WXComponent<?>[] {new WeexWeb(instance, null, data(bound)),
                new WeexWebReset(instance, null, data(bound)), new WeexWeb(instance, null, data())}) {
            events.clear();
            WebView view = webView(web);
            shadowOf(view).getWebViewClient().onPageStarted(view, "https://school.test/a.html", null);
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Lesson");
            shadowOf(view).getWebViewClient().onPageFinished(view, "https://school.test/a.html");
            shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
            // A component with no bound events must fire nothing at all.
            if (web.getEvents().isEmpty()) {
                assertEquals(Collections.emptyList(), events);
                continue;
            }
            // Events arrive in the order the callbacks were called. pagefinish reports canGoBack
            // and canGoForward as false because no history was pushed. The expected strings also
            // depend on the toString order of the maps the components build.
            assertEquals(Arrays.asList("pagestart {url=https://school.test/a.html}",
                    "receivedtitle {title=Lesson}",
                    "pagefinish {canGoBack=false, url=https://school.test/a.html, canGoForward=false}",
                    "error {type=error, errorMsg=net::ERR_NAME_NOT_RESOLVED}"), events);
        }
    }
}

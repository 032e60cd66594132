// Stand-in for the Weex page engine's page instance (Weex is not served here). No script engine
// runs: renderByUrl fetches the bundle and shows its text as the page, or reports the failure;
// events and global events sent to the page are logged.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class WXSDKInstance {

    private static final String TAG = "WXSDKInstance";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IWXRenderListener mRenderListener;
    /** Set by onActivityDestroy: a fetch that ends later is dropped. */
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Fetches the bundle on a worker thread; on the main thread the listener gets a view showing its
     * text and onRenderSuccess, or onException with the HTTP status or the I/O error. pageName,
     * options, init data and strategy have no script to reach and are only logged.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy flag) {
        Log.i(TAG, "render " + pageName + " " + url + " " + options + " " + jsonInitData + " " + flag);
        // Weex runs the fetched bundle as script and builds native views; this stub only shows its
        // text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url);
            }
        }).start();
    }

    private void fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    postException(String.valueOf(status), connection.getResponseMessage());
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                postPage(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            postException(e.getClass().getName(), e.getMessage());
        }
    }

    private void postPage(final String bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mRenderListener == null) {
                    return;
                }
                TextView text = new TextView(mContext);
                text.setText(bundle);
                ScrollView page = new ScrollView(mContext);
                page.addView(text);
                mRenderListener.onViewCreated(WXSDKInstance.this, page);
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                mRenderListener.onRenderSuccess(WXSDKInstance.this, dm.widthPixels, dm.heightPixels);
            }
        });
    }

    private void postException(final String errCode, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mRenderListener != null) {
                    mRenderListener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    /**
     * Weex passes these lifecycle calls on to the page's modules and components; here they do
     * nothing.
     */
    public void onActivityResume() {
        // A text page has nothing to resume.
    }

    public void onActivityPause() {
        // A text page has nothing to pause.
    }

    public void onActivityStop() {
        // A text page has nothing to stop.
    }

    /**
     * Weex tears down the page, its modules and components here; this stub only stops pending
     * fetches from reporting.
     */
    public void onActivityDestroy() {
        mDestroyed = true;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i(TAG, "global event " + eventName + " " + params);
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
        Log.i(TAG, "event " + type + " from " + ref + " " + data);
    }

    /**
     * Returned unchanged, where Weex rewrites it through its URI adapter, such as resolving a
     * relative path against the bundle URL.
     */
    public Uri rewriteUri(Uri uri, String type) {
        return uri;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKEngine.sImgLoaderAdapter;
    }

    public Context getContext() {
        return mContext;
    }
}

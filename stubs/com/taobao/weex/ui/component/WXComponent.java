// Stand-in for the Weex page engine's component base (Weex is not served here): a page element with
// its host view (made on first use), its attributes, styles and bound events, the properties the
// page sets, and the events it sends back to the page through its instance.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {

    /** Corner styles in BorderDrawable's corner order; "borderRadius" sets all four. */
    private static final List<String> CORNER_RADIUS_KEYS = Arrays.asList(
            "borderTopLeftRadius", "borderTopRightRadius", "borderBottomRightRadius", "borderBottomLeftRadius");

    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    /**
     * The parent is ignored, unlike Weex, which keeps it.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
    }

    protected abstract T initComponentHostView(Context context);

    /**
     * Built on first call here; Weex's getHostView only returns a view made earlier and can give
     * null.
     */
    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    /**
     * Keeps the values as attributes, then applies each through setProperty.
     */
    public void updateProperties(Map<String, Object> props) {
        getAttrs().putAll(props);
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            setProperty(prop.getKey(), prop.getValue());
        }
    }

    /**
     * Takes the border radii (page px) into the host view's BorderDrawable, and any other key
     * through the method marked @WXComponentProp with that name. False when nothing took it.
     */
    protected boolean setProperty(String key, Object param) {
        // Of the styles Weex's setProperty handles, such as opacity, visibility and background
        // color, this stub takes only the border radii.
        if ("borderRadius".equals(key) || CORNER_RADIUS_KEYS.contains(key)) {
            Float radius = WXUtils.getFloat(param, null);
            if (radius != null) {
                BorderDrawable border = WXViewUtils.getBorderDrawable(getHostView());
                if (border == null) {
                    border = new BorderDrawable();
                    getHostView().setBackground(border);
                }
                for (int corner = 0; corner < 4; corner++) {
                    if ("borderRadius".equals(key) || CORNER_RADIUS_KEYS.indexOf(key) == corner) {
                        border.setBorderRadius(corner, WXViewUtils.getRealPxByWidth(radius));
                    }
                }
            }
            return true;
        }
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(key) || method.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            Object value = param;
            if (type == String.class) {
                value = WXUtils.getString(param, null);
            } else if (type == boolean.class || type == Boolean.class) {
                value = WXUtils.getBoolean(param, null);
                if (value == null) {
                    return true;
                }
            }
            try {
                method.invoke(this, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
            return true;
        }
        return false;
    }

    /**
     * Takes over another component's data when a view is reused; the base has none of its own.
     */
    public void refreshData(WXComponent component) {
    }

    /**
     * The component's view is ready to be drawn with its current settings.
     */
    public void readyToRender() {
        if (mHost != null) {
            mHost.invalidate();
        }
    }

    /**
     * Goes through WXSDKInstance.fireEvent, which in this stub only logs, where Weex sends the
     * event to the page script.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(mBasicComponentData.getRef(), type, params);
    }

    public boolean containsEvent(String event) {
        return getEvents().contains(event);
    }

    /** Detaches the host view from the page. */
    public void destroy() {
        if (mHost != null && mHost.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHost.getParent()).removeView(mHost);
        }
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXAttr getAttrs() {
        return mBasicComponentData.getAttrs();
    }

    public WXStyle getStyles() {
        return mBasicComponentData.getStyles();
    }

    public Set<String> getEvents() {
        return mBasicComponentData.getEvents();
    }
}

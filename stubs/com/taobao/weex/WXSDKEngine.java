// Stand-in for the Weex page engine's entry point (Weex is not served here): keeps the image adapter
// given at start-up and the registered modules and components, and creates a registered module for an
// instance the way the engine does when a page uses it (no script runs here, so a test or run plays
// the page).
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    static IWXImgLoaderAdapter sImgLoaderAdapter;
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    /**
     * Weex starts its script runtime here; this stub ignores the application and keeps only the
     * image adapter.
     */
    public static void initialize(Application application, InitConfig config) {
        sImgLoaderAdapter = config.getImgAdapter();
    }

    /**
     * Only recorded, where Weex also exposes the module's methods to script.
     */
    public static void registerModule(String name, Class<? extends WXModule> moduleClass) {
        sModules.put(name, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
    }

    /**
     * A new module of the class registered under name, bound to the instance; null when none is.
     */
    public static WXModule createModule(String name, WXSDKInstance instance) {
        Class<? extends WXModule> moduleClass = sModules.get(name);
        if (moduleClass == null) {
            return null;
        }
        try {
            WXModule module = moduleClass.getConstructor().newInstance();
            module.mWXSDKInstance = instance;
            return module;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

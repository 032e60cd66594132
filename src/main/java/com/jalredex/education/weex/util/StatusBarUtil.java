/*
 * Sets the window's status bar colour and icon shade. On Android 5.0 and above it makes the window
 * draw an opaque status bar background of its own. On 6.0 and above it then turns the
 * light-status-bar flag on or off for dark or light icons. Below 6.0 icons cannot be darkened, so
 * when dark icons are asked for it uses the fallback colour instead.
 */
package com.jalredex.education.weex.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色及图标深浅
     *
     * @param color                       状态栏颜色
     * @param colorWhereIconsCannotDarken 需要深色图标但系统不支持（6.0以下）时使用的颜色
     * @param darkIcons                   是否使用深色图标
     */
    public static void StatusBarDarkLightColorLogic(Activity activity, int color, int colorWhereIconsCannotDarken, boolean darkIcons) {
        // Below 5.0 there is no status bar colour setting, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and bar background drawing enabled, or
        // setStatusBarColor shows no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Starting from the current flags keeps every other system UI bit as it was; only the
            // light status bar bit changes.
            int flags = decorView.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
            window.setStatusBarColor(color);
        } else {
            window.setStatusBarColor(darkIcons ? colorWhereIconsCannotDarken : color);
        }
    }
}

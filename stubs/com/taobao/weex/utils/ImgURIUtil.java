// Stand-in for the Weex page engine's image URI helper (Weex is not served here): a "local" image
// URI names an app drawable, e.g. local:///no or local:///no.png for R.drawable.no.
package com.taobao.weex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImgURIUtil {

    /** The drawable the URI names, or null when the app has none of that name. */
    public static Drawable getDrawableFromLoaclSrc(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }
}

// Stand-in for the Weex page engine's border drawable (Weex is not served here): the background a
// component's border styles set on its host view. Only the corner radii are kept; it draws nothing.
package com.taobao.weex.ui.view.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BorderDrawable extends Drawable {

    /** Real px, in the order top-left, top-right, bottom-right, bottom-left. */
    private final float[] mRadii = new float[4];

    public void setBorderRadius(int corner, float radius) {
        mRadii[corner] = radius;
        invalidateSelf();
    }

    /**
     * The radii as eight values (x and y per corner), shrunk together where two corners would not
     * fit on one side of the box; a box not laid out yet (empty) leaves them as set.
     */
    public float[] getBorderRadius(RectF borderBox) {
        float scale = 1;
        if (!borderBox.isEmpty()) {
            float[] sides = {borderBox.width(), borderBox.height(), borderBox.width(), borderBox.height()};
            for (int i = 0; i < 4; i++) {
                float sum = mRadii[i] + mRadii[(i + 1) % 4];
                if (sum > sides[i]) {
                    scale = Math.min(scale, sides[i] / sum);
                }
            }
        }
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            radii[2 * i] = mRadii[i] * scale;
            radii[2 * i + 1] = mRadii[i] * scale;
        }
        return radii;
    }

    /**
     * Weex's own BorderDrawable paints the component's background colour and border strokes here,
     * but this stub leaves the canvas untouched, so its host view shows no border or background
     * fill.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}

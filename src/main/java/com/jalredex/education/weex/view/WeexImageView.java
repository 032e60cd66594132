/*
 * Holds only a weak reference to its WeexImage component, so the view does not keep the component
 * alive. Each draw is clipped to a rounded rectangle built from the last radii set:
 * setBorderRadius stores the array and invalidates, and onDraw rebuilds the path at the current
 * size every time, so a resize needs no new call.
 */
package com.jalredex.education.weex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalredex.education.weex.component.WeexImage;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

/**
 * The view of WeexImage: a GifImageView that draws clipped to the component's rounded corners.
 */
public class WeexImageView extends GifImageView {

    private WeakReference<WeexImage> mComponent;
    /**
     * Null means no clipping; otherwise addRoundRect needs at least eight values.
     */
    private float[] mBorderRadius;
    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();

    public WeexImageView(Context context) {
        super(context);
    }

    public void holdComponent(WeexImage component) {
        mComponent = new WeakReference<>(component);
    }

    /**
     * Eight values, two (x, y) per corner, clockwise from the top left.
     */
    public void setBorderRadius(float[] borderRadius) {
        mBorderRadius = borderRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBorderRadius != null) {
            mClipRect.set(0, 0, getWidth(), getHeight());
            // The path and rect fields are reused on every draw, so onDraw allocates nothing.
            mClipPath.reset();
            mClipPath.addRoundRect(mClipRect, mBorderRadius, Path.Direction.CW);
            // The clip is applied before super.onDraw, so the image content itself is cut at the
            // corners.
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}

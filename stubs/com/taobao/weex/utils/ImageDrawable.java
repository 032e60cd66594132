// Stand-in for the Weex page engine's image drawable (Weex is not served here): a bitmap drawn
// stretched to its bounds, clipped to the corner radii (eight values, x and y per corner).
package com.taobao.weex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ImageDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] mCornerRadii = new float[8];

    public ImageDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    public int getBitmapWidth() {
        return mBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return mBitmap.getHeight();
    }

    public float[] getCornerRadii() {
        return mCornerRadii;
    }

    public void setCornerRadii(float[] cornerRadii) {
        mCornerRadii = cornerRadii;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), bounds, Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(matrix);
        Path path = new Path();
        path.addRoundRect(bounds, mCornerRadii, Path.Direction.CW);
        canvas.drawPath(path, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

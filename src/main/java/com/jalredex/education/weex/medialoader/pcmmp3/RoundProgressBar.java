/*
 * A ring progress view created from code only: its one constructor takes just a Context, which XML
 * inflation can't use. Setters store a value and call postInvalidate, which schedules onDraw on
 * the UI thread from any thread; max and progress are volatile so a worker's writes reach that
 * draw.
 */
package com.jalredex.education.weex.medialoader.pcmmp3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆环进度条
 * 底色圆环上从顶部顺时针画出 progress/max 的进度弧
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private volatile long max;
    private volatile long progress;
    private int circleColor;
    private int circleProgressColor;
    private int roundWidth;

    public RoundProgressBar(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    // 可在工作线程调用
    public void setMax(long max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        postInvalidate();
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.circleProgressColor = circleProgressColor;
        postInvalidate();
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = Math.min(getWidth(), getHeight()) / 2f;
        // The ring fits the smaller side with its stroke inside the bounds: a 100x80 view with
        // roundWidth 10 gives center 40 and radius 35, so the stroke spans 30 to 40 from the
        // middle.
        float radius = center - roundWidth / 2f;
        paint.setStrokeWidth(roundWidth);

        paint.setColor(circleColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

        if (max > 0 && progress > 0) {
            oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
            paint.setColor(circleProgressColor);
            // Clamping progress to max caps the sweep at 360: 30 of 120 sweeps 90 degrees, 200 of
            // 120 the whole ring. With either value at 0 only the base ring is drawn.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}

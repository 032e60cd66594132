/*
 * Draws a laid-out view into a bitmap on the calling thread and optionally rescales it. A
 * ThreadPool worker then writes the bitmap into a .jpg-named file in the public Pictures directory
 * and asks the media scanner to index it. Success or failure is posted back through a main-looper
 * handler. Drawing stays on the caller's thread because it touches the view; only the file work
 * moves off it.
 */
package com.jalredex.education.weex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;

/**
 * 将控件绘制成图片并保存到相册
 */
public class WXViewToImageUtil {

    public interface OnImageSavedCallback {
        void onSaveSucceed(String path);

        void onSaveFailed(String msg);
    }

    /**
     * 在主线程调用；保存在工作线程进行，结果在主线程回调
     *
     * @param width           图片宽度，0 时为控件宽度（按比例缩放）
     * @param backgroundColor 图片背景色
     */
    public static void generateImage(final View view, int width, int backgroundColor, final OnImageSavedCallback callback) {
        // An unmeasured view would need a zero-sized bitmap, which createBitmap rejects. So the
        // failure is reported at once, synchronously on the caller's thread.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            callback.onSaveFailed("The view has no size");
            return;
        }
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // Painting the background first gives transparent areas of the view backgroundColor rather
        // than transparent pixels.
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        // The new height keeps the aspect ratio with integer division: a 300x500 drawing at width
        // 600 becomes 600x1000. A width of 0, or the drawn width itself, keeps the drawn bitmap as
        // it is.
        final Bitmap bitmap = (width > 0 && width != drawn.getWidth())
                ? Bitmap.createScaledBitmap(drawn, width, drawn.getHeight() * width / drawn.getWidth(), true)
                : drawn;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The millisecond timestamp gives each save its own name in the same directory.
                final File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                FileUtils.INSTANCE.savePhotoToSD(bitmap, file);
                // Success is judged from the file itself: it must exist and be non-empty.
                final boolean saved = file.exists() && file.length() > 0;
                if (saved) {
                    // 通知媒体库，图片出现在相册中
                    MediaScannerConnection.scanFile(view.getContext(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            callback.onSaveSucceed(file.getPath());
                        } else {
                            callback.onSaveFailed("Failed to save the image");
                        }
                    }
                });
            }
        });
    }
}

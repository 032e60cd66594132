/*
 * Loads a bitmap into an ImageView off the main thread. load tags the view with the path, sizes
 * the request from the view and queues work on ThreadPool's last-in-first-out pool. The worker
 * resolves the path to a local file, downloading http and https URLs into FileCache's file for
 * that URL first. It then decodes with power-of-two sampling and posts the bitmap back through a
 * main-looper handler. The view's tag is checked before decoding and again before the image is
 * set, so a view reused for another path never shows a stale result.
 */
package com.jalredex.education.weex.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalredex.education.weex.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载
 * 本地路径直接读取，网络图片（http/https）先下载到 FileCache 的缓存文件；按控件大小采样解码，
 * 在工作线程执行（后提交的先执行）。控件以 tag 记录路径，列表复用控件后旧的结果不再显示。
 */
public class ImageFileCache {

    /**
     * 加载结果回调（主线程），success 为图片是否显示到了控件上
     */
    public interface LoadCallBack {
        void onLoad(boolean success, Bitmap bitmap);
    }

    /**
     * Lazily created under the class lock by getInstance; all loads share its one main handler.
     */
    private static ImageFileCache instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageFileCache getInstance() {
        if (instance == null) {
            instance = new ImageFileCache();
        }
        return instance;
    }

    /**
     * 加载图片到控件（在主线程调用）
     *
     * @param callBack 可为 null
     */
    public void loadImageToImageViewMultiplex(final ImageView imageView, final String path, final LoadCallBack callBack) {
        load(imageView, path, true, callBack);
    }

    /**
     * 按图片原大小加载（不采样），控件中的位图即图片的原始尺寸（weex 图片的 load 事件报告它）
     */
    public void loadImageToImageView(final ImageView imageView, final String path, final LoadCallBack callBack) {
        load(imageView, path, false, callBack);
    }

    private void load(final ImageView imageView, final String path, boolean downsample, final LoadCallBack callBack) {
        // The tag must be set before work is queued, because both later checks compare against it.
        imageView.setTag(path);
        // 控件未布局时用布局参数，仍未知时用屏幕大小
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Example: an unlaid-out view with layout width 200 and MATCH_PARENT height gets 200 by
        // the screen height, since MATCH_PARENT is negative and fails the lp.height > 0 test.
        if (width <= 0) width = (lp != null && lp.width > 0) ? lp.width : imageView.getResources().getDisplayMetrics().widthPixels;
        if (height <= 0) height = (lp != null && lp.height > 0) ? lp.height : imageView.getResources().getDisplayMetrics().heightPixels;
        // 不采样：要求的大小不可达，采样率保持 1
        final int reqWidth = downsample ? width : Integer.MAX_VALUE;
        final int reqHeight = downsample ? height : Integer.MAX_VALUE;
        ThreadPool.executeLastInFirstOut(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // 控件已被复用到其他路径时不再解码
                    if (path != null && path.equals(imageView.getTag())) {
                        bitmap = decode(getLocalFile(path), reqWidth, reqHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the main thread, because the view may have been given
                        // another path during decoding. The result is then dropped and success is
                        // false.
                        boolean success = result != null && path.equals(imageView.getTag());
                        if (success) {
                            imageView.setImageBitmap(result);
                        }
                        if (callBack != null) {
                            // The callback gets the bitmap only when it was actually shown.
                            callBack.onLoad(success, success ? result : null);
                        }
                    }
                });
            }
        });
    }

    private File getLocalFile(String path) throws Exception {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return new File(path);
        }
        File file = FileCache.getInstance().getCacheFile(path);
        // A non-empty cached file is reused without any request.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // The body is written to a .tmp sibling and renamed only after it is complete. An
        // exception midway never reaches the rename, so the cache file is never seen half written.
        File temp = new File(file.getPath() + ".tmp");
        // For an HTTP error status getInputStream throws, and the catch in load turns that into a
        // failed load.
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } finally {
            connection.disconnect();
        }
        temp.renameTo(file);
        return file;
    }

    private static Bitmap decode(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions. If the file is not a decodable image, outWidth stays -1, the
        // loop below never runs, and the second decode returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        // 2的幂采样，解码后不小于控件大小
        int inSampleSize = 1;
        // Doubles while the next halving still stays at least the requested size both ways.
        // Example: a 4000x3000 image for a 900x600 request goes to 2 (2000x1500), then 4
        // (1000x750), and stops because 500 < 900. With Integer.MAX_VALUE requests the loop never
        // runs.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}

/*
 * setImage hands every request to loadImage, either directly or from the placeholder's load
 * callback, so the real image starts only after the placeholder's load has answered. loadImage
 * maps the URL through toPath for ImageFileCache. Once that load answers, it may replace the shown
 * bitmap with the output of blur, which copies the pixels and runs blurPass across rows and then
 * down columns. The listener gets the URL exactly as the page gave it, not the mapped path, with
 * no extra data.
 */
package com.jalredex.education.weex.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalredex.education.weex.util.cache.ImageFileCache;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageQuality;
import com.taobao.weex.common.WXImageStrategy;

/**
 * weex图片加载：本地路径和网络图片都经 ImageFileCache 加载到控件，结果回调给 strategy 的 ImageListener。
 * 有占位图时先显示占位图；blurRadius 大于0时显示模糊后的图片。
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        if (TextUtils.isEmpty(strategy.placeHolder)) {
            loadImage(url, view, strategy);
            return;
        }
        final String placeHolder = toPath(strategy.placeHolder);
        ImageFileCache.getInstance().loadImageToImageViewMultiplex(view, placeHolder, new ImageFileCache.LoadCallBack() {
            @Override
            public void onLoad(boolean success, Bitmap bitmap) {
                // The image itself loads once the placeholder is done, unless a newer load took the view.
                if (placeHolder.equals(view.getTag())) {
                    loadImage(url, view, strategy);
                }
            }
        });
    }

    private void loadImage(final String url, final ImageView view, final WXImageStrategy strategy) {
        // Full size: WeexImage reports the shown bitmap's size as the image's natural size.
        ImageFileCache.getInstance().loadImageToImageView(view, toPath(url), new ImageFileCache.LoadCallBack() {
            @Override
            public void onLoad(boolean success, Bitmap bitmap) {
                // blur reads the bitmap into new arrays and builds a new bitmap, so the source is
                // left untouched and the view just gets the blurred copy.
                if (success && strategy.blurRadius > 0) {
                    view.setImageBitmap(blur(bitmap, strategy.blurRadius));
                }
                if (strategy.getImageListener() != null) {
                    strategy.getImageListener().onImageFinish(url, view, success, null);
                }
            }
        });
    }

    /**
     * ImageFileCache reads plain file paths and http(s) URLs.
     */
    private static String toPath(String url) {
        if (url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /**
     * Box blur of the given radius in pixels, one horizontal and one vertical pass.
     */
    private static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // First pass: each row is a line of width pixels (step 1, rows width apart) written into
        // temp. Second pass swaps the roles: each column is a line of height pixels (step width,
        // columns 1 apart) written back into pixels.
        blurPass(pixels, temp, width, height, radius, 1, width);
        blurPass(temp, pixels, height, width, radius, width, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its neighbours along lines of the given length; step moves along a
     * line, lineStep from one line to the next. Edges repeat the border pixel.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // Each output channel is its window's sum divided by div, truncated; radius 2 gives a
        // window of 5.
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the window centred on index 0, with indices clamped into the line, so radius 1
            // sums pixels 0, 0 and 1; the clamp also covers lines shorter than the radius.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                // Alpha uses an unsigned shift so an opaque pixel adds 255, not -1.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one place after writing pixel i: index i + radius + 1 joins
                // and i - radius leaves, both clamped. With radius 1 at i = 0, index 2 joins and
                // index 0 leaves, giving window 0..2 for pixel 1.
                int add = in[start + Math.min(i + radius + 1, length - 1) * step];
                int remove = in[start + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}

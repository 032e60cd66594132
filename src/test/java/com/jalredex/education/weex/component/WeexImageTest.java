/*
 * Exercises WeexImage as the engine would create it. It covers loading a remote src from a local
 * SchoolServer, the load event with the natural size, saving the shown image into the pictures
 * directory, and refreshing from another component. The anonymous WXSDKInstance stands in for the
 * page and collects the load events of ref img1 into loads, which the test polls. Two 60x40 PNGs,
 * one red and one blue, are written to a temporary folder and named after their color ints, and
 * the URLs are built the same way.
 */
package com.jalredex.education.weex.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.testing.RecordingCallback;
import com.jalredex.education.weex.application.WeexApplication;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeexImageTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Map<String, Object>> loads = new ArrayList<>();

    /** The page: records the events the component sends it. */
    private final WXSDKInstance instance = new WXSDKInstance(app) {
        @Override
        public void fireEvent(String ref, String type, Map<String, Object> data) {
            // Only "load" events of "img1" are kept, so a second entry after refreshData shows
            // that the refreshed img1 loaded again.
            if ("img1".equals(ref) && "load".equals(type)) loads.add(data);
        }
    };

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round runs the main looper before sleeping, so callbacks posted by the loader are
        // delivered while the loop waits, up to about 10 seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A component as the engine makes it, through the registered creator. */
    private WeexImage create(String ref, String src) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("src", src);
        // No parent is given, and "load" is the only bound event, so the component fires load
        // events for the fake instance to record.
        return (WeexImage) new WeexImage.Creator().createInstance(instance, null, new BasicComponentData(
                ref, attrs, new HashMap<>(), Collections.singleton("load")));
    }

    @Test
    public void remoteSrcShowsTheImageFiresLoadWithItsSizeSavesAndRefreshes() throws Exception {
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap png = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            png.eraseColor(color);
            // The file name is the color int in decimal, matching the url + color + ".png" built
            // below.
            try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), color + ".png"))) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        SchoolServer server = new SchoolServer(folder.getRoot());
        String url = server.start() + "/";
        WeexApplication.Companion.getApplication().initialize();

        WeexImage image = create("img1", url + Color.RED + ".png");
        // The 30x20 box is half the 60x40 source; pixel (30, 20) read later is the center of the
        // source image.
        image.getHostView().layout(0, 0, 30, 20); // a box smaller than the image
        image.updateProperties(new HashMap<>(image.getAttrs())); // the engine binds the attributes to the new component
        waitFor(() -> !loads.isEmpty());

        Bitmap shown = ((BitmapDrawable) image.getHostView().getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(30, 20));
        Map<String, Object> size = new HashMap<>();
        size.put("naturalWidth", 60);
        size.put("naturalHeight", 40);
        assertEquals(true, loads.get(0).get("success"));
        assertEquals(size, loads.get(0).get("size"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordingCallback saved = new RecordingCallback();
        // save runs on a separate thread and is joined, then waitFor drains the main looper until
        // the callback has an answer.
        Thread js = new Thread(() -> image.save(saved)); // uiThread = false: the page's thread
        js.start();
        js.join();
        waitFor(() -> saved.last() != null);
        assertEquals(true, ((Map<?, ?>) saved.last()).get("success"));
        File[] gallery = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file was written to the public pictures directory.
        assertEquals(1, gallery.length);
        Bitmap written = BitmapFactory.decodeFile(gallery[0].getPath());
        // Width 30 matches the laid-out box, not the 60-pixel source, so the saved picture has the
        // view's size.
        assertEquals(30, written.getWidth());
        int p = written.getPixel(15, 10); // JPEG: close to red
        assertTrue(Color.red(p) > 240 && Color.green(p) < 16 && Color.blue(p) < 16);

        // A reused view takes the src of the image component it is refreshed from.
        image.refreshData(create("img2", url + Color.BLUE + ".png"));
        // A second recorded load means the new src was fetched and shown by the same view.
        waitFor(() -> loads.size() == 2);
        server.stop();
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getHostView().getDrawable()).getBitmap().getPixel(30, 20));
    }
}

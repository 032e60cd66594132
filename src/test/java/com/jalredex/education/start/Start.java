/*
 * Runs as a JUnit test under Robolectric, so main() hands the class to JUnitCore and exits with 0
 * or 1 depending on the result. The start loop builds each activity from the component of the
 * intent the previous screen started. It advances the main looper by three seconds of virtual time
 * per screen and stops when no intent was started, when a dialog is showing, or after six screens.
 * show() keeps the shot counter across calls, so printed numbers and file names run 1, 2, 3 in
 * screen order.
 */
package com.jalredex.education.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start on its host: Robolectric creates the manifest's Application, then this starts
 * the manifest's launcher activity through its launcher intent (or the activity class named by the
 * system property "activity", through an explicit intent), lets its delayed steps run, and
 * follows the screens it opens. Each screen (activity class and visible texts) is printed and
 * saved as a PNG under target/screens. A start, not a test: `mvn -q test-compile exec:java@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Caps the loop so screens that keep starting one another cannot run it forever.
     */
    private static final int MAX_SCREENS = 6;
    /**
     * Relative to the working directory, so a Maven run writes the images under the project's
     * target folder.
     */
    private final File screens = new File("target/screens");
    private int shot;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        // Failures are printed to stderr as stack traces before the exit code is set.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        String activityName = System.getProperty("activity");
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // loop then runs zero times.
        Intent intent = activityName == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityName);
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            // The class comes from the intent's component name; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Three seconds of virtual time is enough for delays such as the welcome screens'
            // one-second wait to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return a dialog from an earlier screen, so only one still
            // showing counts. The loop stops there because nothing answers the dialog.
            if (dialog != null && dialog.isShowing()) {
                show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                break;
            }
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + (++shot) + ": " + name + " " + texts);
        // A root with no layout size falls back to 480 by 800, so createBitmap never gets a zero
        // dimension.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become dashes, so screen 2 named "WelcomeJavaActivity dialog" is saved as
        // 2-WelcomeJavaActivity-dialog.png.
        File file = new File(screens, shot + "-" + name.replace(' ', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden layouts add
        // no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Checks that WelcomeActivity waits one second of main-looper time, then starts WeexActivity with
 * the same page and page-data extras it received, and finishes itself.
 */
package com.jalredex.education.cschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void opensWeexActivityAfterOneSecondPassingThePageOn() {
        // The extra keys are read from WeexActivity's companion, the same constants the activities
        // use.
        String page = WeexActivity.Companion.getNEXT_PAGE(), data = WeexActivity.Companion.getNEXT_PAGE_DATA();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra(page, "lesson/list.js").putExtra(data, "{\"id\":7}");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();

        // Robolectric's looper advances a virtual clock. At 900 ms nothing has started yet; 100 ms
        // more brings the total to 1000 ms, and the delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lesson/list.js", started.getStringExtra(page));
        assertEquals("{\"id\":7}", started.getStringExtra(data));
        // The welcome screen has called finish() along with starting the next screen.
        assertTrue(activity.isFinishing());
    }
}

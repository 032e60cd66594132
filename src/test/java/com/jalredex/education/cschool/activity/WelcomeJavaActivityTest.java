/*
 * Covers the consent dialog shown by WelcomeJavaActivity and how stored consent gates the
 * application's one-time initialization of the Weex engine. Each test first clears the KeyStore
 * and resets the application's "initialized" flag by reflection, because the application and the
 * store carry state from one test to the next. Whether the app's own setup ran is read from the
 * engine: the image adapter of a fresh WXSDKInstance is an ImageAdapter, and module "app" is
 * created as an AppModule. The tests cover agreeing, a later launch with consent already stored,
 * and the two links plus disagreeing.
 */
package com.jalredex.education.cschool.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.adapter.ImageAdapter;
import com.jalredex.education.weex.application.WeexApplication;
import com.jalredex.education.weex.module.AppModule;
import com.jalredex.education.weex.util.KeyStore;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeJavaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        // The store outlives a test: consent left by an earlier one initialized this app at start.
        KeyStore.getInstance(app).clear();
        // Resetting the flag lets the application's initialize run again in this test, rather than
        // being skipped because an earlier test already ran it.
        ReflectionHelpers.setField(app, "initialized", false);
    }

    private WelcomeJavaActivity launch() {
        // The launcher action and category make this look like a start from the home screen; the
        // NEXT_PAGE value "news.js" is what assertOpensWeex expects to be passed on.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomeJavaActivity.class).putExtra("NEXT_PAGE", "news.js");
        return Robolectric.buildActivity(WelcomeJavaActivity.class, intent).setup().get();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private IWXImgLoaderAdapter engineAdapter() {
        // A new WXSDKInstance reports the image adapter the engine currently holds, so this
        // reflects the most recent engine configuration.
        return new WXSDKInstance(app).getImgLoaderAdapter();
    }

    private void assertOpensWeex(WelcomeJavaActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WeexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news.js", next.getStringExtra("NEXT_PAGE"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstLaunchAgreeStoresConsentInitializesOnceAndOpensWeex() {
        // The engine starts with a plain config, so an ImageAdapter seen later must come from the
        // initialization the agree button triggers.
        WXSDKEngine.initialize(app, new InitConfig.Builder().build());
        WelcomeJavaActivity a = launch();
        idleFor(900);
        assertNull(ShadowDialog.getLatestDialog());
        // The dialog appears only once the total reaches 1000 ms, 900 plus 100.
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rightBtn).performClick();
        assertFalse(dialog.isShowing());
        // Consent is stored under "agree" as the JSON text {"agree":true}.
        assertEquals("{\"agree\":true}", KeyStore.getInstance(app).get("agree", ""));
        idleFor(500);
        assertTrue(engineAdapter() instanceof ImageAdapter);
        assertTrue(WXSDKEngine.createModule("app", new WXSDKInstance(app)) instanceof AppModule);
        // a second initialize redoes nothing
        IWXImgLoaderAdapter other = (url, view, quality, strategy) -> { };
        WXSDKEngine.initialize(app, new InitConfig.Builder().setImgAdapter(other).build());
        WeexApplication.Companion.getApplication().initialize();
        // The engine accepted the second adapter, and the app's initialize did not install
        // ImageAdapter over it, so the initialized flag blocks a repeat.
        assertSame(other, engineAdapter());
        // Another 500 ms, 1000 ms after the click in all, lets the delayed start of WeexActivity
        // run.
        idleFor(500);
        assertOpensWeex(a);
    }

    @Test
    public void laterLaunchInitializesAtStartAndGoesStraightOn() {
        KeyStore.getInstance(app).put("agree", "{\"agree\":true}");
        WXSDKEngine.initialize(app, new InitConfig.Builder().build());
        // onCreate reruns the application's startup; with consent already stored, it initializes
        // right away instead of waiting for the dialog.
        app.onCreate(); // the process starts again with consent stored
        assertTrue(engineAdapter() instanceof ImageAdapter);
        WelcomeJavaActivity a = launch();
        idleFor(1000);
        // With consent stored, no dialog is shown, and the next screen opens within the first
        // second.
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensWeex(a);
    }

    @Test
    public void linksOpenWebActivityAndDisagreeClosesTheApp() {
        WelcomeJavaActivity a = launch();
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each row pairs a link view id with the string resource expected as the WebActivity
        // title; pages gives the matching URL suffix at the same index.
        int[][] links = {{R.id.leftLink, R.string.services_link}, {R.id.rightLink, R.string.privacy_link}};
        String[] pages = {"/protocol.html", "/privacy-policy.html"};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(links[i][0]).performClick();
            // Each link starts WebActivity while the dialog stays up, as the isShowing check after
            // the loop confirms.
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("web").endsWith(pages[i]));
            assertEquals(app.getString(links[i][1]), web.getStringExtra("title"));
        }
        assertTrue(dialog.isShowing());
        // leftBtn declines: after 500 ms the activity is finishing, nothing was started, and
        // "agree" was never written, so the default "" comes back.
        dialog.findViewById(R.id.leftBtn).performClick();
        idleFor(500);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", KeyStore.getInstance(app).get("agree", ""));
    }
}

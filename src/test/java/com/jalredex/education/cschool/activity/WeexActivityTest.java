/*
 * Runs WeexActivity against a local SchoolServer that serves page bundles from a temporary folder.
 * The tests check which page is rendered, the error page and its retry, how a next page is
 * forwarded, and how back is handled. Before each test two bundles are written under dist/app, the
 * server address is stored as DOMAIN_NAME, and select_school is cleared, so the activity starts
 * with no school chosen; the After method stops the server. Bundles load off the main thread, so
 * tests poll with await, which also drains the main looper, and read the result back as the joined
 * texts under weex_content.
 */
package com.jalredex.education.cschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.weex.module.AppModule;
import com.jalredex.education.weex.util.KeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WeexActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        page("account/login.js", "login page");
        page("index.js", "main page");
        server = new SchoolServer(folder.getRoot());
        // The put calls chain because put returns the store. Setting select_school to null makes
        // every test start on the login page unless it stores a school itself.
        KeyStore.getInstance(RuntimeEnvironment.getApplication())
                .put("DOMAIN_NAME", server.start()).put("select_school", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void page(String name, String text) throws Exception {
        // The page name maps onto the served path, so "lesson/list.js" becomes
        // folder/dist/app/lesson/list.js; mkdirs creates nested directories such as "account" or
        // "lesson".
        File file = new File(folder.getRoot(), "dist/app/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Extras are alternating key and value pairs, so the count must be even: build("PAGE",
     * "lesson/list.js") puts one extra, and build() puts none.
     */
    private static ActivityController<WeexActivity> build(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Returns the controller rather than the activity, so a test can stop after create() or
        // run the full setup().
        return Robolectric.buildActivity(WeexActivity.class, intent);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with a 50 ms sleep, about 10 seconds. The sleep lets the
        // background load progress, and idle() runs whatever it posted to the main thread. If the
        // condition never holds, the final assertTrue fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts shown in the binding's weex_content. */
    private static String shown(WeexActivity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.findViewById(R.id.weex_content), out);
        return out.toString();
    }

    /**
     * Walks the tree depth first. Each TextView adds its text followed by '|', so a single
     * TextView showing "login page" gives "login page|"; views that are neither TextView nor
     * ViewGroup add nothing.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void rendersLoginPageWithoutSchoolAndMainPageWithOne() throws Exception {
        // Only create() runs here, so the waiting layout can be checked while the bundle is still
        // loading and before any error layout exists.
        WeexActivity login = build().create().get();
        // The waiting layout is up while the bundle loads.
        assertNotNull(login.findViewById(R.id.weex_no_content));
        assertNull(login.findViewById(R.id.weex_no_data));
        await(() -> shown(login).equals("login page|"));

        // Storing a school before the second activity is built makes that activity render index.js
        // instead of the login page.
        KeyStore.getInstance(RuntimeEnvironment.getApplication()).put("select_school", "{\"id\":3}");
        WeexActivity main = build().setup().get();
        await(() -> shown(main).equals("main page|"));
    }

    @Test
    public void missingBundleShowsErrorPageAndTapRendersAgain() throws Exception {
        // PAGE names a bundle that is not on the server yet, so the load fails and the
        // weex_no_data view appears.
        WeexActivity activity = build("PAGE", "lesson/list.js").setup().get();
        await(() -> activity.findViewById(R.id.weex_no_data) != null);

        // The bundle is written only after the failure, so the render that follows proves the tap
        // fetches the page again.
        page("lesson/list.js", "lesson list");
        activity.findViewById(R.id.weex_no_data).performClick();
        await(() -> shown(activity).equals("lesson list|"));
    }

    @Test
    public void nextPageIsOpenedForResultUnlessItIsTheCurrentPage() {
        WeexActivity activity = build("NEXT_PAGE", "lesson/detail.js",
                "NEXT_PAGE_DATA", "{\"id\":7}").setup().get();
        // NEXT_PAGE is forwarded as PAGE and NEXT_PAGE_DATA as DATA, in a WeexActivity started for
        // result with request code 100.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, next.requestCode);
        assertEquals(WeexActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("lesson/detail.js", next.intent.getStringExtra("PAGE"));
        assertEquals("{\"id\":7}", next.intent.getStringExtra("DATA"));

        // No school chosen: the screen itself is the login page, so it is not opened again.
        WeexActivity login = build("NEXT_PAGE", "account/login.js").setup().get();
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    private static void back(WeexActivity activity) {
        // A full key press is sent, down followed by up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesToThePageOnceItAskedAndOtherwiseFinishes() {
        WeexActivity asked = build().setup().get();
        // The module is made outside the engine, so its instance field is pointed by hand at the
        // activity's SDK instance; only then does setInterceptBack act on this activity.
        AppModule module = new AppModule();
        module.mWXSDKInstance = asked.getMWXSDKInstance();
        module.setInterceptBack();
        back(asked);
        assertFalse(asked.isFinishing());
        // The back event reaching the page is seen only through the SDK's log for tag
        // "WXSDKInstance", as a message starting with "global event toBack".
        assertTrue(ShadowLog.getLogsForTag("WXSDKInstance").stream()
                .anyMatch(log -> log.msg.startsWith("global event toBack")));

        // A second activity on which no module asked to intercept back finishes on the same key
        // press.
        WeexActivity plain = build().setup().get();
        back(plain);
        assertTrue(plain.isFinishing());
    }
}

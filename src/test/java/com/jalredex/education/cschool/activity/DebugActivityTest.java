/*
 * Drives the debug screen through its buttons and checks what it writes to the KeyStore and which
 * activity it starts. The field initializers build a fully set-up DebugActivity and take the
 * KeyStore singleton from it, so every assertion reads the same store the screen writes. The first
 * test saves a custom server and then switches back to the formal one. The second test seeds a
 * cache file and a store entry, then clears both with one tap.
 */
package com.jalredex.education.cschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.util.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity; setup()
     * takes it through create, start and resume so its click listeners are in place.
     */
    private final DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
    private final KeyStore store = KeyStore.getInstance(activity);

    @Test
    public void storesACustomServerAndRestartsOnThatPage() {
        activity.findViewById(R.id.configPage).performClick(); // shows the fields, plain http
        ((EditText) activity.findViewById(R.id.inputPage)).setText("school.test:8080");
        ((EditText) activity.findViewById(R.id.inputPagePath)).setText("lesson/list.js");
        ((EditText) activity.findViewById(R.id.inputPageParam)).setText("{\"id\":7}");
        activity.findViewById(R.id.confirm).performClick();

        assertEquals("http://school.test:8080", store.get("DOMAIN_NAME", ""));
        assertEquals("lesson/list.js", store.get("DOMAIN_NAME_serve_file", ""));
        assertEquals("{\"id\":7}", store.get("DOMAIN_NAME_serve_param", ""));
        // getNextStartedActivity removes the intent it returns, so the call in the formal-page
        // check further down sees only the intent started by that button.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("lesson/list.js", started.getStringExtra(WeexActivity.Companion.getNEXT_PAGE()));
        assertEquals("{\"id\":7}", started.getStringExtra(WeexActivity.Companion.getNEXT_PAGE_DATA()));

        activity.findViewById(R.id.formalPage).performClick(); // https again, path and parameter cleared
        assertEquals("https://app.company.example", store.get("DOMAIN_NAME", ""));
        // The default "-" tells a stored empty string apart from a missing key: the formal page
        // writes "" instead of removing the entry.
        assertEquals("", store.get("DOMAIN_NAME_serve_file", "-"));
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra(WeexActivity.Companion.getNEXT_PAGE()));
    }

    @Test
    public void clearDataEmptiesTheFileCacheAndTheKeyStore() throws Exception {
        File cached = new File(activity.getApplication().getCacheDir(), "page.js");
        // Only the file's existence is checked afterwards, so its three bytes are arbitrary.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        store.put("select_school", "7");

        activity.findViewById(R.id.clearData).performClick();
        assertFalse(cached.exists());
        // A null default shows that the key was removed, not set to an empty value.
        assertNull(store.get("select_school", null));
    }
}

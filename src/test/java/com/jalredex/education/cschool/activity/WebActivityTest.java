/*
 * Starts WebActivity with a "web" URL and a "title" extra, then checks that the WebView was asked
 * to load that URL, that the title bar shows the title, and that the back control finishes the
 * activity.
 */
package com.jalredex.education.cschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvodex.numberschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsItsUrlShowsItsTitleAndClosesOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("web", "https://school.test/privacy.html").putExtra("title", "Privacy");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.web);
        // Robolectric's WebView shadow records the last loadUrl argument and fetches nothing, so
        // no network is needed.
        assertEquals("https://school.test/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy", ((TextView) activity.findViewById(R.id.title_content)).getText().toString());
        activity.findViewById(R.id.title_back).performClick();
        // isFinishing turns true once finish() has been called, which is what the title bar's back
        // control is expected to do.
        assertTrue(activity.isFinishing());
    }
}

/*
 * Checks under Robolectric that opening a push notification leads to the Weex page. Each case
 * broadcasts an opened-notification intent carrying an extraMap JSON string. The main looper then
 * delivers it to the app's receiver for that action. Finally the test reads the started activity's
 * class, flags and DATA extra.
 */
package com.jalredex.education.weex.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.jalredex.education.cschool.activity.WeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CSchoolMessageReceiverTest {

    /**
     * An opened notification, broadcast as the push service would, starts WeexActivity with its
     * param as noticeAction: a string as it is, another value as JSON, "{}" when absent or unreadable.
     */
    @Test
    public void openedNotificationStartsPageWithNoticeAction() {
        // Each row is {extraMap sent, expected DATA}. In the first row the param is the string
        // {"id":1}, and it appears unquoted in noticeAction. A missing param or a non-JSON
        // extraMap gives {}.
        String[][] cases = {
                {"{\"param\":\"{\\\"id\\\":1}\"}", "{\"noticeAction\":{\"id\":1}}"},
                {"{\"param\":{\"page\":\"news.js\"}}", "{\"noticeAction\":{\"page\":\"news.js\"}}"},
                {"{\"other\":\"x\"}", "{\"noticeAction\":{}}"},
                {"not json", "{\"noticeAction\":{}}"},
        };
        Application app = RuntimeEnvironment.getApplication();
        for (String[] c : cases) {
            // Naming the app's package makes the broadcast explicit, as manifest-declared
            // receivers need on newer Android.
            app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                    .putExtra(MessageReceiver.EXTRA_TITLE, "t").putExtra(MessageReceiver.EXTRA_EXTRA_MAP, c[0]));
            // Delivery is posted to the main looper, so without idling no activity would have
            // started yet.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes what it returns, so each case sees only its own
            // start; with no start it gives null and the next line throws.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WeexActivity.class.getName(), started.getComponent().getClassName());
            // Exact equality: any extra flag on the intent fails the case.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
            // The sent extraMap is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], started.getStringExtra(WeexActivity.Companion.getDATA()));
        }
    }
}

/*
 * Starts WXEntryActivity with the command type and extension info extras defined by the share
 * library's handler activity, and checks its reply: a get-message command starts
 * WelcomeJavaActivity, and a show-message command shows the extension info in a toast.
 */
package com.jalredex.education.cschool.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalredex.education.cschool.activity.WelcomeJavaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private WXEntryActivity start(int command) {
        // Both tests send the same extension info, "open:lesson/7"; only the show-message path is
        // expected to show it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, command)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "open:lesson/7");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void getMessageRequestRelaunchesTheApp() {
        WXEntryActivity activity = start(WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX);
        // Only the target class of the relaunch is checked, not its extras or flags.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeJavaActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void showMessageRequestToastsItsExtInfo() {
        start(WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX);
        assertEquals("open:lesson/7", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests AppModule's page-facing methods on real WeexActivity instances built by Robolectric.
 * SchoolServer serves a fresh temporary dist/app folder, and its address is stored in KeyStore as
 * DOMAIN_NAME. Each test builds an activity for a page, binds a fresh AppModule to it through
 * module(), calls one method, and then inspects the intents started, the dialogs shown or the
 * RecordingCallback answers. Work done by other activities is simulated by handing results back
 * with ShadowActivity.receiveResult and the exact intent that was started. The page chain, the
 * pickers, the crop and the recorders are all driven this way.
 */
package com.jalredex.education.weex.module;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.DatePicker;

import com.evvodex.numberschool.R;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.testing.RecordingCallback;
import com.jalredex.education.weex.medialoader.LocalMediaLoader;
import com.jalredex.education.weex.medialoader.SelectMediaActivity;
import com.jalredex.education.weex.medialoader.SelectMediaUtil;
import com.jalredex.education.weex.medialoader.pcmmp3.VoiceRecordActivity;
import com.jalredex.education.weex.medialoader.video.VideoRecorderActivity;
import com.jalredex.education.weex.util.KeyStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** The services a page calls through AppModule (pages, calls, waiting, key store, pickers), on a WeexActivity fed by SchoolServer. */
@RunWith(RobolectricTestRunner.class)
public class AppModulePagesTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every call in a test, so answers pile up; tests read last() or the whole answers
     * list.
     */
    private final RecordingCallback cb = new RecordingCallback();
    private SchoolServer server;
    /**
     * Set by chain just before A receives its result, so tests can tell whether A's WXSDKInstance
     * was replaced.
     */
    private Object instanceOfA;

    @Before
    public void serve() throws Exception {
        // FileProvider keeps the roots it read in a static cache; each test has new folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A new directory each time, so one test's scripts never reach another's server.
        File root = Files.createTempDirectory("pages").toFile();
        new File(root, "dist/app/account").mkdirs();
        // Each script's content is just a comment with its own name. index.js and account/login.js
        // are where a WeexActivity with no page goes with and without a stored school.
        for (String p : new String[]{"a.js", "b.js", "c.js", "index.js", "account/login.js"}) {
            Files.write(new File(root, "dist/app/" + p).toPath(), ("// " + p).getBytes());
        }
        server = new SchoolServer(root);
        KeyStore.getInstance(app).put("DOMAIN_NAME", server.start());
    }

    @After
    public void stop() {
        // Stops the server this test's @Before started.
        server.stop();
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, a repeated key keeps its last value, and null
     * values are kept.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private WeexActivity start(Intent intent) {
        // setup runs the activity through create, start and resume, so its page is already loading
        // when this returns.
        return Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
    }

    private WeexActivity page(String page) {
        return start(new Intent(app, WeexActivity.class).putExtra(WeexActivity.Companion.getPAGE(), page));
    }

    /**
     * The engine does not create this AppModule, so its WXSDKInstance is set by hand. It is built
     * anew on each call so it always takes the activity's current instance, which changes when the
     * page renders again.
     */
    private static AppModule module(WeexActivity a) {
        AppModule m = new AppModule();
        m.mWXSDKInstance = a.getMWXSDKInstance();
        return m;
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXSDKInstance");
        // Throws IndexOutOfBoundsException if nothing has been logged under that tag yet.
        return logs.get(logs.size() - 1).msg;
    }

    /** A opens B opens C; C goes back with the options; the results travel C -> B -> A. */
    private WeexActivity chain(Map<String, Object> options) {
        WeexActivity a = page("a.js");
        module(a).openPage("b.js", map("from", "a"));
        IntentForResult toB = shadowOf(a).getNextStartedActivityForResult();
        // The request code, target class, page name, JSON options and enter animation are all
        // checked on the first hop only.
        assertEquals(WeexActivity.Companion.getREQUEST_BACK_PAGE(), toB.requestCode);
        assertEquals(WeexActivity.class.getName(), toB.intent.getComponent().getClassName());
        assertEquals("b.js", toB.intent.getStringExtra("PAGE"));
        assertEquals("{\"from\":\"a\"}", toB.intent.getStringExtra("DATA"));
        assertEquals(R.anim.anim_alpha_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        WeexActivity b = start(toB.intent);
        // Null options are accepted here; C is opened without data.
        module(b).openPage("c.js", null);
        IntentForResult toC = shadowOf(b).getNextStartedActivityForResult();
        WeexActivity c = start(toC.intent);
        module(c).toBack(options);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // B receives C's result and finishes too, because the target named in the options is A,
        // not B.
        shadowOf(b).receiveResult(toC.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertTrue(b.isFinishing());
        instanceOfA = a.getMWXSDKInstance();
        // B's own result code and intent are passed on unchanged, whatever B set.
        shadowOf(a).receiveResult(toB.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertFalse(a.isFinishing());
        return a;
    }

    @Test
    public void openPageToBackAcrossThreePages() {
        // A renders its page again with the options as its data...
        WeexActivity a = chain(map("toBackPage", "a.js", "v", "x"));
        // A full re-render gives A a new WXSDKInstance.
        assertNotSame(instanceOfA, a.getMWXSDKInstance());
        // The render log shows the page URL, an empty first object and the options as JSON in the
        // data.
        assertTrue(lastLog(), lastLog().matches("render .*/dist/app/a.js \\{} \\{.*\"v\":\"x\".*"));
        // ...or, with onlyRefreshData, gets them as that global event and stays as it is.
        a = chain(map("toBackPage", "a.js", "onlyRefreshData", true, "v", "y"));
        assertSame(instanceOfA, a.getMWXSDKInstance());
        // The event is logged with the Map's toString form, hence v=y instead of JSON.
        assertTrue(lastLog(), lastLog().matches("global event onlyRefreshData \\{.*v=y.*"));
    }

    @Test
    public void phoneCallDials() {
        WeexActivity a = page("a.js");
        module(a).phoneCall(map("phone", "10086"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, so the test needs no call
        // permission.
        assertEquals(Uri.parse("tel:10086"), i.getData());
    }

    @Test
    public void sendSmsOpensMessaging() {
        WeexActivity a = page("a.js");
        module(a).sendSms(map("phone", "10086", "content", "hello"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals(Uri.parse("smsto:10086"), i.getData());
        // The text travels in the sms_body extra, next to an smsto: URI.
        assertEquals("hello", i.getStringExtra("sms_body"));
    }

    @Test
    public void waitingDialogShowsTextThenCloses() {
        WeexActivity a = page("a.js");
        // The method names are spelled as AppModule declares them.
        module(a).startWaitting("loading...");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d.getWindow().getDecorView()).innerText().contains("loading..."));
        module(a).stopWaitting();
        // stopWaitting closes the same dialog that startWaitting showed.
        assertFalse(d.isShowing());
    }

    @Test
    public void keyValuesAreStoredAsJsonAndReadBack() throws Exception {
        WeexActivity a = page("a.js");
        module(a).setKeyValue("agree", map("agree", true));
        // The value is stored as a JSON string under the key.
        module(a).setKeyValue("select_school", map("id", 3));
        // As WelcomeJavaActivity reads consent, and WeexActivity a chosen school (main page).
        assertTrue(new JSONObject(KeyStore.getInstance(app).get("agree", "")).optBoolean("agree"));
        // With a school stored, a WeexActivity given no page opens index.js.
        assertEquals("index.js", start(new Intent(app, WeexActivity.class)).getPage());
        module(a).getKeyValue("select_school", cb);
        module(a).getKeyValue("never_set", cb);
        // The stored 3 reads back as 3.0, so numbers come back as doubles; a key never set answers
        // null.
        assertEquals(Arrays.asList(map("id", 3.0), null), cb.answers);
        // Cleared with null, it reads back as "null": no school, the login page.
        module(a).setKeyValue("select_school", null);
        assertEquals("account/login.js", start(new Intent(app, WeexActivity.class)).getPage());
        module(a).getKeyValue("select_school", cb);
        assertNull(cb.last());
    }

    @Test
    public void pickDateStartsAtValueOrTodayAndAnswersIsoDate() {
        WeexActivity a = page("a.js");
        module(a).pickDate(map("value", "2020-02-29"), cb);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker p = d.getDatePicker();
        // Month 1 because DatePicker months count from zero.
        assertEquals(Arrays.asList(2020, 1, 29), Arrays.asList(p.getYear(), p.getMonth(), p.getDayOfMonth()));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is posted to the main looper, so it arrives only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The answer turns the month back to one-based, in the same form as the value given.
        assertEquals(map("success", true, "value", "2020-02-29"), cb.last());

        module(a).pickDate(map(), cb);
        p = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), p.getYear());
        // Day of year is compared so the zero-based month needs no adjustment.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), new GregorianCalendar(p.getYear(), p.getMonth(), p.getDayOfMonth()).get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void pickListAnswersTappedIndexAndItem() {
        WeexActivity a = page("a.js");
        module(a).pickList(map("items", Arrays.asList("math", "art", "music")), cb);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[math, art, music]", Arrays.toString(shadowOf(d).getItems()));
        shadowOf(d).clickOnItem(1);
        // The answer arrives as soon as the item is tapped, with no looper idling.
        assertEquals(map("success", true, "index", 1, "item", "art"), cb.last());
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    @Test
    public void pickImageAnswersFileUrlsAndCropsOneImage() throws Exception {
        // With every permission granted, the picker starts at once instead of a permission
        // request.
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        WeexActivity a = page("a.js");
        module(a).pickImage(map("count", 3, "isShowCamera", true), cb);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(0, pick.intent.getIntExtra("EXTRA_MEDIA_TYPE", -1));
        assertEquals(3, pick.intent.getIntExtra("EXTRA_SELECT_COUNT", 0));
        assertTrue(pick.intent.getBooleanExtra("EXTRA_SHOW_CAMERA", false));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/p/1.jpg", "/p/2.jpg"))));
        assertEquals(map("success", true, "paths", Arrays.asList("file:///p/1.jpg", "file:///p/2.jpg")), cb.last());

        // openCrop records its output through MediaStore with _data, which the host's media provider
        // refuses on SDK 35 (as Android 10+ may): a provider that takes the row stands in for it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            // Inserts succeed with a made-up row id, and queries return null.
            public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // A real file under the external cache is needed, because the crop intent's content Uri is
        // made from it through FileProvider.
        File img = new File(a.getExternalCacheDir(), "one.jpg");
        Files.write(img.toPath(), new byte[]{1});
        // cropType 1 asks for a square crop (aspect 1:1, checked below), and the camera entry is
        // hidden.
        module(a).pickImage(map("cropType", 1), cb);
        pick = shadowOf(a).getNextStartedActivityForResult();
        assertFalse(pick.intent.getBooleanExtra("EXTRA_SHOW_CAMERA", true));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(img.getPath()))));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // After a pick that needs cropping, no answer is given yet; the callback still holds only
        // the first answer.
        assertEquals(1, cb.answers.size());
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(WeexActivity.Companion.getREQUEST_CROP(), crop.requestCode);
        assertEquals("com.evvodex.numberschool.fileprovider", crop.intent.getData().getAuthority());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // A crop result with no data is enough: the answer is the activity's own crop output path.
        assertEquals(map("success", true, "paths", Collections.singletonList("file://" + a.getCropImagePath())), cb.last());
    }

    @Test
    public void pickVideoStartsPickerOrRecorderWithLimits() {
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO);
        WeexActivity a = page("a.js");
        Map<String, Object> limits = map("maxTimeLength", 30, "maxFileLength", 2048, "videoWidth", 640, "videoHeight", 480);
        limits.put("type", 0);
        module(a).pickVideo(limits, cb);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("EXTRA_MEDIA_TYPE", -1));
        // Integer limits arrive as long extras, so 30 becomes 30L.
        assertEquals(30L, pick.getLongExtra("LIMITED_TIME_LENGTH", 0));
        assertEquals(2048L, pick.getLongExtra("LIMITED_FILE_LENGTH", 0));
        assertEquals(640, pick.getIntExtra("VIDEO_WIDTH", 0));
        // a later plain video pick through the general entry carries no limits
        SelectMediaUtil.toStartSelect(a, LocalMediaLoader.TYPE_VIDEO, 1, res -> { });
        assertFalse(shadowOf(a).getNextStartedActivityForResult().intent.hasExtra("LIMITED_TIME_LENGTH"));

        limits.put("type", 1);
        module(a).pickVideo(limits, cb);
        IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VideoRecorderActivity.class.getName(), rec.intent.getComponent().getClassName());
        // Type 1 starts the recorder instead of the picker, under request code 65.
        assertEquals(65, rec.requestCode);
        assertEquals(30L, rec.intent.getLongExtra("LIMITED_TIME_LENGTH", 0));
        assertEquals(2048L, rec.intent.getLongExtra("LIMITED_FILE_LENGTH", 0));
        assertEquals(480, rec.intent.getIntExtra("VIDEO_HEIGHT", 0));
    }

    @Test
    public void pickAudioPicksFromMediaOrRecordsAfterPermissions() throws Exception {
        WeexActivity a = page("a.js");
        // Record form: audio (code 3) then storage (code 7) are asked, routed by WeexActivity.
        module(a).pickAudio(map("type", 1, "maxTimeLength", 60), cb);
        // Each pair gives a request code and its permission. Robolectric delivers no permission
        // result, so onRequestPermissionsResult is called by hand after granting.
        for (String[] asked : new String[][]{{"3", RECORD_AUDIO}, {"7", WRITE_EXTERNAL_STORAGE}}) {
            assertEquals(Integer.parseInt(asked[0]), shadowOf(a).getLastRequestedPermission().requestCode);
            grant(asked[1]);
            a.onRequestPermissionsResult(Integer.parseInt(asked[0]), new String[]{asked[1]}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The recorder starts only once both permissions have been answered.
        IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VoiceRecordActivity.class.getName(), rec.intent.getComponent().getClassName());
        assertEquals(60L, rec.intent.getLongExtra("LIMITED_TIME_LENGTH", 0));
        shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "/r/v.mp3").putExtra("size", 10L).putExtra("time", 2500L));
        assertEquals(map("path", "file:///r/v.mp3", "info", map("size", 10L, "time", 2L)), cb.last());

        // Pick form: the media picker in audio mode, the file's size and length answered.
        grant(READ_EXTERNAL_STORAGE);
        File mp3 = new File(a.getExternalCacheDir(), "song.mp3");
        Files.write(mp3.toPath(), new byte[]{1, 2, 3});
        // 3 bytes and 3000 ms come back as size 3 and time 3.
        ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        module(a).pickAudio(map("type", 0), cb);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("EXTRA_MEDIA_TYPE", -1));
        assertEquals(1, pick.getIntExtra("EXTRA_SELECT_COUNT", 0));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(mp3.getPath()))));
        assertEquals(map("path", "file://" + mp3.getPath(), "info", map("size", 3L, "time", 3L)), cb.last());
    }
}

/*
 * Tests AppModule's remaining services on a WeexActivity built in @Before; the test's AppModule m
 * is bound to that activity's WXSDKInstance by hand. SchoolServer serves a temporary folder, and
 * its address goes both into KeyStore as DOMAIN_NAME and into the school.server system property.
 * Uploads go to the address in that property, so one test points it at a separate HttpServer.
 * Answers that come back later are awaited with waitFor, which idles the main looper and sleeps.
 * answer() then demands exactly one answer and removes it, so each call's result is checked on its
 * own.
 */
package com.jalredex.education.weex.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.testing.RecordingCallback;
import com.jalredex.education.weex.adapter.ImageAdapter;
import com.jalredex.education.weex.helper.LocationHelper;
import com.jalredex.education.weex.util.KeyStore;
import com.jalredex.education.weex.zxing.ZxingActivity;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The services a page calls through AppModule (uploads, location, upgrade, share, scan, device and the rest), on a WeexActivity fed by SchoolServer. */
@RunWith(RobolectricTestRunner.class)
public class AppModuleServicesTest {
    /**
     * Holds the server root and each test's files; JUnit removes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback cb = new RecordingCallback();
    private SchoolServer server;
    private String url;
    private WeexActivity activity;
    /**
     * JUnit builds a new test object for each test method, so every test gets a fresh AppModule.
     */
    private final AppModule m = new AppModule();

    @Before
    public void startPage() throws Exception {
        // FileProvider keeps the roots it read in a static cache; each test has new folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        File root = tmp.newFolder("server");
        new File(root, "dist/app/account").mkdirs();
        // The only script served is account/login.js, which a WeexActivity given no page opens
        // when no school is stored.
        Files.write(new File(root, "dist/app/account/login.js").toPath(), "// login".getBytes());
        server = new SchoolServer(root);
        url = server.start();
        // Cleared in @After, so no later test inherits this address.
        System.setProperty("school.server", url);
        KeyStore.getInstance(app).put("DOMAIN_NAME", url);
        activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
        // m is bound to this activity's instance; fireGlobalEventReachesTheInstance swaps it for
        // its own.
        m.mWXSDKInstance = activity.getMWXSDKInstance();
    }

    @After
    public void stopServer() {
        System.clearProperty("school.server");
        server.stop();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Idles the main looper until done holds, for up to 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus a 20 ms sleep; the sleep lets other threads finish and
        // post.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so anything posted in the final round runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private Map<?, ?> answer() {
        // A missing or second, stray answer fails here; removing the answer leaves the list empty
        // for the next call.
        assertEquals(1, cb.answers.size());
        return (Map<?, ?>) cb.answers.remove(0);
    }

    private File file(String name, String content) throws Exception {
        // newFile throws if the name was already used in this test.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read and decoded with the platform charset.
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void uploadFilesSendsEachFileByTypeAndAnswersTheirIdsAndUrls() throws Exception {
        List<String> files = new ArrayList<>();
        for (String name : new String[]{"photo.jpg", "clip.mp4", "voice.mp3"}) {
            // The file types differ only by extension, and each body names its own file, so each
            // file_url can be matched to its source.
            files.add("file://" + file(name, "bytes of " + name).getAbsolutePath());
        }
        m.uploadFiles(map("files", files), cb);
        waitFor(() -> !cb.answers.isEmpty());

        Map<?, ?> answer = answer();
        assertEquals(true, answer.get("success"));
        List<?> data = (List<?>) answer.get("data");
        assertEquals(3, data.size());
        // data follows the order of the files given.
        for (int i = 0; i < 3; i++) {
            Map<?, ?> info = (Map<?, ?>) data.get(i);
            assertNotNull(info.get("file_id"));
            assertEquals("bytes of " + new File(files.get(i)).getName(), read((String) info.get("file_url")));
        }
        // HttpRequest logs each address it posts to: only the video goes to the video path.
        long videoPosts = ShadowLog.getLogs().stream()
                .filter(l -> l.msg.equals(url + SchoolServer.UPLOAD_VIDEO)).count();
        long imagePosts = ShadowLog.getLogs().stream()
                .filter(l -> l.msg.equals(url + SchoolServer.UPLOAD_IMAGE)).count();
        // The JPEG and the MP3 both go to the image path, so each upload round makes two image
        // posts for one video post; for example, one round gives 1 and 2.
        assertTrue(videoPosts > 0 && imagePosts == 2 * videoPosts);

        // With the server down the upload cannot connect, which gives the generic request-failed
        // text.
        server.stop();
        m.uploadFiles(map("files", Collections.singletonList("file://" + file("late.jpg", "x").getAbsolutePath())), cb);
        waitFor(() -> !cb.answers.isEmpty());
        answer = answer();
        assertEquals(false, answer.get("success"));
        assertEquals("请求服务器失败", answer.get("errorDesc"));
        // Started again so that @After's stop has a running server to stop.
        server.start();
    }

    @Test
    public void uploadFilesFailsWhenTheServerRefusesWithoutAMessage() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> {
            // The request body is drained before replying, and a 200 is sent whose body has a
            // status of 7 and no message.
            ex.getRequestBody().readAllBytes();
            byte[] body = "{\"status\":7}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        // Uploads follow the property, so this call goes to the refusing server instead of
        // SchoolServer.
        System.setProperty("school.server", "http://" + refusing.getAddress().getAddress().getHostAddress()
                + ":" + refusing.getAddress().getPort());
        m.uploadFiles(map("files", Collections.singletonList("file://" + file("refused.jpg", "x").getAbsolutePath())), cb);
        waitFor(() -> !cb.answers.isEmpty());
        refusing.stop(0);
        // errorDesc is present but null, because the reply has no message to pass on.
        assertEquals(map("success", false, "errorDesc", null), answer());
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The showing dialog_permission_need, with only the given row. */
    private static Dialog permissionNeed(int shownRow, int hiddenRow) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(shownRow).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(hiddenRow).getVisibility());
        return dialog;
    }

    @Test
    public void locationWithoutPermissionExplainsThenRequests() {
        m.requestLocation(cb);
        // The page gets its answer at once; the permission request waits for the user to read the
        // explanation.
        assertEquals("no permission", answer().get("errorDesc"));
        Dialog explained = permissionNeed(R.id.locationTv, R.id.saveTv);
        shadowOf(Looper.getMainLooper()).idle(); // lays the dialog out
        // A width above zero shows the button was really laid out.
        assertTrue(explained.findViewById(R.id.nextBtn).getWidth() > 0);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        explained.findViewById(R.id.nextBtn).performClick();
        assertEquals(WeexActivity.CODE_PERMISSION_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        m.checkLocation(null, cb);
        assertEquals("no permission", answer().get("errorDesc"));
        // Asking again shows a new explanation dialog, not the one from before.
        assertNotSame(explained, permissionNeed(R.id.locationTv, R.id.saveTv));
    }

    @Test
    public void requestLocationAnswersTheFixAndCheckLocationTheProviders() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf(locationManager());
        // GPS alone being enabled is enough for a fix and for checkLocation to succeed.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // LocationHelper is a singleton, so a fix left from an earlier test is cleared first.
        LocationHelper.getInstance().setLocation(null);
        m.initAfterAgreement(); // as the consent page does before any page runs
        m.requestLocation(cb); // starts locating
        // The first answer, given before any fix, is discarded.
        cb.answers.clear();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        lm.simulateLocation(fix);
        // The listener's update is posted to the main looper and handled here.
        shadowOf(Looper.getMainLooper()).idle();
        // The second request answers the fix now held by LocationHelper.
        m.requestLocation(cb);
        Map<?, ?> answer = answer();
        assertEquals(true, answer.get("success"));
        assertEquals(31.23, answer.get("latitude"));
        assertEquals(121.47, answer.get("longitude"));

        m.checkLocation(null, cb);
        assertEquals(true, answer().get("success"));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        m.checkLocation(null, cb);
        // With both GPS and network providers off, checkLocation answers "location off".
        assertEquals("location off", answer().get("errorDesc"));
    }

    @Test
    public void logPrintsTheTextToStandardOutput() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            m.log("page says hi");
        } finally {
            // Restored in finally, so a failing log call never leaves output captured.
            System.setOut(out);
        }
        // Exactly the text plus one line separator.
        assertEquals("page says hi" + System.lineSeparator(), printed.toString());
    }

    @Test
    public void setStatusBarColorColoursTheStatusBar() {
        m.setStatusBarColor(map("color", "#3366CC"));
        // A six-digit colour is parsed as fully opaque, which gives alpha 0xFF.
        assertEquals(0xFF3366CC, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void setInterceptBackMakesTheActivityInterceptBack() {
        assertFalse(activity.getInterceptBack());
        m.setInterceptBack();
        assertTrue(activity.getInterceptBack());
    }

    @Test
    public void versionUpgradeAsksForInstallPermissionThenDownloadsAndInstalls() throws Exception {
        byte[] apk = new byte[200_000];
        // 200,000 bytes from a Random seeded with 1, so the content is the same on every run,
        // placed in the server root so it is served as /app.apk.
        new Random(1).nextBytes(apk);
        Files.write(new File(tmp.getRoot(), "server/app.apk").toPath(), apk);
        // Install requests are refused at first, so the upgrade asks before downloading.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        m.versionUpgrade(map("url", url + "/app.apk", "force", true));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级新版本，请赋予安装应用权限！", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Returning from settings with installs now allowed starts the download.
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        waitFor(() -> !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.down_progress)).getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.down_text_progress)).getText().toString());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.evvodex.numberschool.fileprovider", install.getData().getAuthority());
        // The install Uri comes from FileProvider's external_cache root, and the file is named
        // upgrade.apk.
        assertEquals("/external_cache/upgrade.apk", install.getData().getPath());
        // The saved file must match the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalCacheDir(), "upgrade.apk").toPath()));
    }

    @Test
    public void versionUpgradeSaysSoWhenTheDownloadFails() throws Exception {
        // Installs are allowed from the start, so no permission dialog comes before the download.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        m.versionUpgrade(map("url", url + "/missing.apk"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(progress).isCancelable());
        waitFor(() -> !progress.isShowing());
        assertEquals("下载失败，升级终止！", ShadowToast.getTextOfLatestToast());
        // A failed download starts no installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void socialShareAndAuthHandTheOutcomeToThePage() {
        m.socialShare(map("title", "Lesson", "text", "Read", "url", url, "platform", "Wechat"), cb);
        // A failed share answers an errorDesc that names the requested platform.
        assertTrue(((String) answer().get("errorDesc")).contains("Wechat"));
        m.socialShare(map("title", "Lesson"), cb);
        // With no platform given, the answer is a plain cancel.
        assertEquals(map("success", false, "errorDesc", "cancel"), answer());

        m.socialAuth(map("type", 2), cb);
        assertTrue(((String) answer().get("errorDesc")).contains("QQ"));
        // The type 3.0, a double as numbers come from a page, is accepted like the integer 2.
        m.socialAuth(map("type", 3.0), cb);
        assertTrue(((String) answer().get("errorDesc")).contains("Wechat"));
        m.socialAuth(map("type", 1), cb);
        // Type 1 matches no login platform and gets the unrecognised-type text.
        assertEquals(map("success", false, "errorDesc", "无法识别的登录类型"), answer());
    }

    @Test
    public void fireGlobalEventReachesTheInstance() {
        List<Object> fired = new ArrayList<>();
        // The anonymous instance only records what reaches it, so no engine is involved.
        m.mWXSDKInstance = new WXSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String name, Map<String, Object> params) {
                fired.add(name);
                fired.add(params);
            }
        };
        Map<String, Object> params = map("id", 7);
        m.fireGlobalEvent("refresh", params);
        // The same params object is passed through, not a copy.
        assertEquals(Arrays.asList("refresh", params), fired);
    }

    @Test
    public void qrCodeScanStartsTheScannerAndAnswersItsText() {
        m.qrCodeScan(null, cb);
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ZxingActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The result is built with zxing's scan action and RESULT extra, the form IntentIntegrator
        // parses.
        shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "class:3-2"));
        Map<?, ?> answer = answer();
        assertEquals(true, answer.get("success"));
        assertEquals("class:3-2", answer.get("result"));

        m.qrCodeScan(null, cb);
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled scan with no data answers cancel.
        assertEquals("cancel", answer().get("errorDesc"));
    }

    @Test
    public void initAfterAgreementStartsTheEngineAndLocation() {
        m.initAfterAgreement();
        WXSDKInstance page = new WXSDKInstance(activity);
        // After initAfterAgreement, new instances get ImageAdapter as their image loader and the
        // engine builds AppModule for the name "app".
        assertTrue(page.getImgLoaderAdapter() instanceof ImageAdapter);
        assertTrue(WXSDKEngine.createModule("app", page) instanceof AppModule);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationHelper.getInstance().startLocation(app);
        // Once started, LocationHelper has a listener registered with the LocationManager.
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getDeviceIdAnswersAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12");
        m.getDeviceId(cb);
        // The device id answered is Settings.Secure.ANDROID_ID as stored.
        assertEquals("5f3a9c0e12", answer().get("deviceId"));
    }

    @Test
    public void checkWriteStoragePermissionExplainsRequestsOrAnswersGranted() {
        m.checkWriteStoragePermission(cb);
        // Without the permission the answer is false, and the explanation comes before any
        // request.
        assertEquals(false, answer().get("success"));
        Dialog explained = permissionNeed(R.id.saveTv, R.id.locationTv);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        explained.findViewById(R.id.nextBtn).performClick();
        // Only write storage is requested, nothing more.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m.checkWriteStoragePermission(cb);
        assertEquals(true, answer().get("success"));
        // With the permission granted, the answer is true and no new dialog appears.
        assertSame(explained, ShadowDialog.getLatestDialog());
    }
}

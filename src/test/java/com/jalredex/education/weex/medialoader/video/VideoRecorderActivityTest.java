/*
 * Runs the whole video-recording flow under Robolectric. A WeexActivity starts
 * VideoRecorderActivity through VideoSelectUtil.toPickVideo. The test then drives the recorder's
 * fake surface and buttons, writes the bytes a device would have recorded, registers their
 * metadata, and returns the confirmed result to the WeexActivity, whose RecordingCallback receives
 * the path and the measured info. A second result, a non-MP4 file sent to the same request, covers
 * the rejection path. A separate test checks the one-entry answers
 * VideoSelectUtil.getVideoFileMessage gives for paths it cannot measure.
 */
package com.jalredex.education.weex.medialoader.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.testing.RecordingCallback;
import com.jalredex.education.weex.util.KeyStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderActivityTest {
    /**
     * Used as the SchoolServer root and for the rejected take; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsOnTheCameraWithinTheLimitsAndReturnsTheFilesUri() throws Exception {
        // The server's address, returned by start, is stored as DOMAIN_NAME before either activity
        // is built.
        KeyStore.getInstance(RuntimeEnvironment.getApplication())
                .put("DOMAIN_NAME", new SchoolServer(folder.getRoot()).start());
        // All three permissions are granted up front, so no permission request comes between the
        // click and the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device: one back camera with a 480p recording profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The recording profile registered later is added under the same camera id 0, so the two
        // must stay in step.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class).setup().get();
        RecordingCallback page = new RecordingCallback();

        // The 15000 and 5000000 come back below as the recorder's max duration and max file size;
        // the call answers the page only after a result returns to the WeexActivity.
        VideoSelectUtil.toPickVideo(weex, 1, 15000, 5000000, 640, 480, page);

        // The recorded intent is reused below to route each result back as the answer to this
        // request.
        IntentForResult started = shadowOf(weex).getNextStartedActivityForResult();
        // Built from the exact intent that was started, so the limits carried as extras reach the
        // recorder.
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, started.intent).setup().get();
        // These child indices follow the recorder's layout: SurfaceView at 1, and the button row
        // inside child 2, with record/stop at 0 and confirm at 2. Reordering the layout breaks
        // these lookups.
        ViewGroup root = (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
        FakeSurfaceHolder holder = shadowOf((SurfaceView) root.getChildAt(1)).getFakeSurfaceHolder();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.getChildAt(2)).getChildAt(0);
        // Robolectric never creates the surface on its own, so each registered callback is told by
        // hand, and emitSurfaceChanged then reports a 480x800 portrait surface.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        buttons.getChildAt(0).performClick(); // record, with no recording profile yet: nothing starts
        // Fields are read by reflection under these exact names, so renaming either field in
        // VideoRecorderActivity breaks the test.
        assertNull(ReflectionHelpers.getField(recorder, "mMediaRecorder"));
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(recorder, "toScreen")).getVisibility());
        // The profile is added only after the first press, so one button is shown both starting
        // nothing without a profile and recording with one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        buttons.getChildAt(0).performClick(); // record

        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mMediaRecorder");
        ShadowMediaRecorder recording = shadowOf(mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertTrue(shadowOf(recording.getCamera()).isPreviewing());
        // The limits given to toPickVideo arrive unchanged on the MediaRecorder.
        assertEquals(15000, recording.getMaxDuration());
        assertEquals(5000000, recording.getMaxFileSize());
        String path = recording.getOutputPath();
        // Only the parent directory is checked because the recorder picks the file name itself.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CSchool/recorderVideo").getPath(),
                new File(path).getParent());
        buttons.getChildAt(0).performClick(); // stop: the preview goes, and with it the surface
        // As with creation, surface teardown is simulated by calling each callback; after stop and
        // teardown the recorder must be released.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceDestroyed(holder);
        }
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        // What the device's recorder wrote and its decoder reads back (portrait: rotated 90).
        try (FileOutputStream out = new FileOutputStream(path)) {
            // ShadowMediaRecorder writes nothing, so 4096 zero bytes are placed at the output
            // path; that length comes back as info.size.
            out.write(new byte[4096]);
        }
        String[][] meta = {{"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "12500"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90"},
                {"" + MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4"}};
        for (String[] m : meta) {
            // Registered under the recorder's own output path, the data source the retriever will
            // be asked about.
            ShadowMediaMetadataRetriever.addMetadata(path, Integer.parseInt(m[0]), m[1]);
        }
        // The confirm button must be visible once recording has stopped.
        assertEquals(View.VISIBLE, buttons.getChildAt(2).getVisibility());
        buttons.getChildAt(2).performClick(); // confirm

        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(Uri.fromFile(new File(path)), shadowOf(recorder).getResultIntent().getData());
        // The recorder's own result is delivered as the answer to the original request; the page
        // hears about it later, not within this call.
        shadowOf(weex).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        // Polls for up to 200 rounds of a 50 ms looper advance plus a 50 ms real sleep, about 20
        // s; the sleep gives work off the main thread time to post its answer.
        for (int i = 0; i < 200 && page.answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Map<?, ?> answer = (Map<?, ?>) page.last();
        assertEquals("file://" + path, answer.get("path"));
        Map<?, ?> info = (Map<?, ?>) answer.get("info");
        // Worked numbers: size 4096 is the file length, time 12500 ms truncates to 12, and the 90°
        // rotation swaps the stored 640x480 so width is 480 and height 640.
        assertEquals(Arrays.asList(4096L, 12L, 480, 640),
                Arrays.asList(info.get("size"), info.get("time"), info.get("width"), info.get("height")));

        // A take in another format: the page hears nothing picked and the user is told why.
        File other = folder.newFile("take.3gp");
        try (FileOutputStream out = new FileOutputStream(other)) {
            // A non-empty file, so it is not turned away as empty and reaches the format check.
            out.write(new byte[64]);
        }
        // Only a MIME type is registered, and it is not video/mp4.
        ShadowMediaMetadataRetriever.addMetadata(other.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/3gpp");
        // Sent straight to the WeexActivity under the same request, without going through the
        // recorder again.
        shadowOf(weex).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        for (int i = 0; i < 200 && page.answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(2, page.answers.size());
        // The second answer is null, the page's sign that nothing was picked.
        assertNull(page.last());
        assertEquals("仅支持MP4格式", ShadowToast.getTextOfLatestToast());
    }

    /** Files that cannot be measured give a one-entry answer, which every caller takes as a failure. */
    @Test
    public void getVideoFileMessageAnswersOneEntryForAMissingEmptyOrUnreadableFile() throws Exception {
        File empty = folder.newFile("empty.mp4");
        // One byte makes the file non-empty, so it gets past the empty check and fails only when
        // the retriever reads it.
        File broken = folder.newFile("broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(1);
        }
        // The shadow throws for this data source; getVideoFileMessage answers that with -2 instead
        // of a text.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());

        // Checks run in order: null path, missing file, zero-length file, then unreadable content.
        assertArrayEquals(new Object[]{"地址为空"}, VideoSelectUtil.getVideoFileMessage(null));
        assertArrayEquals(new Object[]{"文件不存在"}, VideoSelectUtil.getVideoFileMessage(folder.getRoot() + "/none.mp4"));
        assertArrayEquals(new Object[]{"文件为空"}, VideoSelectUtil.getVideoFileMessage(empty.getPath()));
        assertArrayEquals(new Object[]{-2}, VideoSelectUtil.getVideoFileMessage(broken.getPath()));
    }
}

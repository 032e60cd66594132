/*
 * Tests VoiceRecord and the VoiceRecordActivity flow with Robolectric's audio shadows. First, two
 * startRecord calls in a row must yield the codes for start, stop and a still-running last take.
 * Then a synthesized tone feeds the AudioRecord shadow while the activity records, stops and
 * confirms, and the test checks the MP3 frame layout and the path, size and time handed to the
 * WeexActivity page callback. A second activity checks playback of a take stopped at once. idleFor
 * keeps the main looper running in real time while the recording threads work.
 */
package com.jalredex.education.weex.medialoader.pcmmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsAToneIntoAnMp3AndReturnsItsPathSizeAndTime() throws Exception {
        // As in the picker test, a server address is stored under DOMAIN_NAME before WeexActivity
        // is built.
        KeyStore.getInstance(RuntimeEnvironment.getApplication())
                .put("DOMAIN_NAME", new SchoolServer(folder.getRoot()).start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two starts in a row: the second finds the first still starting, stops it and says so.
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        VoiceRecord.VoiceRecordCallBack take = new VoiceRecord.VoiceRecordCallBack() {
            @Override
            public void decibel(double decibel) {
            }

            @Override
            public void callBack(int code, String msg) {
                codes.add(code);
            }
        };
        VoiceRecord.startRecord(folder.getRoot() + "/1.mp3", 0, take);
        VoiceRecord.startRecord(folder.getRoot() + "/2.mp3", 0, take);
        ((Thread) ReflectionHelpers.getStaticField(VoiceRecord.class, "voiceRecord")).join(5000);
        List<Integer> heard = new ArrayList<>(codes); // the second start may answer before or after the first starts
        // Sorting removes the arrival order, so the expected list is written in the constants'
        // ascending numeric order.
        Collections.sort(heard);
        assertEquals(Arrays.asList(VoiceRecord.VoiceRecordCallBack.RECORD_LAST_TIME_NO_STOP,
                VoiceRecord.VoiceRecordCallBack.RECORD_START, VoiceRecord.VoiceRecordCallBack.RECORD_STOP), heard);
        // The microphone: a 440 Hz tone, delivered at the pace a real 8 kHz source would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine carries on without a jump between buffers.
            long n;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // At 8000 samples per second, sample n has phase 2π·440·n/8000; the amplitude
                    // of 8000 stays well inside the short range.
                    buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
                }
                try {
                    // At 8 kHz, 8 samples take 1 ms; for example, a 1600-sample buffer sleeps 200
                    // ms.
                    Thread.sleep(size / 8);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class).setup().get();
        RecordingCallback page = new RecordingCallback();

        VoiceRecordUtil.toRecordVoice(weex, 0, 0, page);

        IntentForResult started = shadowOf(weex).getNextStartedActivityForResult();
        assertEquals(VoiceRecordActivity.class.getName(), started.intent.getComponent().getClassName());
        VoiceRecordActivity recorder = Robolectric.buildActivity(VoiceRecordActivity.class, started.intent).setup().get();
        // The content root's first child holds the controls, and its second child holds the
        // buttons: button 0 records, stops and plays, and button 2 confirms.
        ViewGroup controls = (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup buttons = (ViewGroup) controls.getChildAt(1);
        buttons.getChildAt(0).performClick(); // record
        // About 1.5 s of tone is recorded, matching the 1500 ms length given to the player below.
        idleFor(1500);
        buttons.getChildAt(0).performClick(); // stop
        idleFor(1000);
        // The take is written under Bandou/recorderVoice in external storage; only one exists at
        // this point.
        File mp3 = new File(Environment.getExternalStorageDirectory(), "Bandou/recorderVoice").listFiles()[0];
        // The host's player cannot decode MP3: it is told the take's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        buttons.getChildAt(2).performClick(); // confirm

        // 8 kHz mono at 8 kbps (quality 0): a stream of 72-byte MPEG-2.5 layer III frames.
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertTrue(bytes.length > 300);
        // Frame length is 72 × bitrate / sample rate = 72 × 8000 / 8000 = 72 bytes. Each frame
        // starts with 11 set sync bits: 0xFF, then the top three bits of the next byte.
        for (int i = 0; i < bytes.length; i += 72) {
            assertTrue("frame sync at " + i, (bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xE0) == 0xE0);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(weex).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        Map<?, ?> answer = (Map<?, ?>) page.last();
        assertEquals("file://" + mp3.getAbsolutePath(), answer.get("path"));
        Map<?, ?> info = (Map<?, ?>) answer.get("info");
        // The size is the file's length, and the 1500 ms length comes back as 1L.
        assertEquals(mp3.length(), info.get("size"));
        assertEquals(1L, info.get("time"));

        // A take stopped before its first level, then played: the level bars have nothing to show.
        VoiceRecordActivity quick = Robolectric.buildActivity(VoiceRecordActivity.class, started.intent).setup().get();
        ViewGroup quickButtons = (ViewGroup) ((ViewGroup) ((ViewGroup) quick.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        quickButtons.getChildAt(0).performClick(); // record
        // The new take's path is read by reflection, so the player has a length for that file
        // before it is asked to play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) ReflectionHelpers.getField(quick, "voiceFilePath")),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        quickButtons.getChildAt(0).performClick(); // stop at once
        idleFor(300);
        quickButtons.getChildAt(0).performClick(); // play
        idleFor(300);
        quickButtons.getChildAt(0).performClick(); // stop playing
        assertEquals(1, (int) ReflectionHelpers.getField(quick, "recorderPlayStopState"));
    }

    private static void idleFor(long ms) throws InterruptedException {
        // Runs the main looper every 20 ms for the given span of wall time, giving the recording
        // and encoding threads real time to post back.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

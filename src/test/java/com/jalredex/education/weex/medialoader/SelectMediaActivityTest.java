/*
 * Tests the media picker against a fake media store. MediaStoreProvider is registered under the
 * MediaStore authority before each test and keeps one in-memory SQLite table per kind; media()
 * inserts a row and creates the matching file under external storage. One test follows a selection
 * from WeexActivity through SelectMediaUtil and SelectMediaActivity back to the page callback.
 * Others cover LocalMediaLoader's folder grouping for video and audio, camera and recorder
 * captures, a late video frame arriving for a recycled row, and ScrollableViewHelper's scroll
 * arithmetic. Loading finishes off the main thread, so waitFor polls while moving the main looper
 * on.
 */
package com.jalredex.education.weex.medialoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.weex.medialoader.bean.MediaFile;
import com.jalredex.education.weex.medialoader.bean.MediaFolder;
import com.jalredex.education.weex.medialoader.slidinguppanel.ScrollableViewHelper;
import com.jalredex.education.weex.util.KeyStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: one table per media kind, queried as the platform's provider is. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so each test starts from
            // empty tables.
            db = SQLiteDatabase.create(null);
            // All three tables share one column set; each row fills every column, and each loader
            // reads only the columns its kind asks for.
            for (String kind : new String[]{"images", "video", "audio"}) {
                db.execSQL("create table " + kind + "(_id integer primary key, _data, _display_name,"
                        + " date_added, _size, mime_type, width, height, duration, album_id)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The media URIs have paths such as external/images/media, so the second segment,
            // "images", "video" or "audio", names the table. Projection, selection and order pass
            // straight through.
            return db.query(uri.getPathSegments().get(1), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table URI with the new row id appended, as a provider insert does.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Registered under MediaStore.AUTHORITY, so the application's content resolver sends media
        // queries here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A media store row for a file under external storage (created unless missing), named by its path. */
    private String media(Uri table, String path, String mime, long dateAdded, boolean missing) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        if (!missing) {
            // With missing set, the row points at a file that does not exist, which the loader
            // must leave out.
            file.createNewFile();
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("date_added", dateAdded);
        // Size, width, height, duration and album id are the same for every row; the loader test
        // reads back 61000, 640x480 and album 3.
        row.put("_size", 1000);
        row.put("mime_type", mime);
        row.put("width", 640);
        row.put("height", 480);
        row.put("duration", 61000);
        row.put("album_id", 3);
        // Goes through the application's content resolver, so the row lands in MediaStoreProvider.
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return file.getAbsolutePath();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each moving the looper clock 50 ms and sleeping 50 ms of real time. It
        // returns quietly on timeout and leaves the failure to the assertions that follow.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static View item(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers first wait until enough children exist.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsFoldersNewestFirstAndReturnsTheSelectionUpToTheCount() throws Exception {
        // A SchoolServer is started on the temporary folder, and its address is stored under
        // DOMAIN_NAME before WeexActivity is built.
        KeyStore.getInstance(RuntimeEnvironment.getApplication())
                .put("DOMAIN_NAME", new SchoolServer(folder.getRoot()).start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Dates 100, 300 and 200 make a.jpg the newest, b.png the middle and c.jpg the oldest; two
        // files sit in Camera and one in Shots.
        media(images, "DCIM/Camera/c.jpg", "image/jpeg", 100, false);
        String newest = media(images, "DCIM/Camera/a.jpg", "image/jpeg", 300, false);
        String middle = media(images, "Pictures/Shots/b.png", "image/png", 200, false);
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class).setup().get();
        List<ArrayList<String>> page = new ArrayList<>();
        // an interrupted permission request comes back with no results: a denial
        weex.onRequestPermissionsResult(SelectMediaUtil.PERMISSION_REQ_CODE_DIFFERENCE, new String[0], new int[0]);
        assertEquals("获取权限失败,请赋予权限！", ShadowToast.getTextOfLatestToast());

        // Asks for images with a selection limit of 2; each result list is added to page.
        SelectMediaUtil.toStartSelect(weex, LocalMediaLoader.TYPE_IMAGE, 2, true, page::add);

        IntentForResult started = shadowOf(weex).getNextStartedActivityForResult();
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, started.intent).setup().get();
        RecyclerView panel = picker.findViewById(R.id.SlidingRecyclerView);
        RecyclerView grid = picker.findViewById(R.id.RecyclerView);
        // Three panel rows (the all folder plus Camera and Shots) and four grid tiles (the camera
        // tile plus three images).
        waitFor(() -> panel.getChildCount() == 3 && grid.getChildCount() == 4);
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            folders.add(((TextView) item(panel, i, R.id.name)).getText() + " " + ((TextView) item(panel, i, R.id.count)).getText());
        }
        assertEquals(Arrays.asList("全部 3", "Camera 2", "Shots 1"), folders);
        assertEquals(View.GONE, item(grid, 0, R.id.select).getVisibility()); // the camera tile
        // Grid positions 1 to 3 hold a.jpg, b.png and c.jpg, newest first. The third click goes
        // past the limit of 2, so only the first two stay selected and the limit toast shows.
        item(grid, 1, R.id.select).performClick();
        item(grid, 2, R.id.select).performClick();
        item(grid, 3, R.id.select).performClick();
        assertEquals("已达到最高选择数量", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.sliding_confirm_layout).performClick();

        // The picker's result is passed back to WeexActivity, which makes one call to page with
        // the selected paths in selection order.
        shadowOf(weex).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList(Arrays.asList(newest, middle)), page);
    }

    /**
     * LocalMediaLoader for videos and audio: missing files and other formats stay out, each kind's
     * own columns are read, and past 100 files a "最近" folder of the 100 newest comes first.
     */
    @Test
    public void loaderReadsEachKindsColumnsSkipsMissingFilesAndKeepsTheNewestHundredApart() throws Exception {
        // 101 existing videos dated 1 to 101, then a missing file dated 500 and a 3gpp file dated
        // 600. Both are newer than every kept video, so any leak would show at the head of the
        // list.
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        for (int i = 1; i <= 101; i++) {
            media(video, "Movies/Clips/v" + i + ".mp4", "video/mp4", i, false);
        }
        String gone = media(video, "Movies/Clips/gone.mp4", "video/mp4", 500, true);
        String other = media(video, "Movies/Clips/x.3gp", "video/3gpp", 600, false);
        String song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/s.mp3", "audio/mpeg", 7, false);
        // A plain FragmentActivity is enough to host the loader.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<MediaFile>> hundreds = new ArrayList<>();
        List<List<MediaFolder>> folders = new ArrayList<>();
        LocalMediaLoader.LocalMediaLoaderListener listener = new LocalMediaLoader.LocalMediaLoaderListener() {
            @Override
            public void loadComplete(List<MediaFolder> list) {
                folders.add(list);
            }

            @Override
            public void loadAllFirstHundred(List<MediaFile> firstHundred) {
                hundreds.add(firstHundred);
            }
        };

        // Each load is awaited before the next starts, so the callback lists fill in call order:
        // video, audio, then video again.
        new LocalMediaLoader(activity, LocalMediaLoader.TYPE_VIDEO, listener).loadMediaData();
        waitFor(() -> folders.size() == 1);
        new LocalMediaLoader(activity, LocalMediaLoader.TYPE_AUDIO, listener).loadMediaData();
        waitFor(() -> folders.size() == 2);
        // the same kind again: the loader hands over the cursor it already holds
        new LocalMediaLoader(activity, LocalMediaLoader.TYPE_VIDEO, listener).loadMediaData();
        waitFor(() -> folders.size() == 3);
        // The repeated video load still produces a list, with the same number of folders as the
        // first.
        assertNotNull(folders.get(2));
        assertEquals(folders.get(0).size(), folders.get(2).size());

        List<String> names = new ArrayList<>();
        for (MediaFolder f : folders.get(0)) {
            names.add(f.DISPLAY_NAME + " " + f.num);
        }
        // The counts of 101 show both the missing file and the 3gpp file left out of the 103 Clips
        // rows.
        assertEquals(Arrays.asList("最近 100", "全部 101", "Clips 101"), names);
        MediaFile first = hundreds.get(0).get(0);
        // v101 has date 101, the newest of the kept videos, so it heads the hundred. Duration and
        // size come from media()'s fixed values.
        assertEquals("v101.mp4 61000 640x480", first.DISPLAY_NAME + " " + first.DURATION + " " + first.WIDTH + "x" + first.HEIGHT);
        assertEquals(100, hundreds.get(0).size());
        // Index 1 is the all folder, which holds every kept video.
        for (MediaFile f : folders.get(0).get(1).getMediaFiles()) {
            assertFalse(f.DATA.equals(gone) || f.DATA.equals(other));
        }
        MediaFile audio = hundreds.get(1).get(0);
        // The audio row contributes its path, its duration of 61000 and its album id of 3.
        assertEquals(song + " 61000 3", audio.DATA + " " + audio.DURATION + " " + audio.ALBUM_ID);
    }

    /**
     * Builds the picker straight from an intent carrying the media type and the camera flag, with
     * the storage and camera permissions granted first.
     */
    private SelectMediaActivity picker(int type, boolean camera) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMediaActivity.class)
                .putExtra("EXTRA_MEDIA_TYPE", type).putExtra("EXTRA_SHOW_CAMERA", camera);
        return Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
    }

    /** A photo taken with an empty gallery joins the list; a recording that cannot be read ends the wait. */
    @Test
    public void capturesJoinTheListAndAnUnreadableRecordingEndsTheWait() throws Exception {
        // No image rows exist here, so the camera tile is the only child.
        SelectMediaActivity photos = picker(LocalMediaLoader.TYPE_IMAGE, true);
        RecyclerView grid = photos.findViewById(R.id.RecyclerView);
        waitFor(() -> grid.getChildCount() == 1); // the camera tile alone
        item(grid, 0, R.id.image).performClick();
        IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        // A RESULT_OK with no data adds the taken photo, bringing the adapter to two items.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(2, grid.getAdapter().getItemCount());

        // One video row gives the video grid the camera tile plus one video, two children.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/v.mp4", "video/mp4", 1, false);
        SelectMediaActivity videos = picker(LocalMediaLoader.TYPE_VIDEO, true);
        RecyclerView videoGrid = videos.findViewById(R.id.RecyclerView);
        waitFor(() -> videoGrid.getChildCount() == 2);
        item(videoGrid, 0, R.id.image).performClick();
        IntentForResult recorder = shadowOf(videos).getNextStartedActivityForResult();
        File empty = folder.newFile("recorded.mp4");
        // An empty file is handed back as the recording's URI. A wait dialog shows at once, and
        // waitFor then allows up to about 10 s for it to close.
        shadowOf(videos).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
    }

    /** A video frame still being made when its row is rebound to another video stays out of that row. */
    @Test
    public void aFrameMadeForARecycledRowStaysOutOfIt() throws Exception {
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Dates 200 and 100 put a at position 0 and b at position 1.
        String a = media(video, "Movies/A/a.mp4", "video/mp4", 200, false);
        String b = media(video, "Movies/B/b.mp4", "video/mp4", 100, false);
        // Registers a frame at time 1 for a's path, so extracting a's frame yields a bitmap.
        ShadowMediaMetadataRetriever.addFrame(a, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Frames are cached under CSchool/selectCachePath as the video's full path plus ".cache".
        // b's cache file is created in advance, so b's row can use it without any extraction.
        File aFrame = new File(Environment.getExternalStorageDirectory(), "CSchool/selectCachePath/" + a + ".cache");
        File bFrame = new File(Environment.getExternalStorageDirectory(), "CSchool/selectCachePath/" + b + ".cache");
        bFrame.getParentFile().mkdirs();
        bFrame.createNewFile(); // made earlier
        SelectMediaActivity videos = picker(LocalMediaLoader.TYPE_VIDEO, false);
        // Locking the activity's extraction lock from the test thread blocks a's frame work until
        // it is unlocked.
        Lock extraction = ReflectionHelpers.getField(videos, "createVideoScreenshotlock");
        extraction.lock(); // holds a's frame back
        RecyclerView grid = videos.findViewById(R.id.RecyclerView);
        waitFor(() -> grid.getChildCount() == 2);
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);

        grid.getAdapter().onBindViewHolder(row, 1); // the recycler reuses a's row for b
        extraction.unlock();
        // Waits up to 5 s for a's cache file, then 200 ms more and a looper idle, so any result
        // posted from a's extraction has run before the check.
        for (int i = 0; i < 100 && !aFrame.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The row's image tag still holds b's cache path, so a's late result did not replace it.
        assertEquals(bFrame.getPath(), row.itemView.findViewById(R.id.image).getTag());
    }

    /** The panel's list: how far it can still scroll down counts only the rows below the last shown. */
    @Test
    public void panelListCanScrollDownByTheRowsBelowTheLastShown() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Measuring and laying out at exactly 100 by 300 lets the layout manager place rows
        // without an activity.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 300);
        list.scrollBy(0, 250); // 1000 px of rows, 300 shown from 250

        // Ten 100 px rows give 1000 px of content; the view shows 250 to 550, leaving 1000 − 550 =
        // 450 below. With true, the result is the 250 already scrolled from the top.
        assertEquals(450, new ScrollableViewHelper().getScrollableViewScrollPosition(list, false));
        assertEquals(250, new ScrollableViewHelper().getScrollableViewScrollPosition(list, true));
    }
}

package com.jalredex.education.weex.medialoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.server.SchoolServer;
import com.jalredex.education.weex.medialoader.bean.MediaFile;
import com.jalredex.education.weex.medialoader.bean.MediaFolder;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
            db = SQLiteDatabase.create(null);
            for (String kind : new String[]{"images", "video", "audio"}) {
                db.execSQL("create table " + kind + "(_id integer primary key, _data, _display_name,"
                        + " date_added, _size, mime_type, width, height, duration, album_id)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A media store row for a file under external storage (created unless missing), named by its path. */
    private String media(Uri table, String path, String mime, long dateAdded, boolean missing) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        if (!missing) {
            file.createNewFile();
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("date_added", dateAdded);
        row.put("_size", 1000);
        row.put("mime_type", mime);
        row.put("width", 640);
        row.put("height", 480);
        row.put("duration", 61000);
        row.put("album_id", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return file.getAbsolutePath();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static View item(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsFoldersNewestFirstAndReturnsTheSelectionUpToTheCount() throws Exception {
        KeyStore.getInstance(RuntimeEnvironment.getApplication())
                .put("DOMAIN_NAME", new SchoolServer(folder.getRoot()).start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        media(images, "DCIM/Camera/c.jpg", "image/jpeg", 100, false);
        String newest = media(images, "DCIM/Camera/a.jpg", "image/jpeg", 300, false);
        String middle = media(images, "Pictures/Shots/b.png", "image/png", 200, false);
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class).setup().get();
        List<ArrayList<String>> page = new ArrayList<>();

        SelectMediaUtil.toStartSelect(weex, LocalMediaLoader.TYPE_IMAGE, 2, true, page::add);

        IntentForResult started = shadowOf(weex).getNextStartedActivityForResult();
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, started.intent).setup().get();
        RecyclerView panel = picker.findViewById(R.id.SlidingRecyclerView);
        RecyclerView grid = picker.findViewById(R.id.RecyclerView);
        waitFor(() -> panel.getChildCount() == 3 && grid.getChildCount() == 4);
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            folders.add(((TextView) item(panel, i, R.id.name)).getText() + " " + ((TextView) item(panel, i, R.id.count)).getText());
        }
        assertEquals(Arrays.asList("全部 3", "Camera 2", "Shots 1"), folders);
        assertEquals(View.GONE, item(grid, 0, R.id.select).getVisibility()); // the camera tile
        item(grid, 1, R.id.select).performClick();
        item(grid, 2, R.id.select).performClick();
        item(grid, 3, R.id.select).performClick();
        assertEquals("已达到最高选择数量", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.sliding_confirm_layout).performClick();

        shadowOf(weex).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList(Arrays.asList(newest, middle)), page);
    }

    /**
     * LocalMediaLoader for videos and audio: missing files and other formats stay out, each kind's
     * own columns are read, and past 100 files a "最近" folder of the 100 newest comes first.
     */
    @Test
    public void loaderReadsEachKindsColumnsSkipsMissingFilesAndKeepsTheNewestHundredApart() throws Exception {
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        for (int i = 1; i <= 101; i++) {
            media(video, "Movies/Clips/v" + i + ".mp4", "video/mp4", i, false);
        }
        String gone = media(video, "Movies/Clips/gone.mp4", "video/mp4", 500, true);
        String other = media(video, "Movies/Clips/x.3gp", "video/3gpp", 600, false);
        String song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/s.mp3", "audio/mpeg", 7, false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<MediaFile>> hundreds = new ArrayList<>();
        List<List<MediaFolder>> folders = new ArrayList<>();
        LocalMediaLoader.LocalMediaLoaderListener listener = new LocalMediaLoader.LocalMediaLoaderListener() {
            @Override
            public void loadComplete(List<MediaFolder> list) {
                folders.add(list);
            }

            @Override
            public void loadAllFirstHundred(List<MediaFile> total) {
                hundreds.add(total);
            }
        };

        new LocalMediaLoader(activity, LocalMediaLoader.TYPE_VIDEO, listener).loadMediaData();
        waitFor(() -> folders.size() == 1);
        new LocalMediaLoader(activity, LocalMediaLoader.TYPE_AUDIO, listener).loadMediaData();
        waitFor(() -> folders.size() == 2);

        List<String> names = new ArrayList<>();
        for (MediaFolder f : folders.get(0)) {
            names.add(f.DISPLAY_NAME + " " + f.num);
        }
        assertEquals(Arrays.asList("最近 100", "全部 101", "Clips 101"), names);
        MediaFile first = hundreds.get(0).get(0);
        assertEquals("v101.mp4 61000 640x480", first.DISPLAY_NAME + " " + first.DURATION + " " + first.WIDTH + "x" + first.HEIGHT);
        assertEquals(100, hundreds.get(0).size());
        for (MediaFile f : folders.get(0).get(1).getMediaFiles()) {
            assertFalse(f.DATA.equals(gone) || f.DATA.equals(other));
        }
        MediaFile audio = hundreds.get(1).get(0);
        assertEquals(song + " 61000 3", audio.DATA + " " + audio.DURATION + " " + audio.ALBUM_ID);
    }
}

/*
 * Queries the device's MediaStore for one kind of media (JPEG, PNG or GIF images, MP4 video, or
 * MPEG audio) through a support-library CursorLoader, newest first by date added. loadMediaData
 * registers the loader under an id equal to the type. When the cursor arrives, a ThreadPool worker
 * reads its rows into MediaFile objects, groups them into MediaFolder lists by parent directory,
 * and posts the results back to the UI thread. For each cursor, the listener gets
 * loadAllFirstHundred at most once with up to 100 of the newest files, possibly before the scan
 * ends, then loadComplete with the folder list, or null if an exception occurs.
 */
package com.jalredex.education.weex.medialoader;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.jalredex.education.weex.medialoader.bean.MediaFile;
import com.jalredex.education.weex.medialoader.bean.MediaFolder;
import com.jalredex.education.weex.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: local media loader
 * Desc: load image, video or audio, latest first
 */
public class LocalMediaLoader {

    /**
     * The type values also serve as the loader id given to initLoader and as the row index into
     * PROJECTION, so they must stay 0, 1 and 2 in this order.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    private FragmentActivity activity;
    private LocalMediaLoaderListener listener;
    /**
     * Set at construction; it fixes both the query built in onCreateLoader and which PROJECTION
     * row the reading loop uses.
     */
    private int type;

    /*
    * 图片
    * */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };
    /*
    * 视频
    * */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.VideoColumns.DURATION
    };

    /*
    * 录音
    * */
    private static final String[] AUDIO_PROJECTION = {
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID
    };
    /**
     * The reading loop fetches columns by their position in these arrays. Indexes 0 to 5 are the
     * same six columns for every type; 6 and 7 are width and height for images and video; 8 is the
     * video duration; for audio, 6 is duration and 7 is album id. Reordering any array changes
     * which value lands in which MediaFile field.
     */
    private static final String[][] PROJECTION = new String[][]{IMAGE_PROJECTION, VIDEO_PROJECTION, AUDIO_PROJECTION};


    public LocalMediaLoader(FragmentActivity activity, int type, LocalMediaLoaderListener listener) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Both methods are invoked on the UI thread through runOnUiThread.
     */
    public interface LocalMediaLoaderListener {
        void loadComplete(List<MediaFolder> folders);
        void loadAllFirstHundred(List<MediaFile> firstHundred);
    }

    public void loadMediaData() {
        // If a loader with this id already exists in the activity, LoaderManager reuses it instead
        // of starting a new query.
        activity.getSupportLoaderManager().initLoader(type, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                CursorLoader cursorLoader = null;
                if (id == TYPE_IMAGE) {
                    // Matches exactly three MIME types through bound arguments and sorts on
                    // DATE_ADDED (IMAGE_PROJECTION[2]) descending, which puts the newest rows
                    // first.
                    cursorLoader = new CursorLoader(activity,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png", "image/gif"},
                            IMAGE_PROJECTION[2] + " DESC");
                } else if (id == TYPE_VIDEO) {
                    // Only video/mp4 rows are selected, again newest first.
                    cursorLoader = new CursorLoader(activity,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                            MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"video/mp4"},
                            VIDEO_PROJECTION[2] + " DESC");
                } else if (id == TYPE_AUDIO) {
                    // Both audio/x-mpeg and audio/mpeg are accepted; other audio formats are left
                    // out.
                    cursorLoader = new CursorLoader(activity,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION,
                            MediaStore.Audio.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Audio.Media.MIME_TYPE + "=?",
                            new String[]{"audio/x-mpeg", "audio/mpeg"},
                            AUDIO_PROJECTION[2] + " DESC");
                }
                // Stays null for an id outside the three types, so no query is made.
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

                // Row reading and file existence checks run off the UI thread; every listener call
                // below is posted back with runOnUiThread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<MediaFile> total = new ArrayList<>();
                            final List<MediaFile> firstHundred = new ArrayList<>();
                            final List<MediaFolder> folders = new ArrayList<>();
                            // A null or empty cursor skips the scan and leaves both lists empty,
                            // so the listener still gets loadAllFirstHundred with an empty list
                            // and loadComplete with an empty, non-null folder list.
                            if(data != null && data.getCount() > 0) {
                                data.moveToFirst();
                                do {

                                    String path = null, display_name = null;
                                    long dateAdded = 0, _id = 0, size = 0;
                                    String mime_type = null;
                                    // The check holds for each of the three valid types; it guards
                                    // the six columns that every projection shares at indexes 0 to
                                    // 5.
                                    if(type == TYPE_IMAGE || type == TYPE_VIDEO || type == TYPE_AUDIO) { // common
                                        path = data.getString(data.getColumnIndexOrThrow(PROJECTION[type][0]));
                                        if (TextUtils.isEmpty(path)
                                                || !new File(path).exists()) {
                                            // Inside a do-while, continue jumps to the moveToNext
                                            // condition, so a row with an empty path or a file no
                                            // longer on disk is dropped and the scan goes on with
                                            // the next row.
                                            continue;
                                        }
                                        display_name = data.getString(data.getColumnIndexOrThrow(PROJECTION[type][1]));
                                        dateAdded = data.getLong(data.getColumnIndexOrThrow(PROJECTION[type][2]));
                                        _id = data.getLong(data.getColumnIndexOrThrow(PROJECTION[type][3]));
                                        size = data.getLong(data.getColumnIndexOrThrow(PROJECTION[type][4]));
                                        mime_type = data.getString(data.getColumnIndexOrThrow(PROJECTION[type][5]));
                                    }
                                    int width = 0, height = 0;
                                    if(type == TYPE_IMAGE || type == TYPE_VIDEO) { // image/video
                                        width = data.getInt(data.getColumnIndexOrThrow(PROJECTION[type][6]));
                                        height = data.getInt(data.getColumnIndexOrThrow(PROJECTION[type][7]));
                                    }
                                    long duration = 0;
                                    if(type == TYPE_VIDEO) { // video
                                        // Duration is read as an int and widened to long.
                                        duration = data.getInt(data.getColumnIndexOrThrow(PROJECTION[type][8]));
                                    }
                                    long album_id = 0;
                                    if(type == TYPE_AUDIO) { // audio
                                        // The audio projection has no width or height, so indexes
                                        // 6 and 7 hold duration and album id instead.
                                        duration = data.getInt(data.getColumnIndexOrThrow(PROJECTION[type][6]));
                                        album_id = data.getLong(data.getColumnIndexOrThrow(PROJECTION[type][7]));
                                    }
                                    MediaFile file = new MediaFile(type, path, display_name, dateAdded, _id,
                                            size, mime_type, width, height, duration, album_id);
                                    total.add(file);
                                    // Rows arrive newest first, so firstHundred holds the 100 most
                                    // recently added files that passed the path check.
                                    if(firstHundred.size() < 100) {
                                        firstHundred.add(file);
                                        // Fires once, as soon as the hundredth file is added, so
                                        // the UI can show recent items while the rest of the
                                        // cursor is still being read; nothing is added to the list
                                        // after this.
                                        if(firstHundred.size() == 100 && listener != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.loadAllFirstHundred(firstHundred);
                                                }
                                            });
                                        }
                                    }
                                    // Each file is also placed in its directory folder, which
                                    // findMediaFolder finds or creates and appends to folders in
                                    // order of first appearance.
                                    MediaFolder folder = findMediaFolder(file, folders);
                                    if(folder != null) {
                                        folder.add(file);
                                    }
                                } while (data.moveToNext());
                                // Both inserts go to index 0, so the final order is 最近, 全部, then
                                // the directory folders. For example, 250 files give 最近 with 100
                                // and 全部 with 250; 60 files give no 最近, because all of them
                                // already fit in firstHundred.
                                folders.add(0, new MediaFolder("全部", total));
                                if(firstHundred.size() < total.size()) {
                                    folders.add(0, new MediaFolder("最近", firstHundred));
                                }
                            }
                            if(listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // At 100 files the list was already delivered inside the
                                        // loop; this covers fewer files, including zero, so
                                        // loadAllFirstHundred is never called twice for one
                                        // cursor.
                                        if(firstHundred.size() < 100) {
                                            listener.loadAllFirstHundred(firstHundred);
                                        }
                                        listener.loadComplete(folders);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception, such as a missing column from getColumnIndexOrThrow,
                            // discards the partial results and reports loadComplete(null);
                            // loadAllFirstHundred will have been called only if 100 files were
                            // already reached.
                            e.printStackTrace();
                            if(listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.loadComplete(null);
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    /**
     * Matches on the parent directory's name only, not its full path, so two directories with the
     * same name in different places share one MediaFolder.
     */
    private MediaFolder findMediaFolder(MediaFile file, List<MediaFolder> folders) {
        if(file == null) {
            return null;
        }
        File parent = new File(file.DATA).getParentFile();
        for(MediaFolder folder : folders) {
            if(parent.getName().equals(folder.DISPLAY_NAME)) {
                return folder;
            }
        }
        MediaFolder folder = null;
        // If constructing the folder throws, the error is printed and null is returned, so the
        // file ends up only in the all-files list.
        try {
            folder = new MediaFolder(file);
            folders.add(folder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }
}

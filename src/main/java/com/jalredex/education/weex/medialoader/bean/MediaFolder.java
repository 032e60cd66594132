/*
 * Groups MediaFile objects into one folder entry. type, MIME_TYPE and FIRST_DATA always come from
 * the first file given. The folder path and name come from that file's parent directory, except in
 * the named constructor. num is reset to the list size after each change made through the
 * constructors or add.
 */
package com.jalredex.education.weex.medialoader.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFolder {

    public final int type;
    public final String DATA;//absolute path of the parent directory of FIRST_DATA
    public final String MIME_TYPE;
    public final String DISPLAY_NAME;
    public String FIRST_DATA;//path of the first media file

    private List<MediaFile> mediaFiles;
    public int num;

    public MediaFolder(MediaFile mediaFile) {
        if (mediaFile == null) {
            throw new RuntimeException("MediaFile can not null");
        }
        this.type = mediaFile.type;
        this.MIME_TYPE = mediaFile.MIME_TYPE;
        this.FIRST_DATA = mediaFile.DATA;
        // A path with no parent gives null here, so the next line throws NullPointerException. For
        // example, "/sdcard/DCIM/a.jpg" gives DATA "/sdcard/DCIM" and DISPLAY_NAME "DCIM".
        File file = new File(FIRST_DATA).getParentFile();
        this.DATA = file.getAbsolutePath();
        this.DISPLAY_NAME = file.getName();
        this.mediaFiles = new ArrayList<>();
        this.mediaFiles.add(mediaFile);
        this.num = mediaFiles.size();
    }

    public MediaFolder(List<MediaFile> mediaFileList) {
        if (mediaFileList == null || mediaFileList.size() == 0) {
            throw new RuntimeException("List<MediaFile> can not empty");
        }
        MediaFile mediaFile = mediaFileList.get(0);
        this.type = mediaFile.type;
        this.MIME_TYPE = mediaFile.MIME_TYPE;
        this.FIRST_DATA = mediaFile.DATA;
        File file = new File(FIRST_DATA).getParentFile();
        this.DATA = file.getAbsolutePath();
        this.DISPLAY_NAME = file.getName();
        this.mediaFiles = new ArrayList<>();
        this.mediaFiles.addAll(mediaFileList);
        this.num = mediaFiles.size();
    }

    public MediaFolder(String displayName, List<MediaFile> mediaFileList) {
        if (mediaFileList == null || mediaFileList.size() == 0) {
            throw new RuntimeException("List<MediaFile> can not empty");
        }
        MediaFile mediaFile = mediaFileList.get(0);
        this.type = mediaFile.type;
        this.MIME_TYPE = mediaFile.MIME_TYPE;
        this.FIRST_DATA = mediaFile.DATA;
        new File(FIRST_DATA).getParentFile();
        // With a caller-chosen display name there is no single directory, so DATA is null and
        // readers must allow for it.
        this.DATA = null;
        this.DISPLAY_NAME = displayName;
        this.mediaFiles = new ArrayList<>();
        this.mediaFiles.addAll(mediaFileList);
        this.num = mediaFiles.size();
    }

    public void add(MediaFile mediaFile) {
        if (mediaFile != null) {
            // Duplicates are skipped only while the folder holds exactly one file. contains uses
            // equals, which MediaFile does not override, so only the same instance counts as a
            // duplicate.
            if (this.num == 1 && this.mediaFiles.contains(mediaFile)) {
                return;
            }
            this.mediaFiles.add(mediaFile);
            this.num = mediaFiles.size();
        }
    }

    /**
     * Returns the internal list itself. Adding or removing through it does not update num.
     */
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
}

/*
 * Plain mutable record of one media item's values, set in a single constructor call with no
 * checks. MediaFolder reads type, MIME_TYPE and DATA from it, treating DATA as a file path whose
 * parent directory names the folder.
 */
package com.jalredex.education.weex.medialoader.bean;

public class MediaFile {

    public int type;
    public String DATA;
    public String DISPLAY_NAME;
    public long DATE_ADDED;
    public long _ID;
    public long SIZE;
    public String MIME_TYPE;
    public int WIDTH;
    public int HEIGHT;
    public long DURATION;
    public long ALBUM_ID;

    public MediaFile(int type, String DATA, String DISPLAY_NAME, long DATE_ADDED, long _ID, long SIZE, String MIME_TYPE, int WIDTH, int HEIGHT, long DURATION, long ALBUM_ID) {
        this.type = type;
        this.DATA = DATA;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DATE_ADDED = DATE_ADDED;
        this._ID = _ID;
        this.SIZE = SIZE;
        this.MIME_TYPE = MIME_TYPE;
        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;
        this.DURATION = DURATION;
        this.ALBUM_ID = ALBUM_ID;
    }
}

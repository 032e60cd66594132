/*
 * Runs a Weex-triggered video pick or recording and returns the video's details to JavaScript.
 * toPickVideo stores the options and JS callback in static fields, checks camera, audio and
 * storage permissions, then opens either the media selector (jsType 0) or VideoRecorderActivity.
 * Results come back through the selector callback in toSelectVideo or through onActivityResult;
 * both read metadata on a ThreadPool worker with getVideoFileMessage, accept only video/mp4, save
 * the first frame as a JPEG thumbnail and pass a map with "path" and "info" (size, seconds, width,
 * height, thumb), or null, to the callback on the UI thread. Since state is static, a new
 * toPickVideo replaces the callback and limits of any pending flow.
 */
package com.jalredex.education.weex.medialoader.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvodex.numberschool.R;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.weex.dialog.WaitingDialog;
import com.jalredex.education.weex.medialoader.SelectMediaUtil;
import com.jalredex.education.weex.util.PermissionUtil;
import com.jalredex.education.weex.util.ThreadPool;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and shared by every call, so only one pick or record flow is tracked at a
 * time.
 */
public class VideoSelectUtil {

    /**
     * Set in toPickVideo and invoked once per completed result with either the result map or null.
     */
    public static JSCallback jsCallback;

    public static final String RECORDER_VIDEO_SAVE_PATH = "CSchool/recorderVideo/";
    public static final int RECORDER_VIDEO_REQUEST_CODE = 65;
    public static final int SELECT_VIDEO_REQUEST_CODE = 66;
    /**
     * Request code for the permission request; the host must pass that result to
     * toRequestPermissionsResult for the flow to continue.
     */
    public static final int PERMISSION_REQ_CODE_DIFFERENCE = 256;
    /**
     * 0 means pick an existing video, anything else means record; it also decides where the
     * thumbnail is written.
     */
    private static int jsType = 0;
    /**
     * Limits are only passed on when positive, so 0 leaves them unset for the recorder.
     */
    private static long maxTimeLength = 0;
    private static long maxFileLength = 0;
    private static int videoWidth = 0;
    private static int videoHeight = 0;

    /**
     * 准备启动相机
     *
     * @param activity        触发事件的Activity
     * @param jsType          调用方法类型（0是选择视频，其他是录制视频）
     * @param maxTimeLength   限制时长
     * @param maxFileLength   限制文件大小
     * @param jsCallback      回调
     */
    public static void toPickVideo(final FragmentActivity activity, int jsType,
                                   long maxTimeLength, long maxFileLength, int videoWidth, int videoHeight, JSCallback jsCallback) {
        // Stored before the permission check because that check may finish asynchronously and
        // later steps read these fields rather than parameters.
        VideoSelectUtil.jsType = jsType;
        VideoSelectUtil.jsCallback = jsCallback;
        VideoSelectUtil.maxTimeLength = maxTimeLength;
        VideoSelectUtil.maxFileLength = maxFileLength;
        VideoSelectUtil.videoWidth = videoWidth;
        VideoSelectUtil.videoHeight = videoHeight;
        toRequestRecorderVideoPermission(activity);
    }

    /**
     * 启动视频拍摄
     *
     * @param activity
     */
    public static void toRecorderVideo(Activity activity) {
        // The recorder is told to save under the external storage root, the same folder
        // picked-video thumbnails are written to.
        Intent intent = new Intent(activity, VideoRecorderActivity.class)
                .putExtra("VIDEO_SAVE_PATH", new File(Environment.getExternalStorageDirectory(), RECORDER_VIDEO_SAVE_PATH).getAbsolutePath());
        // Each limit is added as an extra only when positive, so the recorder receives no value
        // for 0 or negative input.
        if (maxTimeLength > 0) {
            intent.putExtra("LIMITED_TIME_LENGTH", maxTimeLength);
        }
        if (maxFileLength > 0) {
            intent.putExtra("LIMITED_FILE_LENGTH", maxFileLength);
        }
        if (videoWidth > 0) {
            intent.putExtra("VIDEO_WIDTH", videoWidth);
        }
        if (videoHeight > 0) {
            intent.putExtra("VIDEO_HEIGHT", videoHeight);
        }
        // The result arrives at the host activity's onActivityResult with code 65, which
        // onActivityResult here handles.
        activity.startActivityForResult(intent, RECORDER_VIDEO_REQUEST_CODE);
    }

    /**
     * 申请录像权限
     */
    public static void toRequestRecorderVideoPermission(FragmentActivity activity) {
        // Collects only the permissions not yet granted; when none are missing the flow goes
        // straight on.
        List<String> list = new ArrayList<>();
        if (!PermissionUtil.isGranted(activity, Manifest.permission.CAMERA)) {
            list.add(Manifest.permission.CAMERA);
        }
        if (!PermissionUtil.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            list.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!PermissionUtil.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (list.size() > 0) {
            int res = R.string.permission_description_read_write;
            // The video wording is used whenever camera or microphone is missing; storage-only
            // requests get the plain read/write text.
            if (list.contains(Manifest.permission.CAMERA) || list.contains(Manifest.permission.RECORD_AUDIO)) {
                res = R.string.permission_description_read_write_video;
            }
            // The explanation dialog is shown alongside the system request, not before waiting for
            // the user.
            if (activity instanceof WeexActivity) {
                ((WeexActivity) activity).showPermissionDescriptionDialog(activity.getString(res));
            }
            // Returns at once; picking or recording resumes only via toRequestPermissionsResult.
            PermissionUtil.request(activity, PERMISSION_REQ_CODE_DIFFERENCE, list.toArray(new String[0]));
        } else {
            // jsType 0 opens the selector, any other value starts recording.
            if (jsType == 0) {
                toSelectVideo(activity);
            } else {
                toRecorderVideo(activity);
            }
        }
    }

    /**
     * 申请权限结果
     *
     * @param permissions
     * @param grantResults
     */
    public static void toRequestPermissionsResult(final FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides the outcome; no result at all (an interrupted request) is a
        // denial. On grant, the whole check runs again, so any permission that is still missing is
        // requested again before picking or recording continues.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Message lists the denied groups in a fixed order, e.g. storage and camera give
            // "获取存储读写权限、相机使用权限失败,请赋予权限！".
            String str = "";
            List<String> myPermissionsList = Arrays.asList(permissions);
            if (myPermissionsList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                str += "存储读写权限";
            }
            if (myPermissionsList.contains(Manifest.permission.CAMERA)) {
                if (str.length() > 0) {
                    str += "、";
                }
                str += "相机使用权限";
            }
            if (myPermissionsList.contains(Manifest.permission.RECORD_AUDIO)) {
                if (str.length() > 0) {
                    str += "、";
                }
                str += "录音权限";
            }
            if (str.length() > 0) {
                str = "获取" + str + "失败";
            } else {
                str += "获取权限失败";
            }

            str += ",请赋予权限！";
            if (activity instanceof WeexActivity) {
                ((WeexActivity) activity).showToast(str);
            } else {
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Rechecks everything, so a partially granted request prompts again for what remains.
            toRequestRecorderVideoPermission(activity);
        }
    }

    /**
     * 获取视频信息
     *
     * @param filepath 文件路径
     * @return 返回Object[] 文件信息：
     * 0：大小(Long)；
     * 1：时长(Long)；
     * 2：宽度(Integer)；
     * 3：高度(Integer)；
     * 4：格式(String)；
     * 5：首帧(Bitmap)
     */
    public static Object[] getVideoFileMessage(String filepath) {
        // Returns a six-element array on success; every failure returns a single element, which
        // callers detect by checking length 6.
        File file = null;
        if (filepath != null && filepath.length() > 0) {
            file = new File(filepath);
        } else {
            return new Object[]{"地址为空"};
        }
        if (!file.exists()) {
            return new Object[]{"文件不存在"};
        }

        long videoSize = file.length();//视频文件大小
        // An empty file is rejected before the retriever is opened.
        if (videoSize <= 0) {
            return new Object[]{"文件为空"};
        }

        long videoTimeLength = 0;//视频文件时长
        int videoWidth = 0;//视频宽度
        int videoHeight = 0;//视频高度
        int videoDegree = 0;//视频旋转角度
        String videoStyle = null;//视频格式
        Bitmap videoBitmap = null;//视频首帧

        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);

            try {
                // Each key is parsed in its own try, so a missing value (extractMetadata giving
                // null makes parsing throw) leaves that field 0 or null without aborting the rest.
                videoTimeLength = Long.parseLong(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                videoWidth = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                videoHeight = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                videoDegree = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                videoStyle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // May be null when no frame can be decoded; saveBitmapToPath then writes nothing but
            // still returns a path.
            videoBitmap = retriever.getFrameAtTime();

        } catch (Exception ex) {
            ex.printStackTrace();
            // A setDataSource or frame failure ends here; the one-element array fails the length-6
            // check downstream.
            return new Object[]{-2};
        } finally {
            try {
                // Runs on every path, including the early return above; release declares
                // IOException, hence the catch.
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        // Rotated videos report swapped sizes, e.g. 1920x1080 with rotation 90 returns width 1080,
        // height 1920; duration goes from ms to whole seconds, 65432 becoming 65.
        if (videoDegree == 90 || videoDegree == 270) {
            return new Object[]{videoSize, videoTimeLength / 1000, videoHeight, videoWidth, videoStyle, videoBitmap};
        } else {
            return new Object[]{videoSize, videoTimeLength / 1000, videoWidth, videoHeight, videoStyle, videoBitmap};
        }
    }

    /**
     * 选择视频
     */
    public static void toSelectVideo(final FragmentActivity activity) {
        // Passes the stored limits to the selector; only the first returned URL is used.
        SelectMediaUtil.toStartSelectVideo(activity, maxTimeLength, maxFileLength, videoWidth, videoHeight, new SelectMediaUtil.SelectMediaUtilCallBack() {
            @Override
            public void callBack(ArrayList<String> listUrl) {
                // A null or empty selection gives a null path, which yields the "地址为空" array and
                // so a null callback.
                final String finalPath = listUrl != null && listUrl.size() > 0 ? listUrl.get(0) : null;
                final WaitingDialog waitingDialog = new WaitingDialog(activity);
                // Metadata reading and thumbnail writing run off the UI thread; the dialog is
                // dismissed on the UI thread just before the callback.
                waitingDialog.show("正在处理，请稍候...");
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Object[] messages = getVideoFileMessage(finalPath);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> map = new HashMap<>();
                                map.clear();
                                // Any error array, not six long, ends with a null callback.
                                if (messages != null && messages.length == 6) {
                                    // Only MP4 is accepted, compared in lower case so "VIDEO/MP4"
                                    // also passes.
                                    if (messages[4] != null && TextUtils.equals("video/mp4", messages[4].toString().toLowerCase())) {
                                        map.put("path", "file://" + finalPath);
                                        Map<String, Object> info = new HashMap<>();
                                        info.put("size", messages[0]);
                                        info.put("time", messages[1]);
                                        info.put("width", messages[2]);
                                        info.put("height", messages[3]);
                                        String thumbPath = finalPath;
                                        // A picked video's thumbnail goes into the recording
                                        // folder under the video's file name, e.g. /DCIM/a.mp4
                                        // gives <storage>/CSchool/recorderVideo/a.mp4.jpg;
                                        // recordings keep it beside the file.
                                        if (jsType == 0) {
                                            File fileDir = new File(new File(Environment.getExternalStorageDirectory(), RECORDER_VIDEO_SAVE_PATH).getAbsolutePath());
                                            thumbPath = new File(fileDir, new File(thumbPath).getName()).getPath();
                                        }
                                        info.put("thumb", "file://" + saveBitmapToPath((Bitmap) messages[5], thumbPath));
                                        map.put("info", info);
                                    } else {
                                        if (activity instanceof WeexActivity) {
                                            ((WeexActivity) activity).showToast("仅支持MP4格式");
                                        } else {
                                            Toast.makeText(activity, "仅支持MP4格式", Toast.LENGTH_LONG).show();
                                        }
                                        map = null;
                                    }
                                }else{
                                    map=null;
                                }
                                waitingDialog.dismiss();
                                // Invoked exactly once per selection, with null on any failure.
                                jsCallback.invoke(map);
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {

        // Filled on the worker and read only inside the later runOnUiThread task, after the worker
        // has finished writing it.
        final Map<String, Object> maps = new HashMap<>();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Other request codes do nothing, so the JS callback is not invoked for them.
                if (requestCode == SELECT_VIDEO_REQUEST_CODE || requestCode == RECORDER_VIDEO_REQUEST_CODE) {

                    String path = null;
                    Object[] messages = null;
                    if (requestCode == SELECT_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

                        Uri uri = data.getData();
                        if (uri != null) {
                            if (uri.getPath() != null) {
                                // Media-store URIs are resolved to a file path through the DATA
                                // column; if the query finds no row, the raw URI path is used.
                                if ((uri.getPath().indexOf("/external/video/media")) != -1 || (uri.getPath().indexOf("content://") != -1)) {
                                    String[] proj = {MediaStore.Images.Media.DATA};
                                    Cursor actualimagecursor = activity.getContentResolver().query(uri, proj, null, null, null);
                                    if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
                                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        path = actualimagecursor.getString(actual_image_column_index);
                                    } else {
                                        path = uri.getPath();
                                    }
                                    if (actualimagecursor != null) actualimagecursor.close();
                                } else {
                                    path = uri.getPath();
                                }
                            }
                            if (path != null) {
                                // Turns provider-style paths into file paths, e.g.
                                // "/external_files/DCIM/a.mp4" becomes "/mnt/sdcard/DCIM/a.mp4".
                                path = path.replace("root_files/", "").replace("/external_files/", "/mnt/sdcard/");
                            }
                        }
                        // Also reached when the URI is null; a null path gives an error array and
                        // so a null callback.
                        messages = getVideoFileMessage(path);
                    }

                    if (requestCode == RECORDER_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                        // The recorder's result URI carries the saved file path.
                        path = data.getData().getPath();
                        messages = getVideoFileMessage(path);
                    }

                    maps.clear();
                    // A cancelled result leaves messages null, which lands in the else branch and
                    // yields null.
                    if (messages != null && messages.length == 6) {
                        if (messages[4] != null && TextUtils.equals("video/mp4", messages[4].toString().toLowerCase())) {
                            maps.put("path", "file://" + path);
                            Map<String, Object> info = new HashMap<>();
                            info.put("size", messages[0]);
                            info.put("time", messages[1]);
                            info.put("width", messages[2]);
                            info.put("height", messages[3]);
                            String thumbPath = path;
                            if (jsType == 0) {
                                File fileDir = new File(new File(Environment.getExternalStorageDirectory(), RECORDER_VIDEO_SAVE_PATH).getAbsolutePath());
                                thumbPath = new File(fileDir, new File(thumbPath).getName()).getPath();
                            }
                            info.put("thumb", "file://" + saveBitmapToPath((Bitmap) messages[5], thumbPath));
                            maps.put("info", info);

                        } else {
                            // Toasts are shown on the UI thread; this runs on the worker.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity instanceof WeexActivity) {
                                        ((WeexActivity) activity).showToast("仅支持MP4格式");
                                    } else {
                                        Toast.makeText(activity, "仅支持MP4格式", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // Leaves the map empty so the callback below receives null.
                            maps.clear();
                        }
                    } else {
                        maps.clear();
                    }
                    // The callback always runs on the UI thread, with null whenever the map is
                    // empty.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.invoke(maps.isEmpty() ? null : maps);
                        }
                    });

                }
            }
        });
    }

    /**
     * 保存图片文件
     */
    public static String saveBitmapToPath(Bitmap img, String path) {
        // The suffix is appended to the whole path, e.g. "/x/a.mp4" becomes "/x/a.mp4.jpg"; this
        // path is returned even when nothing is written.
        String newpath = path + ".jpg";
        if (img == null) {
            return newpath;
        }
        File file = new File(newpath);
        // An old thumbnail is removed first; parent folders are created only when the file did not
        // already exist.
        if (file.exists()) {
            file.delete();
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 60; a write failure is only logged and the path is still returned.
            img.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newpath;
    }

    /**
     * 根据文件URL得到文件的MimeType。
     *
     * @param fileUrl 文件路径或URL
     * @return 该文件的MimeType
     */
    public static String getFileType(String fileUrl) {
        // Looks up the type from the file name's extension in the JDK's table; unknown extensions
        // give null.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(fileUrl);
    }
}

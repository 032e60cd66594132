/*
 * Opens the media picker once the needed runtime permissions are held, keeping every request
 * parameter in static fields because the flow spans the activity's permission and result
 * callbacks. toStartSelect or toStartSelectVideo stores the parameters and calls
 * toRequestPermission, which asks for anything missing and stops there; the host activity must
 * pass the answer to toRequestPermissionsResult, which checks again. goStartSelect then opens
 * SelectMediaActivity for a result, and the host must forward onActivityResult so the stored
 * callback receives the selected strings or null. Only one selection can be pending, since each
 * new call overwrites all the static fields.
 */
package com.jalredex.education.weex.medialoader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.evvodex.numberschool.R;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.weex.util.PermissionUtil;
import com.jalredex.education.weex.zxing.ZxingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择照片/视频等本地媒体文件填充
 */
public class SelectMediaUtil {

    public interface SelectMediaUtilCallBack {
        void callBack(ArrayList<String> res);
    }

    /**
     * Request code passed to PermissionUtil.request; 1 << 12 is 4096.
     */
    public static final int PERMISSION_REQ_CODE_DIFFERENCE = 1 << 12;
    /**
     * Request code for SelectMediaActivity; onActivityResult ignores results with any other code.
     */
    public static final int RECORDER_SELECTMEDIA_REQUEST_CODE = 68;

    /**
     * Shared by the static steps of one selection; toRequestPermission and goStartSelect read
     * them, so they must be set before either is called.
     */
    public static FragmentActivity activityStatic;
    public static SelectMediaUtilCallBack callBackStatic;
    public static int typeStatic;
    public static int countStatic = 1;
    public static boolean isShowCameraStatic;
    public static long maxTimeVideo, maxSizeVideo;
    public static int widthVideo, heightVideo;

    /**
     * Same as the five-argument form with the camera option off, so only storage permissions are
     * checked.
     */
    public static void toStartSelect(FragmentActivity activity, int type, int count, SelectMediaUtilCallBack callBack) {
        toStartSelect(activity, type, count, false, callBack);
    }

    public static void toStartSelect(FragmentActivity activity, int type, int count, boolean isShowCamera, SelectMediaUtilCallBack callBack) {
        activityStatic = activity;
        callBackStatic = callBack;
        typeStatic = type;
        countStatic = count;
        isShowCameraStatic = isShowCamera;
        maxTimeVideo = maxSizeVideo = 0;
        widthVideo = heightVideo = 0;
        toRequestPermission(activity);
    }

    /**
     * The four limits are set only here; toStartSelect clears them, so a later video pick through
     * it sends none.
     */
    public static void toStartSelectVideo(FragmentActivity activity, long maxTime, long maxSize, int width, int height, SelectMediaUtilCallBack callBack) {
        activityStatic = activity;
        callBackStatic = callBack;
        typeStatic = LocalMediaLoader.TYPE_VIDEO;
        countStatic = 1;
        isShowCameraStatic = true;
        maxTimeVideo = maxTime;
        maxSizeVideo = maxSize;
        widthVideo = width;
        heightVideo = height;
        toRequestPermission(activity);
    }

    private static void goStartSelect() {
        // Clamps the count to the range 1 to 99: zero or a negative value becomes 1, 150 becomes
        // 99, and 5 stays 5.
        countStatic = countStatic <= 1 ? 1 : (countStatic >= 99 ? 99 : countStatic);
        // An unknown type falls back to images here, but toRequestPermission already ran with the
        // raw value, so for such a type only storage permissions were checked.
        typeStatic = typeStatic == LocalMediaLoader.TYPE_AUDIO
                || typeStatic == LocalMediaLoader.TYPE_VIDEO
                || typeStatic == LocalMediaLoader.TYPE_IMAGE ? typeStatic
                : LocalMediaLoader.TYPE_IMAGE;
        Intent intent = new Intent(activityStatic, SelectMediaActivity.class);
        intent.putExtra("EXTRA_MEDIA_TYPE", typeStatic);
        intent.putExtra("EXTRA_SELECT_COUNT", countStatic);
        intent.putExtra("EXTRA_SHOW_CAMERA", isShowCameraStatic);
        // Limits are added only when positive, so 0 means no limit. Time and size go in as long
        // extras and width and height as int extras, so the receiver must read them with matching
        // types.
        if(typeStatic == LocalMediaLoader.TYPE_VIDEO) {
            if(maxTimeVideo > 0) {
                intent.putExtra("LIMITED_TIME_LENGTH", maxTimeVideo);
            }
            if(maxSizeVideo > 0) {
                intent.putExtra("LIMITED_FILE_LENGTH", maxSizeVideo);
            }
            if(widthVideo > 0) {
                intent.putExtra("VIDEO_WIDTH", widthVideo);
            }
            if(heightVideo > 0) {
                intent.putExtra("VIDEO_HEIGHT", heightVideo);
            }
        }
        activityStatic.startActivityForResult(intent, RECORDER_SELECTMEDIA_REQUEST_CODE);
    }

    public static void toRequestPermission(FragmentActivity activity) {
        // Storage read and write are checked for every type; camera and microphone only when the
        // camera option is on.
        final List<String> perms = new ArrayList<>();
        if(!PermissionUtil.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(!PermissionUtil.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(isShowCameraStatic) {
            // Example: video with the camera on and nothing granted asks for all four permissions;
            // images add only the camera, audio only the microphone.
            if(typeStatic == LocalMediaLoader.TYPE_IMAGE
                    || typeStatic == LocalMediaLoader.TYPE_VIDEO) {
                if (!PermissionUtil.isGranted(activity, Manifest.permission.CAMERA)) {
                    perms.add(Manifest.permission.CAMERA);
                }
            }
            if(typeStatic == LocalMediaLoader.TYPE_AUDIO
                    || typeStatic == LocalMediaLoader.TYPE_VIDEO) {
                if (!PermissionUtil.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
                    perms.add(Manifest.permission.RECORD_AUDIO);
                }
            }
        }

        if (perms.size() > 0) {
            int descriptionResId;
            // The video text is chosen for audio or video when the camera or microphone is
            // missing; the image text then applies only to images, since a video missing the
            // camera is already caught by the first case.
            if(isShowCameraStatic &&
                    (typeStatic == LocalMediaLoader.TYPE_AUDIO
                            || typeStatic == LocalMediaLoader.TYPE_VIDEO)
                    && (perms.contains(Manifest.permission.CAMERA) || perms.contains(Manifest.permission.RECORD_AUDIO))) {
                descriptionResId = R.string.permission_description_read_write_video;
            } else if(isShowCameraStatic &&
                    (typeStatic == LocalMediaLoader.TYPE_IMAGE
                            || typeStatic == LocalMediaLoader.TYPE_VIDEO)
                    && perms.contains(Manifest.permission.CAMERA)) {
                descriptionResId = R.string.permission_description_read_write_image;
            } else {
                descriptionResId = R.string.permission_description_read_write;
            }
            // Only these two activity types show an explanation dialog; any other activity goes
            // straight to the system request.
            if(activity instanceof WeexActivity) {
                ((WeexActivity) activity).showPermissionDescriptionDialog(activity.getString(descriptionResId));
            } else if(activity instanceof ZxingActivity) {
                ((ZxingActivity) activity).showPermissionDescriptionDialog(activity.getString(descriptionResId));
            }
            //申请
            PermissionUtil.request(activity, SelectMediaUtil.PERMISSION_REQ_CODE_DIFFERENCE, perms.toArray(new String[0]));
            // The picker is not opened now; it opens later through toRequestPermissionsResult once
            // everything is granted.
            return;
        }
        //可以启动Activity
        SelectMediaUtil.goStartSelect();
    }

    public static void toRequestPermissionsResult(FragmentActivity activity,
                                                  int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Only the first result is checked; an interrupted request, with no results, counts as a
        // denial. On a grant, the full check runs again, so any permission still missing is
        // requested again before the picker opens.
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Builds a message naming each kind of permission in the request, joined with 、. For
            // example, read storage plus camera gives 获取存储读写权限、相机使用权限失败,请赋予权限！, and a request with
            // none of these gives 获取权限失败,请赋予权限！.
            String msgText = "";
            List<String> permList = Arrays.asList(permissions);
            if(permList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                msgText += "存储读写权限";
            }
            if(permList.contains(Manifest.permission.CAMERA)) {
                if(msgText.length() > 0) {
                    msgText += "、";
                }
                msgText += "相机使用权限";
            }
            if(permList.contains(Manifest.permission.RECORD_AUDIO)) {
                if(msgText.length() > 0) {
                    msgText += "、";
                }
                msgText += "录音权限";
            }
            msgText = msgText.length() > 0
                    ? ("获取" + msgText + "失败")
                    : (msgText + "获取权限失败");
            msgText += ",请赋予权限！";
            if(activity instanceof WeexActivity) {
                ((WeexActivity) activity).showToast(msgText);
            } else {
                // Only WeexActivity uses its own toast method; every other activity gets a short
                // system Toast.
                Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show();
            }
        } else {
            SelectMediaUtil.toRequestPermission(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(requestCode == RECORDER_SELECTMEDIA_REQUEST_CODE) {
            if(callBackStatic != null) {
                // A cancel, or a result without data, reaches the callback as null. The callback
                // field is not cleared afterwards, so a later result with this code goes to the
                // same callback.
                if(resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    callBackStatic.callBack(result);
                } else {
                    callBackStatic.callBack(null);
                }
            }
        }
    }

}

/*
 * Connects a Weex JS request to the voice recording screen. toRecordVoice stores the time limit,
 * quality and JS callback in static fields, then checks RECORD_AUDIO and WRITE_EXTERNAL_STORAGE
 * one at a time. VoiceRecordActivity is launched only once both are granted. The host activity
 * must forward its permission results to toRequestPermissionsResult, which re-runs the check after
 * each grant. It must also forward activity results to onActivityResult, which turns the returned
 * Intent into a map for jsCallback. Because the state is static, a second call before the first
 * finishes replaces the stored callback.
 */
package com.jalredex.education.weex.medialoader.pcmmp3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.weex.util.PermissionUtil;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class VoiceRecordUtil {
    /**
     * onActivityResult handles only results returned with this code.
     */
    public static final int RECORDER_VOICE_REQUEST_CODE = 67;

    private static long maxTimeLength;
    private static int androidRVideoQuality;
    public static JSCallback jsCallback;

    public static void toRecordVoice(FragmentActivity activity, long maxTimeLength, int androidRVideoQuality, JSCallback recordVoiceCallback) {
        VoiceRecordUtil.maxTimeLength = maxTimeLength;
        VoiceRecordUtil.androidRVideoQuality = androidRVideoQuality;
        VoiceRecordUtil.jsCallback = recordVoiceCallback;
        toRequestRecorderVoicePermission(activity);
    }

    public static void toRequestRecorderVoicePermission(FragmentActivity activity) {
        if (!PermissionUtil.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            // Only one permission is requested per round; the grant callback comes back through
            // toRequestPermissionsResult.
            PermissionUtil.request(activity, PermissionUtil.REQ_CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
        } else if (!PermissionUtil.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.request(activity, PermissionUtil.REQ_CODE_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(activity, VoiceRecordActivity.class);
            // A zero or negative limit sends no extra at all.
            if (maxTimeLength > 0) {
                intent.putExtra("LIMITED_TIME_LENGTH", maxTimeLength);
            }
            // A quality of 0 is not sent, so it looks the same as no value to the activity.
            if (androidRVideoQuality > 0) {
                intent.putExtra("VOICE_QUALITY", androidRVideoQuality);
            }
            activity.startActivityForResult(intent, RECORDER_VOICE_REQUEST_CODE);
        }
    }

    public static void toRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // an empty result means the request was cancelled
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String tempMsg;
            // Codes 3 and 7 match the requests made in toRequestRecorderVoicePermission. Only the
            // first result is checked, since each request asks for one permission.
            if (requestCode == PermissionUtil.REQ_CODE_RECORD_AUDIO) {
                tempMsg = "获取录音权限失败";
            } else if (requestCode == PermissionUtil.REQ_CODE_WRITE_EXTERNAL_STORAGE) {
                tempMsg = "获取存储权限失败";
            } else {
                tempMsg = "获取权限失败";
            }
            String msg = tempMsg + ",请赋予权限！";
            // WeexActivity hosts use their own toast method; any other activity gets a short
            // system Toast.
            if (activity instanceof WeexActivity) {
                ((WeexActivity) activity).showToast(msg);
            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a grant the check runs again. This either asks for the next missing permission or
            // launches the recorder.
            toRequestRecorderVoicePermission(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == RECORDER_VOICE_REQUEST_CODE) {
            Map<String, Object> resultMap = null;
            // A cancelled result or missing data leaves resultMap null, and the callback is still
            // invoked with null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String voiceFilePath = data.getStringExtra("path");
                long voiceFileSize = data.getLongExtra("size", 0);
                long voiceTimeLength = data.getLongExtra("time", 0);
                // Integer division drops the remainder; for example, 2500 becomes 2.
                voiceTimeLength = voiceTimeLength / 1000;
                resultMap = new HashMap<>();
                resultMap.clear();
                resultMap.put("path", "file://" + voiceFilePath);
                Map<String, Object> infoMap = new HashMap<>();
                infoMap.put("size", voiceFileSize);
                infoMap.put("time", voiceTimeLength);
                resultMap.put("info", infoMap);
            }
            // jsCallback is not cleared after use, so a later result with this request code
            // invokes it again.
            if (jsCallback != null) {
                jsCallback.invoke(resultMap);
            }
        }
    }
}

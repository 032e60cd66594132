/*
 * Carries out weex app-module calls for a page whose instance context is a WeexActivity. Most
 * methods read loose option maps through getLong and getMapValue, drive a dialog, activity or
 * helper, and answer the JSCallback with a map from result. Answers that arrive later are held
 * until then: qrCodeScan parks its callback for onActivityResult, and openPage and toBack pass
 * Gson-encoded options through intent extras under REQUEST_BACK_PAGE. uploadFiles gathers several
 * network answers into one, and versionUpgrade downloads on ThreadPool and posts back to the UI
 * thread.
 */
package com.jalredex.education.weex.module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.evvodex.numberschool.R;
import com.evvodex.numberschool.databinding.DialogPermissionNeedBinding;
import com.evvodex.numberschool.databinding.DialogVersionCheckDownProgressbarBinding;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.jalredex.education.cschool.activity.WeexActivity;
import com.jalredex.education.weex.application.WeexApplication;
import com.jalredex.education.weex.component.WeexImage;
import com.jalredex.education.weex.helper.LocationHelper;
import com.jalredex.education.weex.http.HttpApi;
import com.jalredex.education.weex.http.api.HttpConnectListener;
import com.jalredex.education.weex.http.api.HttpResponse;
import com.jalredex.education.weex.http.result.FileInfo;
import com.jalredex.education.weex.medialoader.LocalMediaLoader;
import com.jalredex.education.weex.medialoader.SelectMediaUtil;
import com.jalredex.education.weex.medialoader.pcmmp3.VoiceRecordUtil;
import com.jalredex.education.weex.medialoader.video.VideoSelectUtil;
import com.jalredex.education.weex.util.KeyStore;
import com.jalredex.education.weex.util.PermissionUtil;
import com.jalredex.education.weex.util.ShareSdkUtil;
import com.jalredex.education.weex.util.StatusBarUtil;
import com.jalredex.education.weex.util.ThreadPool;
import com.jalredex.education.weex.zxing.ZxingActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * AppModule 的实现。页面的 activity 是实例的 context（WeexActivity）。
 */
public class AppModuleLogic {

    /**
     * The scan result comes back later through WeexActivity.onActivityResult, so the callback of
     * the last qrCodeScan is kept until then.
     */
    private static JSCallback scanCallback;

    /**
     * Every public entry point depends on this cast, so the instance's context must be a
     * WeexActivity; any other context throws ClassCastException here.
     */
    private static WeexActivity activity(WXSDKInstance instance) {
        return (WeexActivity) instance.getContext();
    }

    /**
     * A map with WeexImage's keys: success, and errorDesc when it failed.
     */
    private static Map<String, Object> result(boolean success, String errorDesc) {
        // result(false, "cancel") gives {SUCCEED: false, ERRORDESC: "cancel"}; on success
        // errorDesc is ignored and only the flag is put.
        Map<String, Object> map = new HashMap<>();
        map.put(WeexImage.SUCCEED, success);
        if (!success) {
            map.put(WeexImage.ERRORDESC, errorDesc);
        }
        return map;
    }

    private static long getLong(Map<String, Object> options, String key, long defaultValue) {
        Object value = options == null ? null : options.get(key);
        // Any Number subtype is accepted and truncated, so 2.9 gives 2. A string such as "2", a
        // missing key or a null map gives the default.
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    /**
     * A string value as it is, any other value as JSON, the default when absent.
     */
    public static String getMapValue(Map<?, ?> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Non-string values become JSON, so a boolean true reads as "true"; callers use
        // "true".equals to accept both true and "true".
        return value instanceof String ? (String) value : new Gson().toJson(value);
    }

    public static void openPage(WXSDKInstance instance, String url, Map<String, Object> options) {
        WeexActivity activity = activity(instance);
        Intent intent = new Intent(activity, WeexActivity.class);
        intent.putExtra(WeexActivity.Companion.getPAGE(), url);
        intent.putExtra(WeexActivity.Companion.getDATA(), new Gson().toJson(options));
        // Started for a result, so whatever the new page passes to toBack comes back to this
        // activity as REQUEST_BACK_PAGE; the options travel as JSON text in the DATA extra.
        activity.startActivityForResult(intent, WeexActivity.Companion.getREQUEST_BACK_PAGE());
        // The fade must follow startActivity directly to replace the default transition.
        activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    public static void toBack(WXSDKInstance instance, Map<String, Object> options) {
        WeexActivity activity = activity(instance);
        Intent data = new Intent();
        // Gson encodes null options as the text null, which onActivityResult turns back into an
        // empty map.
        data.putExtra(WeexActivity.Companion.getDATA(), new Gson().toJson(options));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * WeexActivity hands over REQUEST_BACK_PAGE (only RESULT_OK with data) and the scan's result.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (scanCallback != null) {
                String text = IntentIntegrator.parseActivityResult(requestCode, resultCode, data).getContents();
                // getContents is null when the scan was cancelled, giving success false, errorDesc
                // "cancel" and result null. A new qrCodeScan before this point replaces the stored
                // callback, so only the latest one is answered.
                Map<String, Object> map = result(text != null, "cancel");
                map.put("result", text);
                scanCallback.invoke(map);
                // Cleared so that a stray later result is not answered a second time.
                scanCallback = null;
            }
        } else if (requestCode == WeexActivity.Companion.getREQUEST_BACK_PAGE()) {
            WeexActivity weexActivity = (WeexActivity) activity;
            // Gson reads into a plain HashMap, so numbers arrive as Double.
            HashMap<String, Object> options = new Gson().fromJson(data.getStringExtra(WeexActivity.Companion.getDATA()), HashMap.class);
            if (options == null) {
                options = new HashMap<>();
            }
            // TO_BACK_PAGE names the page that should take the result. With pages A, B, C and C
            // returning with A's page, B doesn't match, so B finishes with the same data and A
            // handles it in the branches below.
            String toBackPage = getMapValue(options, WeexActivity.Companion.getTO_BACK_PAGE(), null);
            if (!TextUtils.isEmpty(toBackPage) && !TextUtils.equals(toBackPage, weexActivity.getPage())) {
                // Not this page: hand the result on to the page below.
                weexActivity.setResult(Activity.RESULT_OK, data);
                weexActivity.finish();
            } else if ("true".equals(getMapValue(options, WeexActivity.Companion.getONLY_REFRESH_DATA(), null))) {
                // ONLY_REFRESH_DATA set to true, as a boolean or a string, hands the options to
                // the page as a global event without reloading; otherwise the page reloads from
                // its URL with the options.
                weexActivity.getMWXSDKInstance().fireGlobalEventCallback(WeexActivity.Companion.getONLY_REFRESH_DATA(), options);
            } else {
                weexActivity.weexByUrl(weexActivity.getPageUrl(), options);
            }
        }
    }

    public static void phoneCall(WXSDKInstance instance, Map<String, Object> options) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; a missing phone gives an empty tel: URI.
        activity(instance).startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getMapValue(options, "phone", ""))));
    }

    public static void sendSms(WXSDKInstance instance, Map<String, Object> options) {
        // smsto: opens a messaging app addressed to the number with sms_body prefilled; the user
        // still sends it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getMapValue(options, "phone", "")));
        intent.putExtra("sms_body", getMapValue(options, "content", ""));
        activity(instance).startActivity(intent);
    }

    /**
     * Both calls use the activity's single WaitingDialog, so a second start only swaps the text
     * and one stop closes it.
     */
    public static void startWaitting(WXSDKInstance instance, String txt) {
        activity(instance).getWaitingDialog().show(txt);
    }

    public static void stopWaitting(WXSDKInstance instance) {
        activity(instance).getWaitingDialog().dismiss();
    }

    /**
     * Stored as JSON, e.g. {"agree":true}, as WelcomeJavaActivity and WeexActivity read it back.
     */
    public static void setKeyValue(WXSDKInstance instance, String key, Map<String, Object> value) {
        KeyStore.getInstance(instance.getContext()).put(key, new Gson().toJson(value));
    }

    public static void getKeyValue(WXSDKInstance instance, String key, JSCallback callback) {
        String value = KeyStore.getInstance(instance.getContext()).get(key, null);
        // An absent key answers null. A stored value comes back as a HashMap with numbers as
        // Double, so {"n":1} is read as n = 1.0.
        callback.invoke(value == null ? null : new Gson().fromJson(value, HashMap.class));
    }

    /**
     * Starts at the options' value (yyyy-MM-dd) or today, and answers the date in that form.
     */
    public static void pickDate(WXSDKInstance instance, Map<String, Object> options, final JSCallback callback) {
        Calendar calendar = Calendar.getInstance();
        String value = getMapValue(options, "value", null);
        try {
            if (value != null) {
                // Locale.US keeps the pattern's digits ASCII; an unparsable value is logged and
                // leaves today's date.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value));
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        DatePickerDialog dialog = new DatePickerDialog(activity(instance), (view, year, month, day) -> {
            Map<String, Object> map = result(true, null);
            // DatePicker months run 0 to 11, so the third month arrives as 2 and is written as 03,
            // zero-padded like the input.
            map.put("value", String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            callback.invoke(map);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Back key or outside touch answers success false with "cancel"; choosing a date answers
        // only through the set listener.
        dialog.setOnCancelListener(d -> callback.invoke(result(false, "cancel")));
        dialog.show();
    }

    public static void pickList(WXSDKInstance instance, Map<String, Object> options, final JSCallback callback) {
        // items must be present. Each entry is shown as its String.valueOf text, but the answer
        // carries the original entry with its index, so a number stays a number.
        final List<?> items = (List<?>) options.get("items");
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(activity(instance))
                .setItems(texts, (dialog, which) -> {
                    Map<String, Object> map = result(true, null);
                    map.put("index", which);
                    map.put("item", items.get(which));
                    callback.invoke(map);
                })
                .setOnCancelListener(dialog -> callback.invoke(result(false, "cancel")))
                .show();
    }

    /**
     * With cropType 1 (1:1) or 2 (16:9) and one image, the pick goes to WeexActivity.openCrop; the
     * crop comes back through the same SelectMediaUtil callback.
     */
    public static void pickImage(WXSDKInstance instance, Map<String, Object> options, final JSCallback callback) {
        final WeexActivity activity = activity(instance);
        // count defaults to 1 and cropType to 0, which never crops.
        final int count = (int) getLong(options, "count", 1);
        final int cropType = (int) getLong(options, "cropType", 0);
        boolean camera = "true".equals(getMapValue(options, "isShowCamera", null));
        SelectMediaUtil.toStartSelect(activity, LocalMediaLoader.TYPE_IMAGE, count, camera, new SelectMediaUtil.SelectMediaUtilCallBack() {
            boolean cropping;

            @Override
            public void callBack(ArrayList<String> res) {
                if (res == null) {
                    callback.invoke(result(false, "cancel"));
                    return;
                }
                // cropping flips on the first pass. When the crop's result reenters this callback,
                // it falls through to the answer instead of opening the cropper again.
                if (!cropping && count == 1 && res.size() == 1 && (cropType == 1 || cropType == 2)) {
                    cropping = true;
                    activity.openCrop(res.get(0), cropType);
                    return;
                }
                List<String> paths = new ArrayList<>();
                for (String path : res) {
                    paths.add("file://" + path);
                }
                Map<String, Object> map = result(true, null);
                map.put("paths", paths);
                callback.invoke(map);
            }
        });
    }

    /**
     * type 0 picks a video, any other type records one.
     */
    public static void pickVideo(WXSDKInstance instance, Map<String, Object> options, JSCallback callback) {
        // Missing options go on as 0, and the JSCallback is handed over, so VideoSelectUtil
        // answers the page itself.
        VideoSelectUtil.toPickVideo(activity(instance), (int) getLong(options, "type", 0),
                getLong(options, "maxTimeLength", 0), getLong(options, "maxFileLength", 0),
                (int) getLong(options, "videoWidth", 0), (int) getLong(options, "videoHeight", 0), callback);
    }

    /**
     * type 0 picks an audio file, any other type records one; both answer {path, info {size, time}}
     * or null.
     */
    public static void pickAudio(WXSDKInstance instance, Map<String, Object> options, final JSCallback callback) {
        WeexActivity activity = activity(instance);
        if (getLong(options, "type", 0) != 0) {
            // Recording hands the callback to VoiceRecordUtil, which answers on its own.
            VoiceRecordUtil.toRecordVoice(activity, getLong(options, "maxTimeLength", 0),
                    (int) getLong(options, "androidRVideoQuality", 0), callback);
            return;
        }
        SelectMediaUtil.toStartSelect(activity, LocalMediaLoader.TYPE_AUDIO, 1, res -> {
            Object[] messages = res == null || res.isEmpty() ? null : VideoSelectUtil.getVideoFileMessage(res.get(0));
            Map<String, Object> map = null;
            // Only a six-element message array is accepted, with size at 0 and time at 1; a
            // cancel, an empty pick or any other array answers null.
            if (messages != null && messages.length == 6) {
                map = new HashMap<>();
                map.put("path", "file://" + res.get(0));
                Map<String, Object> info = new HashMap<>();
                info.put("size", messages[0]);
                info.put("time", messages[1]);
                map.put("info", info);
            }
            callback.invoke(map);
        });
    }

    /**
     * Uploads each of the options' files by its MIME type; when all have answered, the callback
     * gets the file_id/file_url list, or the first failure's message.
     */
    public static void uploadFiles(WXSDKInstance instance, Map<String, Object> options, final JSCallback callback) {
        final List<?> files = (List<?>) options.get("files");
        // One slot per file keeps results in input order even when uploads answer out of order.
        // One-element arrays let the listeners share mutable counters, since anonymous classes
        // capture only effectively final locals.
        final List<Map<String, Object>> infos = new ArrayList<>(Collections.nCopies(files.size(), (Map<String, Object>) null));
        final int[] answered = {0};
        final String[] failure = {null};
        final boolean[] failed = {false};
        // An empty list answers at once with an empty data list; the loop then doesn't run, so the
        // callback still fires once.
        if (files.isEmpty()) {
            Map<String, Object> map = result(true, null);
            map.put("data", infos);
            callback.invoke(map);
        }
        for (int i = 0; i < files.size(); i++) {
            final int index = i;
            String path = Uri.parse(String.valueOf(files.get(i))).getPath();
            HttpConnectListener<Object> listener = new HttpConnectListener<Object>() {
                @Override
                public void onRequestSucceed(HttpResponse<Object> response) {
                    Gson gson = new Gson();
                    FileInfo fileInfo = gson.fromJson(gson.toJson(response.getData()), FileInfo.class);
                    Map<String, Object> info = new HashMap<>();
                    info.put("file_id", fileInfo.file_id);
                    info.put("file_url", fileInfo.file_url);
                    infos.set(index, info);
                    answer(null);
                }

                @Override
                public void onRequestFailure(HttpResponse<Object> response) {
                    failed[0] = true;
                    answer(response.getRequestMsg());
                }

                private void answer(String error) {
                    if (failure[0] == null) {
                        // Successes pass null, so failure keeps the first non-null failure
                        // message. failed is kept apart because that message may itself be null.
                        failure[0] = error;
                    }
                    // Only the last answer goes on. With three files where the second fails with
                    // "timeout", the counts run 1, 2, 3 and the callback gets success false and
                    // errorDesc "timeout", without data.
                    if (++answered[0] < files.size()) {
                        return;
                    }
                    Map<String, Object> map = result(!failed[0], failure[0]);
                    if (!failed[0]) {
                        map.put("data", infos);
                    }
                    callback.invoke(map);
                }
            };
            String type = VideoSelectUtil.getFileType(path);
            // Types starting with video or audio choose the OSS uploads; a null type or any other
            // goes to uploadFile.
            if (type != null && type.startsWith("video")) {
                HttpApi.uploadOssVideo(new File(path), listener);
            } else if (type != null && type.startsWith("audio")) {
                HttpApi.uploadOssAudio(new File(path), listener);
            } else {
                HttpApi.uploadFile(new File(path), listener);
            }
        }
    }

    /**
     * Starts locating and answers the last fix known. Without the permission, as checkLocation.
     */
    public static void requestLocation(WXSDKInstance instance, JSCallback callback) {
        WeexActivity activity = activity(instance);
        // Without the permission the page is answered at once, before the dialog shows, and its
        // button starts location. The page has to call again to get a position.
        if (!activity.locationPermissions()) {
            callback.invoke(result(false, "no permission"));
            showPermissionNeed(activity, true, activity::startLocation);
            return;
        }
        activity.startLocation();
        // Answered right after startLocation with whatever getLocation holds; null gives success
        // false and "no location".
        Location location = LocationHelper.getInstance().getLocation();
        Map<String, Object> map = result(location != null, "no location");
        if (location != null) {
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
        }
        callback.invoke(map);
    }

    /**
     * Whether the location permission is held and a provider is on. Without the permission,
     * dialog_permission_need explains before the request.
     */
    public static void checkLocation(WXSDKInstance instance, Map<String, Object> options, JSCallback callback) {
        final WeexActivity activity = activity(instance);
        if (!activity.locationPermissions()) {
            callback.invoke(result(false, "no permission"));
            showPermissionNeed(activity, true, activity::startLocation);
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location being on counts as enabled.
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        callback.invoke(result(enabled, "location off"));
    }

    public static void checkWriteStoragePermission(WXSDKInstance instance, JSCallback callback) {
        final WeexActivity activity = activity(instance);
        boolean granted = PermissionUtil.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The page gets the current state before the dialog shows; a grant made afterwards is not
        // reported through this callback.
        callback.invoke(result(granted, "no permission"));
        if (!granted) {
            // Not code 7: WeexActivity routes that one to VoiceRecordUtil.
            showPermissionNeed(activity, false, () -> PermissionUtil.request(activity, PermissionUtil.REQ_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * dialog_permission_need with only the location or only the storage row; next asks.
     */
    private static void showPermissionNeed(WeexActivity activity, boolean location, final Runnable next) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        // location true hides the storage row (saveIv, saveTv) and false hides the location row;
        // the dialog closes before next runs.
        DialogPermissionNeedBinding binding = DialogPermissionNeedBinding.inflate(activity.getLayoutInflater());
        (location ? binding.saveIv : binding.locationIv).setVisibility(View.GONE);
        (location ? binding.saveTv : binding.locationTv).setVisibility(View.GONE);
        binding.nextBtn.setOnClickListener(v -> {
            dialog.dismiss();
            next.run();
        });
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    public static void getDeviceId(WXSDKInstance instance, JSCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // ANDROID_ID from Settings.Secure, readable without any permission.
        map.put("deviceId", Settings.Secure.getString(instance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        callback.invoke(map);
    }

    public static void setStatusBarColor(WXSDKInstance instance, Map<String, Object> options) {
        // color must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
        StatusBarUtil.StatusBarDarkLightColorLogic(activity(instance),
                Color.parseColor(getMapValue(options, "color", null)), Color.BLACK, true);
    }

    public static void setInterceptBack(WXSDKInstance instance) {
        activity(instance).setInterceptBack(true);
    }

    public static void fireGlobalEvent(WXSDKInstance instance, String name, Map<String, Object> params) {
        instance.fireGlobalEventCallback(name, params);
    }

    public static void initAfterAgreement() {
        // application stays null until WeexApplication.onCreate has run; repeated calls start
        // nothing twice, since initialize checks its flag.
        WeexApplication application = WeexApplication.Companion.getApplication();
        if (application != null) {
            application.initialize();
        }
    }

    /**
     * Downloads options' url with a progress dialog (not cancelable when forced) and opens the
     * installer on it, unless the install permission request takes over first.
     */
    public static void versionUpgrade(WXSDKInstance instance, Map<String, Object> options) {
        final WeexActivity activity = activity(instance);
        boolean force = "true".equals(getMapValue(options, "force", null));
        if (activity.requestInstallPackagesPermissions(options, force)) {
            return;
        }
        final String url = getMapValue(options, "url", null);
        final DialogVersionCheckDownProgressbarBinding binding = DialogVersionCheckDownProgressbarBinding.inflate(activity.getLayoutInflater());
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(binding.getRoot());
        // setCancelable(false) blocks outside touches as well, so a forced dialog closes only when
        // the download ends or fails.
        dialog.setCancelable(!force);
        dialog.show();
        // Every download writes to the same name in the external cache, overwriting the last.
        final File apk = new File(activity.getExternalCacheDir(), "upgrade.apk");
        ThreadPool.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // getContentLength is -1 when the server sends no length, and the progress then
                // stays at 0%.
                long total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done and total are long, so done * 100 can't overflow int for large files;
                    // 10,000,000 of 20,000,000 bytes gives 50.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posting only when the percentage changes limits UI updates to about 101
                    // instead of one per 8 KB read.
                    if (progress != last) {
                        last = progress;
                        activity.runOnUiThread(() -> {
                            binding.downProgress.setProgress(progress);
                            binding.downTextProgress.setText(progress + "%");
                        });
                    }
                }
                out.close();
                in.close();
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FileProvider needs this authority declared with a path covering the external
                    // cache dir; the read grant lets the installer open the content URI.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The dialog and the toast are touched on the UI thread, so the worker posts this
                // block there.
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    activity.showToast("下载失败，升级终止！");
                });
            }
        });
    }

    /**
     * The share or sign-in outcome to the callback: success with the platform's data, or the
     * error / "cancel".
     */
    private static PlatformActionListener platformListener(final JSCallback callback) {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Map<String, Object> map = result(true, null);
                map.put("data", res);
                callback.invoke(map);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                callback.invoke(result(false, throwable.getMessage()));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                callback.invoke(result(false, "cancel"));
            }
        };
    }

    public static void socialShare(WXSDKInstance instance, Map<String, Object> options, JSCallback callback) {
        // Each share field is passed as text, or as null when absent.
        ShareSdkUtil.showShare(activity(instance), getMapValue(options, "title", null), getMapValue(options, "text", null),
                getMapValue(options, "imageUrl", null), getMapValue(options, "url", null),
                getMapValue(options, "platform", null), platformListener(callback));
    }

    /**
     * type 2 QQ, 3 WeChat.
     */
    public static void socialAuth(WXSDKInstance instance, Map<String, Object> options, JSCallback callback) {
        ShareSdkUtil.thirdPartyLogin(activity(instance), (int) getLong(options, "type", 0), true, platformListener(callback));
    }

    public static void qrCodeScan(WXSDKInstance instance, Map<String, Object> options, JSCallback callback) {
        // Stored before the scan starts. The result comes back through
        // WeexActivity.onActivityResult under IntentIntegrator.REQUEST_CODE, with ZxingActivity as
        // the capture screen.
        scanCallback = callback;
        new IntentIntegrator(activity(instance)).setCaptureActivity(ZxingActivity.class).initiateScan();
    }
}

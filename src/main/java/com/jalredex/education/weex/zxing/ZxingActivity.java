/*
 * Hosts a ZXing camera scanner run by CaptureManager, which takes its settings from the launching
 * intent and is forwarded every lifecycle, state-saving, key and permission event. A button opens
 * the image picker through SelectMediaUtil. The first picked image is downsampled, turned into an
 * ARGB pixel array and decoded with MultiFormatReader. A hit returns the same intent extras a
 * camera scan uses and finishes the activity; a miss shows a toast and leaves the camera running.
 * Permission results are split by request code between the picker and the camera.
 */
package com.jalredex.education.weex.zxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.evvodex.numberschool.databinding.ActivityZxingBinding;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.jalredex.education.weex.medialoader.LocalMediaLoader;
import com.jalredex.education.weex.medialoader.SelectMediaUtil;
import com.journeyapps.barcodescanner.CaptureManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：相机扫描，或从相册选取一张图片识别。两种方式都以扫描库的结果格式返回。
 */
public class ZxingActivity extends AppCompatActivity {

    /**
     * The picked image is decoded at most this wide and high (downsampled by powers of two).
     */
    private static final int MAX_DECODE_SIZE = 1024;

    private ActivityZxingBinding binding;
    private CaptureManager capture;
    private AlertDialog permissionDescriptionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityZxingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // CaptureManager reads scan options and saved state; decode begins camera decoding, whose
        // result CaptureManager returns itself.
        capture = new CaptureManager(this, binding.zxingBarcodeScanner);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        binding.titleBack.setOnClickListener(v -> finish());
        // Only one image is requested; a null or empty selection leaves the scanner open.
        binding.toAlbum.setOnClickListener(v -> SelectMediaUtil.toStartSelect(this,
                LocalMediaLoader.TYPE_IMAGE, 1, res -> {
                    if (res != null && res.size() > 0) {
                        decodeAlbumImage(res.get(0));
                    }
                }));
    }

    /**
     * Returns the decoded text as the camera scan does, so IntentIntegrator.parseActivityResult
     * reads both. When nothing is found the scanner stays open.
     */
    private void decodeAlbumImage(String path) {
        Result result = decodeImage(path);
        if (result == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intents.Scan.ACTION);
        // Sets the same extras and flag the scanner library uses for a camera result.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intents.Scan.RESULT, result.getText());
        intent.putExtra(Intents.Scan.RESULT_FORMAT, result.getBarcodeFormat().toString());
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
    }

    private static Result decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Halves until both sides fit within 1024: a 4000x3000 photo needs 4, giving 1000x750,
        // since at 2 the width 2000 still exceeds the cap. An unreadable file leaves outWidth at
        // -1, so the loop does not run and the full decode returns null.
        while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: 1000x750 needs 750,000 ints, about 3 MB, kept bounded by the size
        // cap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied out, so the bitmap can be freed before the slower decode.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching, which suits a single still image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not consume reach the activity.
        return binding.zxingBarcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive here and are forwarded to SelectMediaUtil, which delivers the
        // selection.
        SelectMediaUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission answer closes the explanation dialog first.
        dismissPermissionDescriptionDialog();
        // 图片选取权限申请
        if (requestCode >= SelectMediaUtil.PERMISSION_REQ_CODE_DIFFERENCE) {
            // Request codes at or above SelectMediaUtil's offset belong to the picker; lower ones
            // go to the camera.
            SelectMediaUtil.toRequestPermissionsResult(this, requestCode, permissions, grantResults);
            return;
        }
        // 相机权限
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示权限说明弹窗
     */
    public void showPermissionDescriptionDialog(String message) {
        // Closing any earlier dialog first means at most one is ever shown.
        dismissPermissionDescriptionDialog();
        permissionDescriptionDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .create();

        WindowManager.LayoutParams attrs = permissionDescriptionDialog.getWindow().getAttributes();
        // Moves the dialog to the top centre of the screen instead of the default centre.
        attrs.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        permissionDescriptionDialog.getWindow().setAttributes(attrs);

        permissionDescriptionDialog.show();
    }

    /**
     * 关闭权限说明弹窗
     */
    private void dismissPermissionDescriptionDialog() {
        if (permissionDescriptionDialog != null) {
            permissionDescriptionDialog.dismiss();
            // Cleared so that later dismiss calls do nothing.
            permissionDescriptionDialog = null;
        }
    }
}

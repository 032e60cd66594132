/*
 * Runs the scan screen end to end under Robolectric. A real QR code is drawn and saved as a PNG,
 * and the capture activity is launched with an intent built by IntentIntegrator. The camera must
 * then open with no error dialog. Next, the album picker's result hands back the PNG path. The
 * activity must finish with a result that IntentIntegrator parses back to the encoded text and
 * format.
 */
package com.jalredex.education.weex.zxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.evvodex.numberschool.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalredex.education.weex.medialoader.SelectMediaActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZxingActivityTest {
    /**
     * The PNG lives here and is deleted after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumQrImageIsDecodedAndReturnedAsAScan() throws Exception {
        BitMatrix m = new QRCodeWriter().encode("school:lesson/42", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap qr = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // A true bit in the matrix is a dark module, so it becomes black and the rest white.
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File png = folder.newFile("qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so neither the camera nor the album step stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so the scanner finds a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // A plain host activity, because IntentIntegrator builds its intent from an Activity.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // createScanIntent only builds the intent aimed at ZxingActivity; it is handed straight to
        // buildActivity below.
        Intent scan = new IntentIntegrator(page).setCaptureActivity(ZxingActivity.class).createScanIntent();
        ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class, scan).setup().get();

        // The camera scan runs: the camera opens (no surface here, so no preview) and no error shows.
        CameraInstance camera = ((DecoratedBarcodeView) zxing.findViewById(R.id.zxing_barcode_scanner))
                .getBarcodeView().getCameraInstance();
        // The camera opens off the main thread. The loop polls for at most 100 × 50 ms = 5 s,
        // idling the looper so posted callbacks run.
        for (int i = 0; i < 100 && !camera.isOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle lets callbacks queued after opening, such as an error dialog, run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isOpen());
        assertNull(ShadowDialog.getLatestDialog());

        zxing.findViewById(R.id.to_album).performClick();
        ShadowActivity shadow = shadowOf(zxing);
        // peek leaves the request in place and yields the picker intent the album button started.
        Intent picker = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        // Returns one picked file, the QR PNG's path, under select_result, as the picker's result.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Collections.singletonList(png.getPath()))));

        // Finishing shows the activity decoded the image and ended itself without further input.
        assertTrue(zxing.isFinishing());
        // parseActivityResult gives a result only for REQUEST_CODE. With RESULT_OK it reads the
        // scanned text and format from the result intent.
        IntentResult result = IntentIntegrator.parseActivityResult(
                IntentIntegrator.REQUEST_CODE, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("school:lesson/42", result.getContents());
        // The format name is the BarcodeFormat constant's name.
        assertEquals("QR_CODE", result.getFormatName());
    }
}

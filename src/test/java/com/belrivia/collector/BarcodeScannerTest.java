/*
 * Drives ActivityBarcodeScanner under Robolectric with a shadowed back camera. setUp registers the
 * camera, starts the ML Kit provider and grants CAMERA. The test then hands the activity a preview
 * surface, writes made-up NV21 frames into the camera's callback buffers and fires the preview
 * callback. Detection runs off the main thread, so the test polls, sleeping and idling the paused
 * main looper, until a result is posted. An off-centre code must leave the activity open, and a
 * centred one must finish it with RESULT_OK and the same tag bytes, which decode back to the
 * equipment built by equipment().
 */
package com.belrivia.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.google.mlkit.common.internal.MlKitInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.entity.Equipment;
import app.entity.Location2;
import app.entity.Organization;
import app.tags.convert.TagSerializer;
import app.values.ByteString2;
import decoder.TagDecoder;

/**
 * The camera scanner: a preview frame showing the QR code of an entity's tag goes through
 * CameraSource and the barcode detector, and ActivityBarcodeScanner returns the tag bytes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BarcodeScannerTest {

    /**
     * Set only by the test. tearDown drives it through pause, stop and destroy when it is
     * non-null, so the activity's lifecycle is closed out before the next test.
     */
    private ActivityController<ActivityBarcodeScanner> controller;

    /**
     * Package-private so MainScreenTagScanTest can put the same equipment on an NFC tag. The
     * result of create() is what the decoded tag must equal here.
     */
    static Equipment equipment() {
        Organization.OrganizationBuilder org = new Organization.OrganizationBuilder();
        org.resourceCategory = 10;
        org.setCountryCode("US");
        org.setTerritoryCode("WA");
        org.setIdentityCode("STATION9");
        Equipment.Builder b = new Equipment.Builder();
        b.setIdentityCode("HOSE-3");
        b.description = "Hose reel";
        b.make = "Reelco";
        b.model = "H9";
        b.kind = 2;
        b.tagId = new Location2(-1L, 0x7fL);
        b.category = 10;
        b.setResourceType(5);
        b.organization = org;
        return b.create();
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera 0 is the only camera registered, back-facing and mounted at 90 degrees.
        // ShadowCamera keeps this table statically, so tearDown clears it again.
        ShadowCamera.addCameraInfo(0, back);
        Application app = RuntimeEnvironment.getApplication();
        // The system would create the manifest's ML Kit start-up provider with the application.
        Robolectric.setupContentProvider(MlKitInitProvider.class, "com.belrivia.collector.mlkitinitprovider");
        // The permission is granted before the activity is built, so setup() runs with it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
    }

    /** An NV21 frame of the given size with the bitmap's grey levels centred in it. */
    private static byte[] nv21Frame(Bitmap code, int width, int height, int length, boolean centred) {
        // The first width*height bytes are the luma plane, filled with 0xFF (white). The rest is
        // the interleaved chroma, set to the neutral 0x80, so the frame carries no colour.
        byte[] frame = new byte[length];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, width * height, length, (byte) 0x80);
        // With a 640x480 frame and a 360-pixel code, centred gives left = (640 - 360) / 2 = 140
        // and top = (480 - 360) / 2 = 60; uncentred puts the code at the top-left corner. No
        // bounds are checked, so the code must fit inside width x height.
        int left = centred ? (width - code.getWidth()) / 2 : 0;
        int top = centred ? (height - code.getHeight()) / 2 : 0;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The red channel stands for the grey level, which holds for a black-and-white QR
                // bitmap. Only the luma byte is written.
                frame[(top + y) * width + left + x] = (byte) Color.red(code.getPixel(x, y));
            }
        }
        return frame;
    }

    @Test
    public void previewFrameWithATagQrCodeReturnsTheTagBytes() throws Exception {
        Equipment equipment = equipment();
        byte[] tagBytes = TagSerializer.encode(equipment);

        controller = Robolectric.buildActivity(ActivityBarcodeScanner.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityBarcodeScanner.class)).setup();
        ActivityBarcodeScanner activity = controller.get();
        // The preview's TextureView gets no surface under Robolectric: hand the listener one.
        activity.surfaceListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertNotNull(activity.cameraSource);
        Camera camera = activity.cameraSource.camera;
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        assertEquals(640, activity.cameraSource.previewSize.getWidth());

        // The camera source registered four callback buffers. Frames are copied into these same
        // arrays, so the callback receives a buffer the source owns.
        List<byte[]> buffers = shadowCamera.getAddedCallbackBuffers();
        assertEquals(4, buffers.size());

        // A code away from the centre of the frame is decoded but not taken.
        byte[] buffer = buffers.get(0);
        Bitmap small = QrCodeEncoder.encodeQrCode(new ByteString2(tagBytes), 200);
        System.arraycopy(nv21Frame(small, 640, 480, buffer.length, false), 0, buffer, 0, buffer.length);
        shadowCamera.invokePreviewCallback(buffer);
        // After processing a frame the source adds its buffer back, so a fifth entry in the
        // added-buffer list marks the frame as done. The extra sleep and main-looper idle give any
        // posted result time to run before the activity is checked.
        long handedBack = System.currentTimeMillis() + 60000;
        while (shadowCamera.getAddedCallbackBuffers().size() < 5 && System.currentTimeMillis() < handedBack) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        buffer = buffers.get(1);
        // Centred and larger, this code sits where the first one did not.
        Bitmap code = QrCodeEncoder.encodeQrCode(new ByteString2(tagBytes), 360);
        System.arraycopy(nv21Frame(code, 640, 480, buffer.length, true), 0, buffer, 0, buffer.length);
        shadowCamera.invokePreviewCallback(buffer);

        // The detector runs on CameraSource's thread and posts the barcode to the main thread.
        long deadline = System.currentTimeMillis() + 60000;
        // Idling inside the loop runs each task the detector posts to the paused main looper. The
        // loop ends at finish() or after 60 seconds, and the asserts below then fail on a timeout.
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowActivity shadowActivity = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowActivity.getResultCode());
        Intent result = shadowActivity.getResultIntent();
        assertTrue(result.getBooleanExtra("com.belrivia.is_2d_barcode", false));
        ByteString2 bytes = result.getParcelableExtra("com.belrivia.barcode_bytes");
        // The payload must match byte for byte and must also decode back to an equal Equipment,
        // which checks the round trip through TagSerializer and TagDecoder.
        assertTrue(Arrays.equals(tagBytes, bytes.data));
        assertEquals(equipment, new TagDecoder().decode(bytes.data, bytes.data.length));
    }
}

/*
 * Hosts a camera preview in a TextureView and turns each accepted barcode detection into a scan
 * sound, a short fade of the preview and a call to the subclass's onBarcodeDetected.
 * startCameraIfReady is the one place that creates or restarts the CameraSource. It is reached
 * when the surface becomes available, on every onResume and after the camera permission is
 * granted, and it does nothing until the surface exists. onPause stops the source but keeps it so
 * onResume can restart it, while surface loss and onDestroy close it and drop the reference. The
 * SoundPool lives from onStart to onStop, and a denial dialog raised while paused waits in
 * pendingPermissionDialog until the next onResume.
 */
package app.barcode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.belrivia.collector.R;
import com.belrivia.collector.RefreshOnClickListener;

import java.io.IOException;

import base.BaseAppActivity;
import dialogs.MessageDialog;

public abstract class CameraScannerActivity extends BaseAppActivity {
    public static final int DEFAULT_MODE;
    public static final String EXTRA_ENABLE_FLASH = "com.belrivia.enable_flash";
    /**
     * Non-null only while a source has started or is paused; every path that calls closeDetector
     * also sets it to null, because the closed detector cannot scan again.
     */
    public CameraSource cameraSource;
    public TextureView previewView;
    /**
     * Set in onResume and cleared in onPause; decides whether the denial dialog is shown at once
     * or deferred.
     */
    public boolean isResumed;
    public MessageDialog pendingPermissionDialog;
    public NoOpBarcodeListener listener;
    public ObjectAnimator flashAnimator;
    public SoundPool soundPool;
    /**
     * Sound ID returned by SoundPool.load for the scan sound; it is 0 whenever no pool exists, and
     * onBarcode treats 0 as "do not play".
     */
    public int soundId;
    public final PreviewSurfaceListener surfaceListener = new PreviewSurfaceListener();

    static {
        DEFAULT_MODE = 0;
    }

    public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
        /**
         * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; startCameraIfReady
         * opens a camera only while it is true.
         */
        public boolean surfaceReady;

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            this.surfaceReady = true;
            CameraScannerActivity.this.startCameraIfReady();
        }

        /**
         * The source is closed before returning true, which lets the TextureView release the
         * SurfaceTexture, so the camera no longer draws into it.
         */
        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            this.surfaceReady = false;
            if (CameraScannerActivity.this.cameraSource != null) {
                CameraScannerActivity.this.cameraSource.closeDetector();
                CameraScannerActivity.this.cameraSource = null;
            }
            return true;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Receives detections that CameraSource posts to the main looper, so the sound, the animation
     * and the subclass hook all run on the main thread.
     */
    public final class NoOpBarcodeListener implements BarcodeListener {
        @Override
        public final void onBarcode(KeyMaterial keyMaterial) {
            // The scan sound and the preview flash prepared in onStart and onCreate.
            if (CameraScannerActivity.this.soundPool != null && CameraScannerActivity.this.soundId != 0) {
                CameraScannerActivity.this.soundPool.play(CameraScannerActivity.this.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
            CameraScannerActivity.this.flashAnimator.start();
            CameraScannerActivity.this.onBarcodeDetected(keyMaterial);
        }
    }

    /**
     * Handles four cases: restarts an existing source when the surface is ready, discards a source
     * that has no surface, reports a device with no camera, or asks for the camera permission
     * before it builds and starts a new source.
     */
    public final void startCameraIfReady() {
        if (this.cameraSource != null) {
            // A source kept from onPause is restarted here; start opens the camera again because
            // stop released it.
            if (this.surfaceListener.surfaceReady) {
                // On failure tryStartCamera has already closed the source, so only the reference
                // is dropped.
                if (!tryStartCamera(this.cameraSource)) {
                    this.cameraSource = null;
                    return;
                }
                return;
            }
            // A source without a surface cannot show a preview, so it is closed; surfaceReady is
            // false, so the code below does nothing.
            Log.w("BarcodeScannerActivity", "Camera source was unexpectedly already initialized.");
            this.cameraSource.closeDetector();
            this.cameraSource = null;
        }
        if (this.surfaceListener.surfaceReady) {
            // findBackCameraId returns -1 only when the device reports no cameras at all.
            if (CameraSource.findBackCameraId() < 0) {
                showErrorMessage(R.string.msg_camera_unavailable);
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                String[] permissions = new String[]{"android.permission.CAMERA"};
                // Request directly unless a rationale should be shown first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                    // Request code 1 is the only code that onRequestPermissionsResult treats as
                    // the camera request.
                    ActivityCompat.requestPermissions(this, permissions, 1);
                } else {
                    // -2 is Snackbar.LENGTH_INDEFINITE, so the rationale stays on screen until it
                    // is dismissed or acted on.
                    Snackbar snackbar = Snackbar.make(this.previewView, R.string.msg_permission_camera_rationale, -2);
                    snackbar.setAction(android.R.string.ok, new RefreshOnClickListener(this, 1, permissions));
                    snackbar.show();
                }
            } else {
                CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), this.listener);
                // The torch is requested only when the launching intent sets EXTRA_ENABLE_FLASH;
                // CameraSource applies it only if the camera lists it as a supported flash mode.
                builder.flashMode = getIntent().getBooleanExtra(EXTRA_ENABLE_FLASH, false) ? "torch" : null;
                CameraSource source = new CameraSource(builder);
                // The reference is stored only after a successful start, so a failed start leaves
                // cameraSource null and the next call builds a fresh source.
                if (tryStartCamera(source)) {
                    this.cameraSource = source;
                }
            }
        }
    }

    public final void showErrorMessage(int messageResource) {
        View view = this.previewView;
        // Errors also use the indefinite duration, with a red background to set them apart from
        // the rationale.
        Snackbar snackbar = Snackbar.make(view, view.getResources().getText(messageResource), -2);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.red));
        snackbar.show();
    }

    /**
     * Returns true once the preview is running; an IOException or SecurityException closes the
     * source, logs and shows a message. A missing auto-focus mode only shows a warning and still
     * counts as success.
     */
    public final boolean tryStartCamera(CameraSource source) {
        try {
            source.start(this.previewView.getSurfaceTexture());
            // Checked only after start, because isAutoFocusEnabled throws while the camera is not
            // open.
            if (!source.isAutoFocusEnabled()) {
                showErrorMessage(R.string.msg_camera_auto_focus_not_supported);
            }
            return true;
        } catch (IOException | SecurityException e) {
            source.closeDetector();
            Log.e("BarcodeScannerActivity", "Unable to start camera.", e);
            showErrorMessage(R.string.msg_camera_wont_start);
            return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        // The listener must exist before startCameraIfReady can build a source with it, and
        // flashAnimator must exist before the first detection arrives.
        this.listener = new NoOpBarcodeListener();
        this.previewView = (TextureView) findViewById(R.id.camera_preview);
        this.previewView.setSurfaceTextureListener(this.surfaceListener);
        // Alpha goes from 1 to 0 in 100 ms and then plays once in reverse, so the preview blinks
        // out and back over about 200 ms.
        this.flashAnimator = ObjectAnimator.ofFloat(this.previewView, "alpha", new float[]{1.0f, 0.0f});
        this.flashAnimator.setDuration(100L);
        this.flashAnimator.setRepeatCount(1);
        this.flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.cameraSource != null) {
            this.cameraSource.closeDetector();
            this.cameraSource = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.isResumed = false;
        if (this.cameraSource != null) {
            // stop releases the camera and joins the processing thread but leaves the detector
            // open, so onResume can restart the same source.
            this.cameraSource.stop();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array counts as a denial; 0 is PERMISSION_GRANTED.
        if (grantResults.length != 0 && grantResults[0] == 0) {
            startCameraIfReady();
            return;
        }
        MessageDialog dialog = MessageDialog.newInstance(R.string.title_camera_access_denied, R.string.msg_camera_access_denied);
        // Dismissing the dialog in any way finishes the activity, since scanning cannot go on
        // without the camera.
        dialog.dismissListener = new FinishOnDismissListener(this);
        if (this.isResumed) {
            dialog.show(getSupportFragmentManager(), "camera_access_denied");
        } else {
            // The dialog is kept and shown from onResume, so no fragment is committed while the
            // activity is not resumed.
            this.pendingPermissionDialog = dialog;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.isResumed = true;
        DialogFragment dialog = this.pendingPermissionDialog;
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), "camera_access_denied");
            this.pendingPermissionDialog = null;
        }
        // Restarts a source stopped in onPause, or builds one if the surface is already available.
        startCameraIfReady();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.soundPool == null) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
            // 4 and 13 are the AudioAttributes constants CONTENT_TYPE_SONIFICATION and
            // USAGE_ASSISTANCE_SONIFICATION; the pool allows two streams at once.
            attributesBuilder.setContentType(4);
            attributesBuilder.setUsage(13);
            this.soundPool = builder.setAudioAttributes(attributesBuilder.build()).setMaxStreams(2).build();
            // load returns the ID at once and decodes in the background, so a play issued before
            // loading finishes may make no sound.
            this.soundId = this.soundPool.load(this, R.raw.tag_scanned, 1);
            this.soundPool.load(this, R.raw.tag_scan_error, 1);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
            // soundId is reset together with the pool, so onBarcode never plays on a released
            // pool.
            this.soundId = 0;
        }
    }

    /**
     * Called on the main thread after the sound and the flash, once for each delivered key; the
     * same key comes back only after CameraSource's 3000 ms repeat window.
     */
    public abstract void onBarcodeDetected(KeyMaterial keyMaterial);
}

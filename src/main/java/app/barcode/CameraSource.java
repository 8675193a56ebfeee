/*
 * Drives a camera through the legacy android.hardware.Camera API, preferring the first back-facing
 * one, and feeds its preview frames to an ML Kit barcode scanner on a dedicated thread. openCamera
 * chooses preview size, frame rate, rotation, focus and flash, and registers four reusable NV21
 * buffers. PreviewFrameCallback puts each filled buffer into FrameProcessor's single pending slot,
 * replacing any frame not yet taken. The processing loop converts the frame, blocks on detection,
 * gives the buffer back to the camera, keeps a barcode only if it covers the frame center, drops
 * repeats of a key within 3000 ms and posts the rest to the listener on the main looper. start,
 * stop and closeDetector are serialized on lock: stop releases camera and thread but keeps the
 * detector so start can run again, while closeDetector also closes the detector.
 */
package app.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.belrivia.ui.scanning.CreateCameraException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.values.ByteString2;

public final class CameraSource {
    /**
     * Set only when the focus mode is auto; stop uses it to remove the pending re-focus post.
     */
    public AutoFocusRunnable autoFocusCallback;
    /**
     * Maps each preview byte array to the ByteBuffer that wraps it; arrays hash by identity, so
     * onPreviewFrame finds the wrapper for the exact buffer the camera filled. stop clears it and
     * openCamera refills it with four new buffers.
     */
    public final HashMap bufferPool = new HashMap<>();
    public Camera camera = null;
    /**
     * Guards start, stop and closeDetector against each other; the processing thread never takes
     * this lock.
     */
    public final Object lock = new Object();
    public final Context context;
    /**
     * Holds the requested flash mode until openCamera replaces it with the mode the parameters
     * actually hold.
     */
    public String flashMode;
    /**
     * Empty until openCamera records the focus mode actually set; start and isAutoFocusEnabled
     * read it.
     */
    public String focusMode;
    public final FrameProcessor frameProcessor;
    /**
     * Bound to the main looper, so auto-focus re-triggers and listener callbacks run on the main
     * thread.
     */
    public final Handler handler;
    public Size previewSize;
    public Thread processingThread;
    /**
     * Targets for openCamera: preview sizes are scored by their distance to 1024x768, and FPS
     * ranges, given in thousandths, by their distance to 30000.
     */
    public final float requestedFps = 30.0f;
    public final int targetHeight = 768;
    public final int targetWidth = 1024;
    /**
     * Rotation passed to InputImage for every frame; it stays 0 when no WindowManager is
     * available.
     */
    public int displayRotation = 0;

    public CameraSource(CameraSourceBuilder builder) {
        this.context = builder.context;
        this.flashMode = builder.flashMode;
        this.focusMode = "";
        this.frameProcessor = new FrameProcessor(builder.listener);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static final class CameraSourceBuilder {
        public final Context context;
        public final BarcodeListener listener;
        /**
         * null leaves the camera's flash setting untouched.
         */
        public String flashMode;

        public CameraSourceBuilder(Context context, CameraScannerActivity.NoOpBarcodeListener barcodeListener) {
            this.context = context;
            this.listener = barcodeListener;
            this.flashMode = null;
        }
    }

    /**
     * Used only in auto focus mode: each completed focus schedules run two seconds later on the
     * main handler, and run focuses again while a camera is open, which repeats until stop removes
     * the post.
     */
    public final class AutoFocusRunnable implements Camera.AutoFocusCallback, Runnable {
        @Override
        public final void onAutoFocus(boolean success, Camera camera) {
            CameraSource.this.handler.postDelayed(this, 2000L);
        }

        @Override
        public final void run() {
            Camera current = CameraSource.this.camera;
            if (current != null) {
                current.autoFocus(this);
            }
        }
    }

    public static final class PreviewSizePair {
        public final Size previewSize;
        public final Size pictureSize;

        public PreviewSizePair(Camera.Size preview, Camera.Size picture) {
            previewSize = new Size(preview.width, preview.height);
            // pictureSize is null only in openCamera's fallback, where no picture size matches; no
            // picture size is then set.
            pictureSize = picture != null ? new Size(picture.width, picture.height) : null;
        }
    }

    public final class PreviewFrameCallback implements Camera.PreviewCallback {
        public final FrameProcessor processor;

        public PreviewFrameCallback(FrameProcessor processor) {
            this.processor = processor;
        }

        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {
            FrameProcessor target = this.processor;
            // If the processing thread has not taken the previous frame yet, that frame is
            // discarded for the newest one, so detection always sees the latest frame and at most
            // one buffer waits here.
            synchronized (target.frameLock) {
                ByteBuffer pending = target.pendingFrame;
                if (pending != null) {
                    // Hand the unprocessed frame's buffer back to the camera.
                    camera.addCallbackBuffer(pending.array());
                    target.pendingFrame = null;
                }
                // Milliseconds since the FrameProcessor was built; used only for the repeat
                // window.
                target.frameTimestamp = SystemClock.elapsedRealtime() - target.startTime;
                // An array no longer in the pool, such as one that arrives after stop cleared it,
                // maps to null, and the loop treats null as no frame.
                target.pendingFrame = (ByteBuffer) CameraSource.this.bufferPool.get(data);
                target.frameLock.notifyAll();
            }
        }
    }

    /**
     * Consumer side of the handoff: run executes on processingThread and holds frameLock only
     * while it takes a frame, so detection never blocks the camera callback.
     */
    public final class FrameProcessor implements Runnable {
        public ByteBuffer pendingFrame;
        public long frameTimestamp;
        public final BarcodeScanner detector;
        public ByteString2 lastBarcode;
        public long lastDetectionTime;
        public final Object frameLock;
        public final BarcodeListener listener;
        public final long startTime;
        public boolean running;

        public FrameProcessor(BarcodeListener barcodeListener) {
            int[] formats = new int[]{2, 1, 2048, 256};
            // The mask ORs 8 with each array value: 8 | 2 | 1 | 2048 | 256 = 2315, and the scanner
            // looks only for formats in those bits.
            int formatMask = 8;
            for (int index = 0; index < 4; index++) {
                formatMask |= formats[index];
            }
            BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().setBarcodeFormats(formatMask).build();
            this.detector = BarcodeScanning.getClient(options);
            this.lastBarcode = ByteString2.EMPTY;
            this.lastDetectionTime = 0L;
            this.frameLock = new Object();
            this.listener = barcodeListener;
            this.startTime = SystemClock.elapsedRealtime();
            // Starts as true; start still sets it again because stop leaves it false.
            this.running = true;
        }

        /**
         * Notifies only on a real change; switching to false wakes a waiting loop so it can
         * return.
         */
        public final void setRunning(boolean running) {
            synchronized (this.frameLock) {
                if (this.running != running) {
                    this.running = running;
                    this.frameLock.notifyAll();
                }
            }
        }

        @Override
        public final void run() {
            while (true) {
                ByteBuffer frame;
                long timestamp;
                synchronized (this.frameLock) {
                    // Waits at most once per pass; a wake-up with no frame reaches the continue
                    // below and checks the state again.
                    if (this.running && this.pendingFrame == null) {
                        try {
                            this.frameLock.wait();
                        } catch (InterruptedException e) {
                            Log.d("CameraSource", "Frame processing loop terminated.", e);
                            return;
                        }
                    }
                    // Stopping takes precedence over a pending frame, which is left unprocessed.
                    if (!this.running) {
                        return;
                    }
                    frame = this.pendingFrame;
                    if (frame == null) {
                        continue;
                    }
                    timestamp = this.frameTimestamp;
                    this.pendingFrame = null;
                }
                InputImage image;
                try {
                    // The frame is read as NV21 at previewSize with displayRotation, matching the
                    // format and size set in openCamera.
                    image = InputImage.fromByteBuffer(frame, CameraSource.this.previewSize.getWidth(), CameraSource.this.previewSize.getHeight(), CameraSource.this.displayRotation, InputImage.IMAGE_FORMAT_NV21);
                } catch (Exception e) {
                    Log.e("CameraSource", "Unable to convert preview frame for barcode detection.", e);
                    // The buffer returns to the camera when conversion fails, so none of the four
                    // buffers is lost.
                    CameraSource.this.camera.addCallbackBuffer(frame.array());
                    continue;
                }
                int width = CameraSource.this.previewSize.getWidth();
                int height = CameraSource.this.previewSize.getHeight();
                int rotation = CameraSource.this.displayRotation;
                List list;
                try {
                    // Tasks.await blocks this thread until the scanner's task completes, so frames
                    // are detected strictly one at a time.
                    list = (List) Tasks.await(this.detector.process(image));
                } catch (Exception e) {
                    Log.e("CameraSource", "Unable to process preview frame.", e);
                    continue;
                } finally {
                    // The buffer returns to the camera only after detection has finished reading
                    // it, whether detection succeeds or fails.
                    CameraSource.this.camera.addCallbackBuffer(frame.array());
                }
                // Only a barcode covering the center of the frame is accepted.
                Barcode centered = null;
                if (list != null && !list.isEmpty()) {
                    int centerX;
                    int centerY;
                    // At 90 or 270 degrees the center is taken in the rotated image, so width and
                    // height swap: a 1024x768 preview gives center (384, 512) at rotation 90 and
                    // (512, 384) at rotation 0. The first barcode whose box contains that point is
                    // kept.
                    if ((rotation / 90 & 1) == 1) {
                        centerX = height / 2;
                        centerY = width / 2;
                    } else {
                        centerX = width / 2;
                        centerY = height / 2;
                    }
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Barcode candidate = (Barcode) it.next();
                        Rect rect = candidate.getBoundingBox();
                        if (rect != null && rect.contains(centerX, centerY)) {
                            centered = candidate;
                            break;
                        }
                    }
                }
                if (centered == null) {
                    continue;
                }
                // A frame with no barcode over the center, or whose key has no bytes, produces no
                // callback.
                KeyMaterial keyMaterial = new KeyMaterial(centered);
                ByteString2 key = keyMaterial.key;
                if (key.data.length > 0) {
                    ByteString2 last = this.lastBarcode;
                    // Skip the same barcode seen again within three seconds.
                    if (last != null && timestamp - this.lastDetectionTime <= 3000L && last.equals(key)) {
                        continue;
                    }
                    // lastDetectionTime moves only when a key is delivered, so a code held in view
                    // is reported again once more than 3000 ms have passed: delivered at 1000,
                    // skipped at 2500 and 4000, delivered again at 4001.
                    this.lastBarcode = key;
                    this.lastDetectionTime = timestamp;
                    // Posted to the main looper, so the listener runs there and not on the
                    // processing thread.
                    CameraSource.this.handler.post(() -> this.listener.onBarcode(keyMaterial));
                }
            }
        }
    }

    /**
     * Opens the chosen camera and applies all settings in one setParameters call; throws
     * CreateCameraException when there is no camera, preview size or FPS range. It must run before
     * start sets the preview texture, because it also fills the buffer pool that the frame
     * callback depends on.
     */
    public final Camera openCamera() {
        int cameraId = findBackCameraId();
        if (cameraId == -1) {
            throw new CreateCameraException("Device does not have any cameras.");
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        List<PreviewSizePair> sizePairs = new ArrayList<>();
        for (Camera.Size previewCandidate : supportedPreviewSizes) {
            float aspectRatio = ((float) previewCandidate.width) / previewCandidate.height;
            for (Camera.Size pictureCandidate : supportedPictureSizes) {
                // Each preview size is paired with the first picture size whose aspect ratio is
                // within 0.01: 1280x720 (1.778) pairs with 1920x1080 but not with 1600x1200
                // (1.333).
                if (Math.abs(aspectRatio - ((float) pictureCandidate.width) / pictureCandidate.height) < 0.01f) {
                    sizePairs.add(new PreviewSizePair(previewCandidate, pictureCandidate));
                    break;
                }
            }
        }
        // If no preview size has a matching picture size, every preview size is kept without one.
        if (sizePairs.isEmpty()) {
            Log.w("CameraSource", "No preview sizes have a corresponding same-aspect-ratio picture size");
            for (Camera.Size previewCandidate : supportedPreviewSizes) {
                sizePairs.add(new PreviewSizePair(previewCandidate, null));
            }
        }
        PreviewSizePair bestPair = null;
        int minDiff = Integer.MAX_VALUE;
        for (PreviewSizePair pair : sizePairs) {
            Size candidateSize = pair.previewSize;
            // Manhattan distance to 1024x768: 1280x720 scores 256 + 48 = 304 and 800x600 scores
            // 224 + 168 = 392, so 1280x720 wins; on a tie the earlier size stays.
            int diff = Math.abs(candidateSize.getWidth() - this.targetWidth) + Math.abs(candidateSize.getHeight() - this.targetHeight);
            if (diff < minDiff) {
                minDiff = diff;
                bestPair = pair;
            }
        }
        // Null only when the camera lists no preview sizes.
        if (bestPair == null) {
            throw new CreateCameraException("Could not find suitable preview size.");
        }
        this.previewSize = bestPair.previewSize;
        // 30 fps becomes 30000, so the range [15000, 30000] scores 15000 and [30000, 30000] scores
        // 0.
        int desiredFps = (int) (this.requestedFps * 1000.0f);
        int[] bestRange = null;
        int minFpsDiff = Integer.MAX_VALUE;
        Iterator fpsIterator = camera.getParameters().getSupportedPreviewFpsRange().iterator();
        while (fpsIterator.hasNext()) {
            int[] range = (int[]) fpsIterator.next();
            int fpsDiff = Math.abs(desiredFps - range[0]) + Math.abs(desiredFps - range[1]);
            if (fpsDiff < minFpsDiff) {
                bestRange = range;
                minFpsDiff = fpsDiff;
            }
        }
        if (bestRange == null) {
            throw new CreateCameraException("Could not find suitable preview frames per second range.");
        }
        // Fresh parameters gather every setting, and setParameters applies them together below.
        Camera.Parameters newParameters = camera.getParameters();
        Size pictureSize = bestPair.pictureSize;
        if (pictureSize != null) {
            newParameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
        }
        newParameters.setPreviewSize(this.previewSize.getWidth(), this.previewSize.getHeight());
        newParameters.setPreviewFormat(ImageFormat.NV21);
        newParameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
        WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
        if (windowManager == null) {
            Log.e("CameraSource", "Unable to obtain WindowsManager reference.");
        } else {
            // Surface rotations 0 to 3 map to 0, 90, 180 and 270 degrees, each with a matching
            // offset.
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int offset;
            int degrees;
            switch (rotation) {
                case 0:
                    offset = 90;
                    degrees = 0;
                    break;
                case 1:
                    offset = 0;
                    degrees = 90;
                    break;
                case 2:
                    offset = 270;
                    degrees = 180;
                    break;
                case 3:
                    offset = 180;
                    degrees = 270;
                    break;
                default:
                    Log.e("CameraSource", "Bad rotation value: " + rotation);
                    offset = 0;
                    degrees = 0;
                    break;
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            int orientation = cameraInfo.orientation;
            // For each of the four valid rotations, offset + 270 is congruent to minus degrees, so
            // displayRotation equals (orientation - degrees) mod 360. A back camera mounted at 90
            // with display rotation 0 gives (90 + 90 + 270) % 360 = 90.
            this.displayRotation = (offset + orientation + 270) % 360;
            int angle;
            int displayAngle;
            if (cameraInfo.facing == 1) {
                // Front camera preview is mirrored.
                angle = (orientation + degrees) % 360;
                displayAngle = (360 - angle) % 360;
            } else {
                // For the back camera, angle equals displayRotation, so the on-screen preview, the
                // picture rotation and the detector input all agree.
                angle = (orientation - degrees + 360) % 360;
                displayAngle = angle;
            }
            camera.setDisplayOrientation(displayAngle);
            newParameters.setRotation(angle);
        }
        // continuous-picture is preferred and auto is the fallback; with neither, the camera's
        // default stays and isAutoFocusEnabled reports false.
        List<String> supportedFocusModes = newParameters.getSupportedFocusModes();
        if (supportedFocusModes.contains("continuous-picture")) {
            newParameters.setFocusMode("continuous-picture");
            Log.i("CameraSource", "Using focus mode continuous-picture.");
        } else if (supportedFocusModes.contains("auto")) {
            newParameters.setFocusMode("auto");
            Log.i("CameraSource", "Using focus mode auto.");
        } else {
            Log.i("CameraSource", "Continuous auto-focus is not supported on this device.");
        }
        // Reading the mode back records what is actually set; start uses it to decide whether the
        // repeating focus cycle is needed.
        this.focusMode = newParameters.getFocusMode();
        // A requested flash mode is applied only if the camera lists it; the null check covers
        // cameras that report no flash modes.
        if (this.flashMode != null) {
            List<String> supportedFlashModes = newParameters.getSupportedFlashModes();
            if (supportedFlashModes != null && supportedFlashModes.contains(this.flashMode)) {
                newParameters.setFlashMode(this.flashMode);
            } else {
                Log.i("CameraSource", "Flash mode is not supported on this device.");
            }
        }
        // flashMode now holds the camera's actual mode instead of the request.
        this.flashMode = newParameters.getFlashMode();
        camera.setParameters(newParameters);
        // In buffered callback mode the camera fills only buffers handed to addCallbackBuffer, so
        // frames stop arriving if buffers are not given back.
        camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this.frameProcessor));
        // NV21 uses 12 bits per pixel: 1024x768 gives 786432 * 12 / 8 = 1179648 bytes, plus one,
        // 1179649.
        int bufferSize = (int) Math.ceil((long) this.previewSize.getHeight() * this.previewSize.getWidth() * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0) + 1;
        // Four buffers circulate: at most one waits in the pending slot and at most one is being
        // detected, while the others stay queued in the camera.
        for (int index = 0; index < 4; index++) {
            byte[] bytes = new byte[bufferSize];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            if (buffer.hasArray() && buffer.array() == bytes) {
                camera.addCallbackBuffer(bytes);
                this.bufferPool.put(bytes, buffer);
            } else {
                throw new IllegalStateException("Failed to create valid preview buffer.");
            }
        }
        return camera;
    }

    /**
     * Valid only after start has opened the camera; otherwise it throws IllegalStateException.
     */
    public final boolean isAutoFocusEnabled() {
        if (this.camera != null) {
            return "continuous-picture".equals(this.focusMode) || "auto".equals(this.focusMode);
        } else {
            throw new IllegalStateException("The camera is not started.");
        }
    }

    /**
     * Stops the camera and then closes the scanner, after which the source cannot detect again, so
     * callers drop their reference.
     */
    public final void closeDetector() {
        synchronized (this.lock) {
            stop();
            Thread thread = this.processingThread;
            if (thread != null && thread.getState() != Thread.State.TERMINATED) {
                throw new IllegalStateException();
            }
            // Errors from close are logged and not rethrown, so the caller can still go on and
            // drop the source.
            try {
                this.frameProcessor.detector.close();
            } catch (Exception e) {
                Log.e("CameraSource", "Error closing barcode detector.", e);
            }
        }
    }

    public final void start(SurfaceTexture surfaceTexture) throws IOException {
        synchronized (this.lock) {
            // Does nothing while a camera is already open, so a second call on a running source
            // has no effect.
            if (this.camera == null) {
                this.camera = openCamera();
                this.camera.setPreviewTexture(surfaceTexture);
                this.camera.startPreview();
                // Only auto mode needs the repeating focus cycle; continuous-picture refocuses on
                // its own.
                if ("auto".equals(this.focusMode)) {
                    this.autoFocusCallback = new AutoFocusRunnable();
                    this.camera.autoFocus(this.autoFocusCallback);
                }
                this.processingThread = new Thread(this.frameProcessor);
                // setRunning(true) must come before the thread starts, because an earlier stop
                // left running false and the loop would return at once.
                this.frameProcessor.setRunning(true);
                this.processingThread.start();
            }
        }
    }

    public final void stop() {
        synchronized (this.lock) {
            // Cleared first so the loop returns, then joined, so the thread's last
            // addCallbackBuffer happens while the camera is still open.
            this.frameProcessor.setRunning(false);
            if (this.processingThread != null) {
                try {
                    this.processingThread.join();
                } catch (InterruptedException e) {
                    Log.d("CameraSource", "Frame processing thread interrupted on release.");
                }
                this.processingThread = null;
            }
            // After clearing, a late frame callback maps to null, and openCamera builds new
            // buffers on the next start.
            this.bufferPool.clear();
            if (this.camera != null) {
                // Removing the post and cancelling focus end the auto-focus cycle before the
                // camera is released.
                if (this.autoFocusCallback != null) {
                    AutoFocusRunnable autoFocusRunnable = this.autoFocusCallback;
                    this.handler.removeCallbacks(autoFocusRunnable);
                    this.autoFocusCallback = null;
                    this.camera.cancelAutoFocus();
                }
                this.camera.stopPreview();
                this.camera.setPreviewCallbackWithBuffer(null);
                try {
                    this.camera.setPreviewTexture(null);
                } catch (Exception e) {
                    Log.e("CameraSource", "Failed to clear camera preview: " + e);
                }
                this.camera.release();
                this.camera = null;
            }
        }
    }

    /**
     * Returns the first camera with facing 0 (back), 0 when no camera faces back, and -1 only when
     * there are no cameras.
     */
    public static int findBackCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            return -1;
        }
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 0) {
                return i;
            }
        }
        return 0;
    }
}

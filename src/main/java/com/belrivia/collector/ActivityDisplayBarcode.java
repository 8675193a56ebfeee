/*
 * Shows tag data as a QR code sized to the image view, at full screen brightness. Encoding needs
 * two things: the view size from the first layout pass, and the tag data. Both onGlobalLayout and
 * onTagDataLoaded therefore try to start it, and startEncoding does nothing while the size is
 * still zero. The work runs in BarcodeEncodeTask off the main thread. encodeTask names the one
 * current task, and results or cancellations from any other task are ignored. The task is
 * cancelled when the activity is destroyed.
 */
package com.belrivia.collector;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import app.values.ByteString2;

import java.lang.ref.WeakReference;

public class ActivityDisplayBarcode extends EntityActivity {
    /**
     * Side length in pixels of the square QR bitmap; 0 until the first layout pass has run.
     */
    public int barcodeSize;
    /**
     * The only task whose result may be shown; null when none is pending.
     */
    public BarcodeEncodeTask encodeTask;
    public ImageView imageView;
    public TextView messageView;

    /**
     * Holds the activity weakly so a pending encode does not keep a destroyed activity alive.
     */
    public static final class BarcodeEncodeTask extends AsyncTask<ByteString2, Void, Bitmap> {
        public final WeakReference<ActivityDisplayBarcode> activityRef;
        public final int sizePx;

        public BarcodeEncodeTask(ActivityDisplayBarcode activityDisplayBarcode) {
            this.activityRef = new WeakReference<>(activityDisplayBarcode);
            // The size is copied now, so a later change to barcodeSize does not affect this task.
            this.sizePx = activityDisplayBarcode.barcodeSize;
        }

        @Override
        public final Bitmap doInBackground(ByteString2... tagDataArr) {
            Bitmap bitmap = null;
            try {
                bitmap = QrCodeEncoder.encodeQrCode(tagDataArr[0], this.sizePx);
            } catch (WriterException e) {
                Log.e("ActivityDisplayBarcode", "Unable to write bitmap.", e);
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ActivityDisplayBarcode activityDisplayBarcode = this.activityRef.get();
            // Drops the result if the activity is gone or a newer task has replaced this one, for
            // example after onStart restarted encoding.
            if (activityDisplayBarcode != null && this == activityDisplayBarcode.encodeTask) {
                activityDisplayBarcode.encodeTask = null;
                if (bitmap != null) {
                    activityDisplayBarcode.imageView.setImageBitmap(bitmap);
                    // 0 is View.VISIBLE.
                    activityDisplayBarcode.imageView.setVisibility(0);
                } else {
                    activityDisplayBarcode.showMessage((int) R.string.msg_encode_to_barcode_failed);
                }
            }
        }

        @Override
        public final void onCancelled(Bitmap bitmap) {
            ActivityDisplayBarcode activityDisplayBarcode = this.activityRef.get();
            // Clears the slot only if it still refers to this task, so a newer task stays current.
            if (activityDisplayBarcode != null && this == activityDisplayBarcode.encodeTask) {
                activityDisplayBarcode.encodeTask = null;
            }
        }
    }

    public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public GlobalLayoutListener() {
        }

        @Override
        public final void onGlobalLayout() {
            // Removed first so the size comes from the first layout only.
            ActivityDisplayBarcode.this.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ActivityDisplayBarcode activityDisplayBarcode = ActivityDisplayBarcode.this;
            // Seven eighths of the smaller side: a 720 by 1080 view gives min 720, times 7 is
            // 5040, divided by 8 is 630 pixels.
            activityDisplayBarcode.barcodeSize = (Math.min(activityDisplayBarcode.imageView.getHeight(), activityDisplayBarcode.imageView.getWidth()) * 7) / 8;
            // Starts here only if the data arrived before layout and nothing is encoding yet.
            if (activityDisplayBarcode.tagData != null && activityDisplayBarcode.encodeTask == null) {
                activityDisplayBarcode.startEncoding();
            }
        }
    }

    public ActivityDisplayBarcode() {
        super(R.layout.activity_display_barcode);
    }

    @Override
    public final void onTagDataLoaded() {
        startEncoding();
    }

    @Override
    public final void showMessage(int i) {
        // Replaces the barcode with the message; 8 is View.GONE.
        this.messageView.setText(i);
        this.messageView.setVisibility(0);
        this.imageView.setVisibility(8);
    }

    public final void startEncoding() {
        // A zero size means layout has not happened yet, and onGlobalLayout will start encoding
        // later. Each call replaces encodeTask, so any earlier task's result is discarded.
        if (this.barcodeSize > 0) {
            this.encodeTask = new BarcodeEncodeTask(this);
            BarcodeEncodeTask barcodeEncodeTask = this.encodeTask;
            ByteString2 tagData = this.tagData;
            if (tagData != null) {
                barcodeEncodeTask.execute(new ByteString2[]{tagData});
                return;
            }
            throw new IllegalStateException("The tag data has not been loaded yet.");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full brightness and flag 128, FLAG_KEEP_SCREEN_ON, apply while this window is shown.
        attributes.screenBrightness = 1.0f;
        attributes.flags |= 128;
        window.setAttributes(attributes);
        this.imageView = (ImageView) findViewById(R.id.barcode);
        this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
        this.messageView = (TextView) findViewById(R.id.messages);
        this.messageView.setVisibility(8);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BarcodeEncodeTask barcodeEncodeTask = this.encodeTask;
        if (barcodeEncodeTask != null) {
            // cancel(false) lets a running encode finish but routes it to onCancelled, which then
            // finds no current task.
            barcodeEncodeTask.cancel(false);
            this.encodeTask = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Re-encodes on every start when data is already loaded, replacing any earlier task.
        if (this.tagData != null) {
            startEncoding();
        }
    }
}

/*
 * Base for background tag reads. Subclasses produce a ScanResult in doInBackground, usually
 * through decodeTag, and onPostExecute delivers it on the main thread to the listener. The
 * listener is the fragment, held only weakly, so the task keeps no fragment alive. A result that
 * arrives after the fragment is collected is dropped.
 */
package app.barcode;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belrivia.collector.ScanSupportFragment;
import com.belrivia.tags.io.TagReadException;

import app.entity.DecodedTag;

import decoder.TagDecoder;

import java.lang.ref.WeakReference;

public abstract class TagReadTask extends AsyncTask<Void, Void, ScanResult> {
    public final TagDecoder tagDecoder;
    public final WeakReference<TagResultListener> listenerRef;
    public final Intent intent;

    public TagReadTask(TagDecoder tagDecoder, Intent intent, ScanSupportFragment fragment) {
        // Compiles only because ScanSupportFragment is a TagResultListener.
        this.listenerRef = new WeakReference<>(fragment);
        this.intent = intent;
        this.tagDecoder = tagDecoder;
    }

    public final ScanResult decodeTag(byte[] payload) {
        DecodedTag decoded;
        try {
            // The decoder gets the full payload length, and a TagReadException becomes
            // ScanResult(6).
            decoded = tagDecoder.decode(payload, payload.length);
        } catch (TagReadException e) {
            Log.e("NfcTask", "Unable to decode Kestrel tag from NFC scan.", e);
            return new ScanResult(6);
        }

        return new ScanResult(decoded);
    }

    @Override
    public final void onPostExecute(ScanResult scanResult) {
        super.onPostExecute(scanResult);

        final TagResultListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTagResult(scanResult);
        }
    }

    public interface TagResultListener {
        void onTagResult(ScanResult result);
    }
}

/*
 * Reads a card's stored container in the background. It takes the Tag from the launching intent
 * and opens a DesfireSession, then connects and reads the first container present among 1, 2 and
 * 4. The bytes go to decodeTag. Each failure becomes a numbered ScanResult instead of an
 * exception.
 */
package app.barcode;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.util.Log;

import com.belrivia.collector.ScanSupportFragment;
import com.belrivia.ui.scanning.DesfireException;

import decoder.TagDecoder;

import java.io.IOException;

public final class DesfireReadTask extends TagReadTask {

    public final TripleDesCrypto crypto;

    public DesfireReadTask(TagDecoder tagDecoder, TripleDesCrypto crypto, Intent intent,
                    ScanSupportFragment fragment) {
        super(tagDecoder, intent, fragment);
        this.crypto = crypto;
    }

    @Override
    public final ScanResult doInBackground(Void... voids) {
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return new ScanResult(7);
        }

        final byte[] data;

        try (
                var session = new DesfireSession(tag, crypto);
        ) {
            // Connect to the tag.
            session.isoDep.connect();

            // readFirstAvailable wraps its own I/O and crypto errors in DesfireException, so the
            // IOException branch below only sees failures from connect. The try-with-resources
            // closes the IsoDep on every path, including both catch branches.
            data = session.readFirstAvailable(new int[]{1, 2, 4});
        } catch (IOException e) {
            Log.e("NfcTask", "Error reading NFC tag.", e);
            if (e.getCause() instanceof TagLostException) {
                return new ScanResult(5);
            }

            return new ScanResult(4);
        } catch (DesfireException e) {
            Log.e("NfcTask", "Error connecting to NFC tag.", e);
            return new ScanResult(3);
        }

        // readFile returns null when the file lacks the 'S' header, and readFirstAvailable returns
        // an empty array when no listed container exists. Both end as ScanResult(7), the same code
        // used for a missing tag.
        return data != null && data.length > 0 ? decodeTag(data) : new ScanResult(7);
    }
}

/*
 * Background step for NFC intents that already carry parsed NDEF messages. It accepts only the
 * first record of the first message, only with the media-type name format and the one MIME type
 * checked below. That record's payload is decoded through decodeTag. Missing messages give
 * ScanResult(2), and any other record type gives ScanResult(1).
 */
package app.barcode;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import com.belrivia.collector.ScanSupportFragment;

import decoder.TagDecoder;

public final class NdefReadTask extends TagReadTask {

    public NdefReadTask(TagDecoder tagDecoder, Intent intent, ScanSupportFragment fragment) {
        super(tagDecoder, intent, fragment);
    }

    @Override
    public final ScanResult doInBackground(Void... voids) {
        final Parcelable[] ndefMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);

        if (ndefMsgs == null || ndefMsgs.length == 0) {
            Log.w("NfcTask", "Intent did not contain any NDEF messages.");
            return new ScanResult(2);
        }

        // Only the first record of the first message is used.
        final NdefRecord record = ((NdefMessage) ndefMsgs[0]).getRecords()[0];

        // Only the Media-Type format is supported.
        if (record.getTnf() != NdefRecord.TNF_MIME_MEDIA) {
            Log.w("NfcTask", "Unsupported type name format in NDEF record.");
            return new ScanResult(1);
        }

        final String messageFormat = record.toMimeType();
        if (!"application/vnd.com.belrivia.tag".equals(messageFormat)) {
            Log.w("NfcTask", String.format("Unsupported media type in NDEF record: %s.",
                    messageFormat));
            return new ScanResult(1);
        }

        // The payload is handed over whole; decodeTag passes its full length to the decoder.
        return decodeTag(record.getPayload());
    }
}

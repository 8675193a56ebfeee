package app.barcode;

import app.entity.DecodedTag;

/**
 * The outcome of one tag read: result code 0 with the decoded tag, or a non-zero error code
 * (1 unsupported NDEF record, 2 no NDEF message, 3 DESFire connect/auth failure, 4 I/O error,
 * 5 tag lost, 6 undecodable data, 7 no tag or empty, 8 unknown tag) and no tag.
 */
public final class ScanResult {
    public final int resultCode;
    public final DecodedTag tag;

    public ScanResult(int resultCode) {
        this.resultCode = resultCode;
        this.tag = null;
    }

    public ScanResult(DecodedTag tag) {
        this.resultCode = 0;
        this.tag = tag;
    }
}

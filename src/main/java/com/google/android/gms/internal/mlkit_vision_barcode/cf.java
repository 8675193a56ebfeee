package com.google.android.gms.internal.mlkit_vision_barcode;

import com.belrivia.collector.R;

/**
 * The app's scan helpers: the message for each scan result code.
 */
public final class cf {

    private cf() {
    }

    /**
     * @return the string resource that describes a failed scan's result code
     */
    public static int i(int resultCode) {
        switch (resultCode) {
            case 1:
                return R.string.msg_scan_unsupported_record;
            case 2:
                return R.string.msg_scan_no_ndef_message;
            case 3:
                return R.string.msg_scan_connect_failed;
            case 4:
                return R.string.msg_scan_read_failed;
            case 5:
                return R.string.msg_scan_tag_lost;
            case 6:
                return R.string.msg_scan_invalid_data;
            case 7:
                return R.string.msg_scan_no_data;
            default:
                return R.string.msg_scan_unknown_tag;
        }
    }
}
